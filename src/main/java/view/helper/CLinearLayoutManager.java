/*
 * A linear layout manager that can switch off scrolling on both axes, so a list using it stays
 * still while still laying out its items.
 */
package view.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 可以通过设置是否可以滚动来让RecyclerView禁用滚动
 */
public class CLinearLayoutManager extends LinearLayoutManager {
    /**
     * Scrolling stays on unless the four-argument constructor disables it; no other code changes
     * it.
     */
    private boolean mCanScroll = true;

    public CLinearLayoutManager(Context context) {
        super(context);
    }

    public CLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * @param disableScroll 是否禁止滚动
     */
    public CLinearLayoutManager(Context context, int orientation, boolean reverseLayout, boolean disableScroll) {
        this(context, orientation, reverseLayout);
        // The flag is inverted, so passing true for disableScroll makes both scroll checks return
        // false.
        mCanScroll = !disableScroll;
    }

    /**
     * Layouts built from XML attributes always keep scrolling enabled.
     */
    public CLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both conditions must hold: the base orientation check still rules, so a vertical list
        // never scrolls horizontally.
        return mCanScroll && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return mCanScroll && super.canScrollVertically();
    }
}
