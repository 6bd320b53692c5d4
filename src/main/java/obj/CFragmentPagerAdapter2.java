/*
 * Minimal state-saving pager adapter that serves pages from an in-memory list of fragments by
 * index. Its constructor is protected, so it is only built through subclasses.
 */
package obj;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CFragmentPagerAdapter2 extends FragmentStatePagerAdapter {

	private List<Fragment> fragments = new ArrayList<>();

	@Override
	public int getCount() {
		return fragments.size();
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * Returning POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages.
	 */
	@Override
	public int getItemPosition(@NonNull Object object) {
		return POSITION_NONE;
	}

	protected CFragmentPagerAdapter2(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

}
