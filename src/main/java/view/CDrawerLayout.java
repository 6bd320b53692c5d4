/*
 * A DrawerLayout with the shared custom-attribute and binding hooks, whose measure step forces
 * exact size specs before ViewLoader receives the layout attributes.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import bind.obj.BindAttrs;

import obj.LayoutAttrs;

public class CDrawerLayout extends DrawerLayout implements CustomAttrsHolder, BindAttrsHolder {

    private boolean once = true;
    private LayoutAttrs customAttrs;
    private BindAttrs bindAttrs;

    public CDrawerLayout(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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

    /**
     * DrawerLayout throws when it is measured with specs that are not EXACTLY, so wrap_content or
     * AT_MOST parents would fail. Here only the size is kept and the mode is replaced; for
     * example, an AT_MOST width of 1080 becomes EXACTLY 1080, so the layout fills all the width it
     * is offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measure with exact specs of the given sizes
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // The attributes are applied as soon as they are set, so the argument must not be null.
        customAttrs.applyToView();
    }
}
