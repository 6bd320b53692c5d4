/*
 * Horizontal scroll view that holds layout and binding attributes and passes scroll offsets to a
 * replaceable callback. Constructors register it with ViewLoader.init, each measure pass feeds
 * customAttrs and the once flag through ViewLoader.loadCustomAttrs, and setCustomAttrs applies
 * attributes as soon as they are stored.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import bind.obj.BindAttrs;

import obj.LayoutAttrs;

public class CHorizontalScrollView extends HorizontalScrollView
        implements CustomAttrsHolder, BindAttrsHolder {

    /**
     * Starts true; after each measure pass it holds whatever ViewLoader.loadCustomAttrs returned.
     */
    private boolean once = true;
    protected BindAttrs bindAttrs;
    protected LayoutAttrs customAttrs;

    /**
     * A no-op default lets onScrollChanged call it without a null check, so the setter must not be
     * given null.
     */
    private OnScrollChangedListener onScrollChangedListener = (l, t, oldl, oldt) -> {
    };

    public CHorizontalScrollView(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewLoader.init(context, attrs, this);
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public LayoutAttrs getCustomAttrs() {
        return customAttrs;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so the size is already measured; customAttrs is still null if
        // nothing has set it yet.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void setBindAttrs(BindAttrs attrs) {
        this.bindAttrs = attrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs attrs) {
        this.customAttrs = attrs;
        // Throws on a null argument, since applyToView is called right away.
        customAttrs.applyToView();
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    public interface OnScrollChangedListener {

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
