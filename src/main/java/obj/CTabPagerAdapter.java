/*
 * Pager adapter whose pages are FragmentEntry tabs. Each tab's fragment goes into the parent's
 * fragment list in the same order, which lets getPageTitle read titles by the same position.
 */
package obj;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class CTabPagerAdapter extends CFragmentPagerAdapter {

	private List<FragmentEntry> tabs = new ArrayList<>();

	public CTabPagerAdapter(@NonNull FragmentManager fm) {
		super(fm);
	}

	public void addTab(FragmentEntry tab) {
		tabs.add(tab);
		addFragment(tab.getFragment());
	}

	/**
	 * Returns the first tab whose title matches, or null; title itself must not be null.
	 */
	public FragmentEntry findTab(String title) {
		for (FragmentEntry tab : tabs) {
			if (title.equals(tab.getTitle())) {
				return tab;
			}
		}
		return null;
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		return tabs.indexOf(object);
	}

	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).getTitle();
	}
}
