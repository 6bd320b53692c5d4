/*
 * View pager whose swipe paging can be switched off from layout XML and that links fragment
 * adapters back to itself. Construction runs ViewLoader.init, then reads LayoutAttrs and the
 * scroll attribute. The scroll flag then gates both touch interception and touch handling. Two
 * page transformers are nested here for use with setPageTransformer: one shrinks neighbouring
 * pages, and the other draws the incoming page shrinking and fading beneath the current one.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belmero.clibrary.R;

import app.host.CustomAttrsHolder;

import obj.CFragmentPagerAdapter;
import obj.LayoutAttrs;

public class CViewPager extends ViewPager implements CustomAttrsHolder {
    private boolean once=true;
    private LayoutAttrs customAttrs;
    /**
     * Defaults to true, so a pager without the attribute pages normally.
     */
    private boolean scroll=true;

    public CViewPager(Context context) {
        super(context);
        init(context, null);
    }

    public CViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ViewLoader.init(context, attrs, this);
        setCustomAttr(context, attrs);
    }

    private void setCustomAttr(Context context, AttributeSet attrs) {
        // Assigned directly after ViewLoader.init has run. It replaces any value already held and
        // skips the applyToView call that setCustomAttrs makes.
        customAttrs = LayoutAttrs.obtain(context, attrs, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CViewPager);
        scroll = a.getBoolean(R.styleable.CViewPager_scroll, true);
        // The TypedArray is recycled once both values are read and is not touched afterwards.
        a.recycle();
    }

    @Override
    public LayoutAttrs getCustomAttrs() {
        return customAttrs;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Refusing interception lets child views keep every gesture while scrolling is off.
        if (!scroll) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With both this method and interception returning false, swipes never turn pages. Code
        // can still change pages through setCurrentItem.
        if (!scroll) return false;
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Done after super.setAdapter, so the adapter is already attached when it receives the
        // pager. Other adapter types are accepted without this step.
        if (adapter instanceof CFragmentPagerAdapter)
            ((CFragmentPagerAdapter) adapter).bindPager(this);
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        customAttrs.applyToView();
    }

    /**
     * 页面缩放效果
     */
    public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        /**
         * The scale never drops below this value, so once the absolute position reaches 0.1 a
         * neighbour is drawn at 90 percent.
         */
        private static final float MIN_SCALE = 0.9f;
        /**
         * With this at 1.0 the fade term below is multiplied by zero, so pages in the [-1,1] range
         * stay fully opaque.
         */
        private static final float MIN_ALPHA = 1.0f;

        @Override
        public void transformPage(@NonNull View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example: a 1000x2000 page at position 0.5 gets scaleFactor 0.9, vertMargin 100
                // and horzMargin 50, so its translationX is -50 + 50 = 0.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                page.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }

    public static class DepthPageTransformer implements ViewPager.PageTransformer {
        /**
         * Lowest scale of a page entering from the right, reached at position 1.
         */
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Resets the values that the right-hand branch sets, since the same page view
                // passes through both ranges while swiping.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Example: a 1000px-wide page at position 0.5 gets alpha 0.5, a translationX of
                // -500 that holds it in place, and a scale of 0.75 + 0.25 × 0.5 = 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
