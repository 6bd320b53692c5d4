/*
 * Adapts SmoothRefreshLayout's refresh listener into two abstract hooks: onRefreshBegin calls
 * onRefreshing when refreshing and onLoadingMore otherwise, and completion is ignored.
 */
package app.host;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public abstract class SimpleRefreshListener implements SmoothRefreshLayout.OnRefreshListener {

    public void onRefreshBegin(boolean isRefresh) {
        if (isRefresh) {
            onRefreshing();
        } else {
            onLoadingMore();
        }
    }

    public void onRefreshComplete(boolean isSuccessful) {

    }

    public abstract void onRefreshing();

    public abstract void onLoadingMore();
}
