/*
 * Fragment pager adapter that postpones loading of every page after the first. Each CFragment
 * added second or later is held in delayLoadFragments until its page is first selected. bindPager
 * must be called with the pager that uses this adapter, otherwise those fragments are never
 * notified.
 */
package obj;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import view.CFragment;

public class CFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private Set<CFragment> delayLoadFragments = new HashSet<>();
	private List<Fragment> fragments = new ArrayList<>();

	public CFragmentPagerAdapter(@NonNull FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
		if (fragments.size() > 1 && fragment instanceof CFragment) {
			delayLoadFragments.add((CFragment) fragment);
		}
	}

	public void bindPager(ViewPager pager) {
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// The notification is sent once per fragment; removing it from the set stops later
				// selections of the same page from repeating it.
				if (delayLoadFragments.contains(fragments.get(position))) {
					Fragment fragment = fragments.get(position);
					((CFragment) fragment).sendNotifyUpdateThis("notify_delay_load");
					delayLoadFragments.remove(fragment);
				}
			}
		});
	}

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
	 * POSITION_NONE makes notifyDataSetChanged rebuild every page.
	 */
	@Override
	public int getItemPosition(@NonNull Object object) {
		return POSITION_NONE;
	}
}
