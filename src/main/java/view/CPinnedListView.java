package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List view for adapters whose section rows are pinned (CPinnedAdapter).
 */
public class CPinnedListView extends ListView {
    public interface PinnedSectionListAdapter extends ListAdapter {
        /** True for the view type of the section rows. */
        boolean isItemViewTypePinned(int viewType);
    }

    public CPinnedListView(Context context) {
        super(context);
    }

    public CPinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
