/*
 * Pager adapter that keeps one pre-built view per item in views, parallel to items, and binds it
 * through the subclass's bindView each time a page is shown. destroyItem either rebuilds a page's
 * view or keeps it for reuse, depending on recycleEnabled and limitEnabled.
 */
package obj;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import utils.ViewUtil;

public abstract class CPagerAdapter<T> extends PagerAdapter {
	public interface OnItemDestroyListener {
		void onItemDestroy(int position, Object object);
	}

	protected List<T> items = new ArrayList<>();
	protected List<View> views = new ArrayList<>();
	protected int layoutId;
	// 销毁时总是重建视图
	private boolean recycleEnabled = false;
	// 数量大于2时销毁才重建视图
	private boolean limitEnabled = true;

	protected OnItemDestroyListener listener = null;

	public CPagerAdapter(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public CPagerAdapter(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * The view is created up front from the one ViewUtil.u returns for layoutId, so views and
	 * items stay the same length and share indexes.
	 */
	public boolean addItem(T item) {
		View view = ViewUtil.u(layoutId, null);
		views.add(view);
		return items.add(item);

	}

	public abstract void bindView(ViewGroup container, View view, int position);

	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// The modulo maps positions beyond the item count back onto real items; an empty items
		// list makes it divide by zero.
		position = position % items.size();
		View view = views.get(position);
		bindView(container, view, position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (listener != null) {
			listener.onItemDestroy(position, object);
		}
		// Recycling always swaps in a newly created view after detaching the old one.
		if (recycleEnabled) {
			int index = position % items.size();
			container.removeView(views.get(index));
			views.remove(position);
			views.add(position, ViewUtil.u(layoutId, null));
		} else {
			// With limiting off, the view is only detached and is reused the next time the page is
			// shown.
			if (!limitEnabled) {
				container.removeView(views.get(position % items.size()));
				return;
			}
			try {
				// With two items or fewer, the view is neither detached nor replaced.
				if (items.size() > 2) {
					int index = position % items.size();
					container.removeView(views.get(index));
					views.remove(position);
					views.add(position, ViewUtil.u(layoutId, null));
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	public void setLimitEnabled(boolean limitEnabled) {
		this.limitEnabled = limitEnabled;
	}

	public void setListener(OnItemDestroyListener listener) {
		this.listener = listener;
	}

	public void setRecycleEnabled(boolean setRecycle) {
		this.recycleEnabled = setRecycle;
	}

}
