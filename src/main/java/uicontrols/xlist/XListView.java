package uicontrols.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belmero.clibrary.R;

import view.CListView;

/**
 * A paged list (XListBinder fills it): pulling down from the top and letting go past the header's
 * height asks for a refresh; reaching the last row, or tapping the footer, asks for the next
 * page while more can be loaded.
 */
public class XListView extends CListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Layout of one row. */
    public int convertViewId;
    /** The page the next load asks for, from 1. */
    public int pageIndex = 1;
    public int pageSize = 10;

    private IXListViewListener listener;
    private final TextView header;
    private final TextView footer;
    private final int headerHeight;
    private boolean pullLoadEnable = false;
    private boolean loading = false;
    private float lastY = -1;
    private int pullHeight = 0;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setHeight(0);
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight(headerHeight);
        footer.setText(R.string.str_xlist_more);
        footer.setVisibility(View.GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * After a page of size rows arrived: a full page moves pageIndex on and keeps loading more
     * possible, a short one ends it.
     */
    public void onPageLoaded(int size) {
        if (size >= pageSize) {
            pageIndex++;
            setPullLoadEnable(true);
        } else {
            setPullLoadEnable(false);
        }
    }

    /**
     * Ends the running refresh or load: hides the header and lets the next one start.
     */
    public void stopLoad() {
        loading = false;
        setPullHeight(0);
        header.setText(null);
        footer.setText(R.string.str_xlist_more);
    }

    private void loadMore() {
        if (pullLoadEnable && !loading && listener != null) {
            loading = true;
            footer.setText(R.string.str_net_loading);
            listener.onLoadMore();
        }
    }

    private void refresh() {
        loading = true;
        setPullHeight(headerHeight);
        header.setText(R.string.str_net_loading);
        listener.onRefresh();
    }

    private void setPullHeight(int height) {
        pullHeight = height;
        header.setHeight(height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header grows with a pull that starts at the top of the list.
                if (!loading && getFirstVisiblePosition() == 0 && (pullHeight > 0 || dy > 0)) {
                    setPullHeight(Math.max(0, pullHeight + (int) (dy / 2)));
                }
                break;
            default:
                if (!loading && listener != null && pullHeight >= headerHeight) {
                    refresh();
                } else if (!loading) {
                    setPullHeight(0);
                }
                lastY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
