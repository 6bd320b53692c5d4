/*
 * A CollapsingToolbarLayout hooked into the same custom-attribute and binding scheme as the other
 * views. The constructors pass the view and its attribute set to ViewLoader.init, setCustomAttrs
 * stores the layout attributes and applies them at once, and onMeasure forwards them with a
 * one-shot flag to ViewLoader after the normal measure.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import bind.obj.BindAttrs;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import obj.LayoutAttrs;

public class CCollapsingToolbarLayout extends CollapsingToolbarLayout implements CustomAttrsHolder, BindAttrsHolder {

    private boolean once = true;
    private LayoutAttrs customAttrs;
    private BindAttrs bindAttrs;

    public CCollapsingToolbarLayout(Context context) {
        super(context);
        // The code-only constructor has no XML attributes, so null is passed.
        ViewLoader.init(context, null, this);
    }

    public CCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Runs after super.onMeasure, so the superclass measurement is finished first; the
        // returned flag is kept for the next pass.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        customAttrs.applyToView();
    }
}
