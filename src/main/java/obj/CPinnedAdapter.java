/*
 * List adapter for items that report whether they are pinned. It splits rows into two view types
 * for CPinnedListView: 1 for pinned items and 0 for the rest.
 */
package obj;

import view.CPinnedListView;

public abstract class CPinnedAdapter<T extends CPinnedAdapter.Pinnable> extends ObjectListAdapter<T> implements CPinnedListView.PinnedSectionListAdapter {

	public interface Pinnable {
		boolean isPinned();
	}

	@Override
	public int getItemViewType(int position) {
		return ((Pinnable) getItem(position)).isPinned() ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int position) {
		return position == 1;
	}

	protected CPinnedAdapter() {
		super(null, 0);
	}
}
