package view;

import android.content.Context;
import android.util.AttributeSet;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * Pull-to-refresh layout around the library's lists (RecyclerBinder sets its listener).
 */
public class CSmoothRefreshLayout extends SmoothRefreshLayout {
    public CSmoothRefreshLayout(Context context) {
        super(context);
    }

    public CSmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSmoothRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts a refresh at once unless one (or a load) is running. */
    public boolean tryRefresh() {
        return !isRefreshing() && !isLoadingMore() && autoRefresh(true);
    }
}
