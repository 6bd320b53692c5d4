/*
 * Grid view that holds layout and bind attributes for the view loader. Every constructor,
 * including the four-argument one, hands the view and its XML attributes to ViewLoader.init. Each
 * onMeasure passes the layout attributes and the once flag to ViewLoader.loadCustomAttrs and keeps
 * the flag it returns.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import bind.obj.BindAttrs;

import obj.LayoutAttrs;

/**
 * Grid of cells carrying custom and bind attributes for the view loader.
 */
public class CGridView extends GridView implements CustomAttrsHolder, BindAttrsHolder {

    private boolean once = true;
    private BindAttrs bindAttrs;
    private LayoutAttrs customAttrs;

    public CGridView(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewLoader.init(context, attrs, this);
    }

    /**
     * TargetApi only silences lint; the four-argument super constructor exists from Lollipop on,
     * so this one must not be called on older systems.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ViewLoader.init(context, attrs, this);
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public LayoutAttrs getCustomAttrs() {
        return customAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Applied at once, so a null argument throws NullPointerException.
        customAttrs.applyToView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The returned flag replaces once, which starts true, so the loader decides on every pass
        // whether its work is still pending.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }
}
