/*
 * Pager adapter that keeps each page's fragment in the FragmentManager and caches it by position.
 * A page's fragment is created by getItem once, then detached and reattached rather than rebuilt.
 * instantiateItem and destroyItem queue their work on one shared transaction, which finishUpdate
 * commits and runs at once. setPrimaryItem marks only the current page's fragment as having a
 * visible menu and user-visible hint.
 */
package obj;

import android.os.Build;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import view.CFragment;

public abstract class FragmentPagerAdapter extends PagerAdapter {
	private FragmentManager fragmentManager;
	private FragmentTransaction currentTransaction;
	private Fragment currentFragment;
	private SparseArray<CFragment> cachedFragments = new SparseArray<>();

	public FragmentPagerAdapter(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}
		// Detaching removes the fragment's view but leaves the fragment in the manager and in
		// cachedFragments for reuse.
		currentTransaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (currentTransaction != null) {
			// commitAllowingStateLoss lets the commit go through even after the host has saved its
			// state. Running pending transactions right away means fragments have their views by
			// the time isViewFromObject compares them.
			currentTransaction.commitAllowingStateLoss();
			currentTransaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}

		Fragment fragment = cachedFragments.get(position);
		if (fragment == null) {
			fragment = getItem(position);
			// getItem must return a CFragment, or this cast throws ClassCastException.
			cachedFragments.put(position, (CFragment) fragment);
			currentTransaction.add(container.getId(), fragment);
		} else {
			currentTransaction.attach(fragment);
		}

		if (fragment != currentFragment) {
			fragment.setMenuVisibility(false);
			// Applies only above API level 14.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				fragment.setUserVisibleHint(false);
			}
		}
		return fragment;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so restoreState has nothing to restore.
		return null;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentFragment) {
			if (currentFragment != null) {
				currentFragment.setMenuVisibility(false);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					currentFragment.setUserVisibleHint(false);
				}
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					fragment.setUserVisibleHint(true);
				}
			}
			currentFragment = fragment;
		}
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}
}
