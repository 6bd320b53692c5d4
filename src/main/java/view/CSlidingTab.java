/*
 * Tab strip that mirrors a ViewPager. setViewPager builds one equal-width TextView per adapter
 * page title inside a horizontal container, and a tap on a tab turns the pager. The pager's page
 * listener calls moveIndicator on every scroll frame and selectTab on each selected page.
 * moveIndicator stores the position and fraction, scrolls the strip to centre the tab and
 * invalidates; onDraw reads those two fields to draw the theme-coloured bar under the tabs.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belmero.clibrary.R;

/**
 * Tab strip over a ViewPager: one tab per page title, an indicator under the current tab that
 * follows the swipe, and a tap on a tab turns to its page.
 */
public class CSlidingTab extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int themeColor;
    private ViewPager pager;
    private int currentPosition;
    private float currentOffset;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            moveIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public CSlidingTab(Context context) {
        this(context, null);
    }

    public CSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CSlidingTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill viewport stretches the weighted tabs across the full width when they fit. Without
        // setWillNotDraw(false) this ViewGroup would skip onDraw and never paint the indicator.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 2dp converted to pixels for the screen's density.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        themeColor = ContextCompat.getColor(context, R.color.app_theme);
        indicatorPaint.setColor(themeColor);
    }

    /**
     * Builds the tabs from the pager's adapter titles; call it after the adapter is set.
     */
    public void setViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        // Set again on every call, so rebuilding the tabs does not add a second listener.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // No adapter means no tabs. Nothing here watches the adapter, so a change in its pages
        // needs another call to this method.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, so the tap turns whichever pager was set last.
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab the same width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Starts from the pager's current page, with the indicator resting on it.
        currentPosition = viewPager.getCurrentItem();
        currentOffset = 0;
        selectTab(currentPosition);
    }

    /**
     * Puts the indicator on the tab at position (offset: the part of the way to the next tab, 0
     * for the tab itself) and turns the pager to that page.
     */
    public void setCurrentPosition(int position, int offset) {
        moveIndicator(position, offset);
        // Skipped when the pager already shows the page. When the page does turn, the page
        // listener also moves and recolours the tabs.
        if (pager != null && pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
        selectTab(position);
    }

    private void moveIndicator(int position, float offset) {
        currentPosition = position;
        currentOffset = offset;
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // The scroll target centres the tab: left 300, width 100, strip width 400 and offset
            // 0.5 give 300 + 50 - 150 = 200. Negative targets near the first tab are clamped to 0
            // by the scroll view.
            smoothScrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The cast holds because setViewPager adds only TextViews to the container.
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? themeColor : Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Between pages the bar slides and stretches linearly: with the current tab at 0..100, the
        // next at 100..220 and offset 0.25, it runs from 25 to 130.
        if (next != null && currentOffset > 0) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        // Drawn in content coordinates along the bottom edge, so the bar scrolls with the tabs.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
