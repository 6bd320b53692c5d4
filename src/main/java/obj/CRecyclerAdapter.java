/*
 * RecyclerView adapter that places header views before, and footer views after, a list of items,
 * and hands item binding to subclasses through setData with an index into the item list. Headers
 * and footers are stored in SparseArrays keyed by view type: 100000 plus their index for headers
 * and 200000 plus their index for footers, so onCreateViewHolder can find the view from the type
 * alone. Adapter positions therefore differ from list indexes by the header count, which the add,
 * remove and notify methods add or subtract. When attached, it also takes headers and footers from
 * a CRecyclerView and makes them span full rows in a grid.
 */
package obj;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import utils.ViewUtil;

import view.CRecyclerView;

abstract public class CRecyclerAdapter<T> extends RecyclerView.Adapter {
	private static final int HeaderType = 100000;
	private static final int FooterType = 200000;
	private SparseArray<View> mHeaderViews = new SparseArray<>(5);
	private SparseArray<View> mFootViews = new SparseArray<>(5);
	private int contentViewId;
	private Context context;
	private ArrayList<T> list = new ArrayList<>();
	/**
	 * When positive, caps how many items are shown; 0 or less shows all of them.
	 */
	private int maxViewCount;
	CRecyclerAdapter<T>.ItemViewHolder viewHolder;
	private RecyclerView recyclerView;

	private CRecyclerAdapter() {
	}

	public CRecyclerAdapter(Context context, int contentViewId) {
		this.context = context;
		this.contentViewId = contentViewId;
	}

	public void add(int index, T t) {
		this.list.add(index, t);
		// Adapter positions count headers first, so inserting at list index 2 with one header
		// notifies position 3.
		notifyItemInserted(index + mHeaderViews.size());
	}

	public void add(T t) {
		list.add(t);
		notifyItemInserted(list.size() - 1 + mHeaderViews.size());
	}

	/**
	 * Adds without any notify call, so the RecyclerView only shows the new items after a later
	 * notifyDataSetChanged or other change event.
	 */
	public void add(List<T> list) {
		this.list.addAll(list);
	}

	public void addFootView(View view) {
		// Keys grow with the count, so the second footer gets type 200001; adding the same view
		// twice gives it two entries.
		mFootViews.put(mFootViews.size() + FooterType, view);
	}

	public void addHeaderView(View view) {
		mHeaderViews.put(mHeaderViews.size() + HeaderType, view);
	}

	public void clear() {
		this.list.clear();
		notifyDataSetChanged();
	}

	public Context getContext() {
		return context;
	}

	public T getItem(int position) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(position);
	}


	@Override
	public int getItemCount() {
		int size = this.list.size();
		if (maxViewCount > 0 && list.size() > maxViewCount) {
			size = maxViewCount;
		}
		return size + mHeaderViews.size() + mFootViews.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			return mHeaderViews.keyAt(position);
		} else if (isFooter(position)) {
			// Footer index is position minus headers minus shown items: 2 headers, 5 items, position
			// 7 gives footer 0, type 200000.
			return mFootViews.keyAt(position - (getItemCount() - mFootViews.size()));
		}
		// Item rows use the base adapter's default type, 0, which is the same for every item.
		return super.getItemViewType(getPosition(position));
	}

	public ArrayList<T> getList() {
		return list;
	}

	public int getPosition(int position) {
		return position - mHeaderViews.size();
	}

	abstract public void setData(int position, ViewHolder helper);

	public boolean isEmpty() {
		return list == null || size() == 0;
	}

	public boolean isEmptyFoot() {
		return mFootViews.size() == 0;
	}

	public boolean isEmptyHead() {
		return mHeaderViews.size() == 0;
	}

	public boolean isFooter(int position) {
		return mFootViews.size() > 0 && position >= (getItemCount() - mFootViews.size());
	}

	public boolean isHeader(int position) {
		return mHeaderViews.size() > 0 && position < mHeaderViews.size();
	}

	public void notifyItemChanged(T item) {
		notifyItemChanged(list.indexOf(item) + mHeaderViews.size());
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		if (recyclerView instanceof CRecyclerView) {
			CRecyclerView cp = (CRecyclerView) recyclerView;
			for (View view : cp.headerViews) {
				// indexOfValue matches by identity, so attaching again does not add the same view
				// a second time.
				if (mHeaderViews.indexOfValue(view) < 0) {
					addHeaderView(view);
				}
			}
			for (View view : cp.footerViews) {
				if (mFootViews.indexOfValue(view) < 0) {
					addFootView(view);
				}
			}
		}
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();

			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Headers and footers take the whole row; items keep the span from the lookup
					// that was set before, or 1 if there was none.
					int viewType = getItemViewType(position);
					if (mHeaderViews.get(viewType) != null) {
						return gridLayoutManager.getSpanCount();
					} else if (mFootViews.get(viewType) != null) {
						return gridLayoutManager.getSpanCount();
					} else if (originalLookup != null) {
						return originalLookup.getSpanSize(position);
					}
					return 1;
				}
			});
			gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (isHeader(position) || isFooter(position)) {
			return;
		}
		// setData receives the list index, not the adapter position.
		setData(position - this.mHeaderViews.size(), ((ItemViewHolder)holder).getHelper());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (mHeaderViews.get(viewType) != null) {
			viewHolder = new ItemViewHolder(mHeaderViews.get(viewType));
		} else if (mFootViews.get(viewType) != null) {
			viewHolder = new ItemViewHolder(mFootViews.get(viewType));
		} else {
			View view = ViewUtil.u(contentViewId, null);
			viewHolder = new ItemViewHolder(view);
		}
		return viewHolder;
	}

	public void remove(int position) {
		// position here is an adapter position; the header count is subtracted to reach the list
		// index.
		this.list.remove(getPosition(position));
		notifyItemRemoved(position);
	}

	public void remove(T t) {
		// The position is taken before removal; if t is absent, indexOf gives -1 and the notified
		// position is the header count minus one.
		int position = list.indexOf(t) + mHeaderViews.size();
		list.remove(t);
		notifyItemRemoved(position);
	}

	public void setMaxViewCount(int maxViewCount) {
		this.maxViewCount = maxViewCount;
	}

	public int size() {
		return list.size();
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {
		private ViewHolder helper;

		public ItemViewHolder(View itemView) {
			super(itemView);
			helper = new ViewHolder(itemView);
		}

		public ViewHolder getHelper() {
			return helper;
		}
	}
}
