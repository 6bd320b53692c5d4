/*
 * A TextureView that holds two attribute objects for the host framework: layout attributes and
 * binding attributes. The inflation constructors pass the view and its AttributeSet to
 * ViewLoader.init. setCustomAttrs stores the layout attributes and applies them at once. Each
 * measure pass then runs ViewLoader.loadCustomAttrs with the once flag and keeps the flag it
 * returns. Binding attributes are only stored and returned.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import bind.obj.BindAttrs;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import obj.LayoutAttrs;

public class CTextureView extends TextureView implements CustomAttrsHolder, BindAttrsHolder {

    protected LayoutAttrs customAttrs;
    /**
     * Carries state between measure passes: it starts true, and each onMeasure stores whatever
     * loadCustomAttrs returns for use on the next pass.
     */
    protected boolean once = true;
    protected BindAttrs bindAttrs;

    public CTextureView(Context context) {
        super(context);
    }

    public CTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public CTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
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
        // Runs only after super.onMeasure has set the measured size for this pass.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Attributes take effect as soon as they are stored; a null argument throws
        // NullPointerException here, after the field has already been assigned.
        customAttrs.applyToView();
    }

}
