package base;

/**
 * Declares no members. It is the class that openFragmentActivity starts.
 */
public abstract class FragmentActivity extends BaseActivity {
}
