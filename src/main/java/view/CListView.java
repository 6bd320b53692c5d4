/*
 * Extends ListView to carry custom layout attributes and bind attributes. Each constructor hands
 * the view to ViewLoader.init; after each measure pass, the held custom attributes and the once
 * flag go to ViewLoader.loadCustomAttrs, and its return value becomes the new flag. setCustomAttrs
 * stores the attributes and applies them straight away.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

import bind.obj.BindAttrs;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import obj.LayoutAttrs;

public class CListView extends ListView implements CustomAttrsHolder, BindAttrsHolder {
    private LayoutAttrs customAttrs;
    private BindAttrs bindAttrs;
    private boolean once = true;

    public CListView(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewLoader.init(context, attrs, this);
    }

    /**
     * The four-argument ListView constructor exists only from API 21, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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
        // customAttrs is still null here until setCustomAttrs has been called.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Called on the argument, so passing null throws right after the field is set.
        customAttrs.applyToView();
    }
}
