/*
 * Video view that takes its layout and binding attributes through ViewLoader and reports the full
 * screen size as its measured size. The constructors that receive an AttributeSet hand it to
 * ViewLoader.init. setCustomAttrs and setBindAttrs store what the host supplies, and each measure
 * pass feeds the once flag through ViewLoader.loadCustomAttrs.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import bind.obj.BindAttrs;

import display.DisplayScale;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import obj.LayoutAttrs;

public class CVideoView extends VideoView implements CustomAttrsHolder, BindAttrsHolder {
    protected BindAttrs bindAttrs;
    protected LayoutAttrs customAttrs;
    /**
     * Passed to ViewLoader.loadCustomAttrs on every measure and replaced by its return value, so
     * the loader decides when it changes.
     */
    protected boolean once=true;

    public CVideoView(Context context) {
        super(context);
    }

    public CVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public CVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
        // This must come after super.onMeasure because the last setMeasuredDimension call wins.
        // The incoming measure specs are therefore ignored, so a 1080x2340 screen yields a
        // 1080x2340 view.
        setMeasuredDimension(DisplayScale.getScreenWidth(), DisplayScale.getScreenHeight()); // 以屏幕宽高为视图大小
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // The attributes are applied as soon as they are assigned. A null argument throws here,
        // after the field has already been set.
        customAttrs.applyToView();
    }
}
