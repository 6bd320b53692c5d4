/*
 * Smooth refresh layout with the same attribute-holder contract as the scroll view: constructors
 * register it with ViewLoader.init, every measure pass hands customAttrs and the once flag to
 * ViewLoader.loadCustomAttrs, and custom attributes are applied to the view the moment they are
 * set.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import bind.obj.BindAttrs;

import obj.LayoutAttrs;

public class CHorizontalSmoothRefreshLayout extends CSmoothRefreshLayout
        implements CustomAttrsHolder, BindAttrsHolder {

    /**
     * Protected, so subclasses can read or reset it; starts true and takes the value returned on
     * each measure pass.
     */
    protected boolean once = true;
    private BindAttrs bindAttrs;
    private LayoutAttrs customAttrs;

    public CHorizontalSmoothRefreshLayout(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CHorizontalSmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CHorizontalSmoothRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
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
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // customAttrs may still be null here if setCustomAttrs has not run.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public void setBindAttrs(BindAttrs attrs) {
        this.bindAttrs = attrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs attrs) {
        this.customAttrs = attrs;
        // A null argument throws here, since applyToView is called on it at once.
        customAttrs.applyToView();
    }
}
