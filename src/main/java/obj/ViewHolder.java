package obj;

import android.util.SparseArray;
import android.view.View;

import bind.obj.BindAttrs;

import java.util.HashMap;

/**
 * Holds one row's root view and caches its children by id.
 */
public class ViewHolder {
    private SparseArray<View> viewCache;
    public BindAttrs bindAttrs;

    public View itemView;

    public ViewHolder(View contentView) {
        new HashMap<>(3, 3f);
        itemView = contentView;
        viewCache = new SparseArray<>();
        bindAttrs = new BindAttrs(contentView);
    }

    public View findView(int id) {
        View view = viewCache.get(id);
        // cache lookups so findViewById runs once per id
        if (view == null) {
            view = itemView.findViewById(id);
            // A missing id is cached as null, so the next call searches the row again.
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * findView typed as a plain View, for callers that name no view type.
     */
    public View getView(int id) {
        return findView(id);
    }
}
