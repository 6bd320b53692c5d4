package uicontrols.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import app.host.BindAttrsHolder;
import bind.obj.BindAttrs;
import view.ViewLoader;

/**
 * Paged list (XListBinder): pulling down at the top asks the listener to refresh, reaching the
 * last row asks it for the next page while loading more is enabled.
 */
public class XListView extends ListView implements BindAttrsHolder {
    /** The page to load next, from 1. */
    public int pageIndex = 1;
    public int pageSize = 10;
    /** Layout of one row. */
    public int convertViewId;
    private BindAttrs bindAttrs;
    private IXListViewListener listener;
    private boolean pullLoadEnable;
    private boolean loading;

    /** Refresh and load-more requests of the list. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        init(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ViewLoader.init(context, attrs, this);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (pullLoadEnable && !loading && listener != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (isTouchEvent && deltaY < 0 && !loading && listener != null) {
            loading = true;
            listener.onRefresh();
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** Ends the running refresh or load. */
    public void stopLoad() {
        loading = false;
    }

    /** A page of size rows arrived: a full page moves on to the next one, a short page ends loading more. */
    public void onPageLoaded(int size) {
        if (size >= pageSize) pageIndex++;
        setPullLoadEnable(size >= pageSize);
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }
}
