package view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belmero.clibrary.R;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.indicator.IIndicator;

/**
 * Pull-to-refresh and load-more container of the lists (RecyclerBinder drives it when it is a
 * list's parent), with a text header and footer that say when loading.
 */
public class CSmoothRefreshLayout extends SmoothRefreshLayout {

    public CSmoothRefreshLayout(Context context) {
        super(context);
        addStateViews(context);
    }

    public CSmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addStateViews(context);
    }

    public CSmoothRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addStateViews(context);
    }

    private void addStateViews(Context context) {
        setHeaderView(new StateView(context, IRefreshView.TYPE_HEADER));
        setFooterView(new StateView(context, IRefreshView.TYPE_FOOTER));
    }

    /**
     * Starts a refresh as if pulled (the header shows and the refresh listener is called), unless
     * one is running.
     */
    public void tryRefresh() {
        autoRefresh();
    }

    /**
     * Header or footer: blank while pulled, the loading text while the refresh or load runs.
     */
    private static class StateView extends TextView implements IRefreshView<IIndicator> {
        private final int type;
        private final int height;

        StateView(Context context, int type) {
            super(context);
            this.type = type;
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            setGravity(Gravity.CENTER);
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public int getStyle() {
            return STYLE_DEFAULT;
        }

        @Override
        public int getCustomHeight() {
            return height;
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void onFingerUp(SmoothRefreshLayout layout, IIndicator indicator) {
        }

        @Override
        public void onReset(SmoothRefreshLayout layout) {
            setText(null);
        }

        @Override
        public void onRefreshPrepare(SmoothRefreshLayout layout) {
        }

        @Override
        public void onRefreshBegin(SmoothRefreshLayout layout, IIndicator indicator) {
            setText(R.string.str_net_loading);
        }

        @Override
        public void onRefreshComplete(SmoothRefreshLayout layout, boolean isSuccessful) {
            setText(null);
        }

        @Override
        public void onRefreshPositionChanged(SmoothRefreshLayout layout, byte status, IIndicator indicator) {
        }

        @Override
        public void onPureScrollPositionChanged(SmoothRefreshLayout layout, byte status, IIndicator indicator) {
        }
    }
}
