package base;

import androidx.fragment.app.Fragment;

/**
 * The class that openFragmentActivity starts; it shows the fragment handed over in pendingFragment.
 */
public class FragmentActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return pendingFragment;
    }
}
