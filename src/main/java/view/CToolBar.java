/*
 * A Toolbar with the same attribute-holder wiring as the other custom views. Every constructor,
 * including the code-only one, passes the view to ViewLoader.init, using a null AttributeSet when
 * none exists. Each measure pass loads custom attributes through the once flag and then forces all
 * content insets to zero.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import bind.obj.BindAttrs;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import obj.LayoutAttrs;

public class CToolBar extends Toolbar implements CustomAttrsHolder, BindAttrsHolder {
    private LayoutAttrs customAttrs;
    private boolean once = true;
    private BindAttrs bindAttrs;

    public CToolBar(final Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
        // This runs on every measure pass, so any inset set from XML or code is overwritten. Both
        // the absolute and relative forms are cleared, which makes left/right and start/end insets
        // all zero.
        setContentInsetsAbsolute(0, 0);
        setContentInsetsRelative(0, 0);

    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Attributes are applied immediately, so the argument must not be null.
        customAttrs.applyToView();
    }
}
