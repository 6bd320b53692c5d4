/*
 * Plain view that registers itself with ViewLoader in each constructor, passing null attributes
 * when it is built from code. It keeps the layout and binding attributes that the host assigns
 * through the holder interfaces. Each measure pass runs the framework measurement first, then lets
 * ViewLoader.loadCustomAttrs act on the stored attributes and update the once flag.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import bind.obj.BindAttrs;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import obj.LayoutAttrs;

public class CView extends View implements CustomAttrsHolder, BindAttrsHolder {
    protected BindAttrs bindAttrs;
    protected LayoutAttrs customAttrs;
    protected boolean once=true;

    public CView(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ViewLoader.init(context, attributeSet, this);
    }

    public CView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        ViewLoader.init(context, attributeSet, this);
    }

    @TargetApi(21)
    public CView(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        ViewLoader.init(context, attributeSet, this);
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
        // The returned flag is kept, so the next measure pass hands the loader its updated state.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Applied immediately on assignment, so the attributes take effect without waiting for the
        // next measure pass.
        customAttrs.applyToView();
    }
}
