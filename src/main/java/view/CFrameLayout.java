/*
 * Frame layout that keeps the state a view loader and binder work on: layout attributes, bind
 * attributes, a list of validation rules and one lazily built LayoutBinder. Each constructor
 * passes the view and its XML attributes to ViewLoader.init. Each measure pass hands the layout
 * attributes and the once flag to ViewLoader.loadCustomAttrs and stores the flag it returns.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import bind.binder.LayoutBinder;
import bind.obj.BindAttrs;
import data.ValidRule;
import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.ValidatorListHolder;

import java.util.ArrayList;
import java.util.List;

import obj.LayoutAttrs;

/**
 * Frame layout carrying layout attributes, bind attributes and validation rules.
 */
public class CFrameLayout extends FrameLayout implements CustomAttrsHolder, BindAttrsHolder, ValidatorListHolder {
    protected BindAttrs bindAttrs;
    private LayoutAttrs customAttrs;
    /**
     * Starts true and is replaced by whatever ViewLoader.loadCustomAttrs returns after each
     * measure, so the loader carries its own pending state from one pass to the next.
     */
    private boolean once = true;
    private List<ValidRule> validArr = new ArrayList<>();
    private LayoutBinder layoutBinder;

    public CFrameLayout(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewLoader.init(context, attrs, this);
    }

    @Override
    public void addValid(ValidRule validRule) {
        validArr.add(validRule);
    }

    @Override
    public List<ValidRule> getValidArr() {
        // Returns the list itself, not a copy, so callers see and change the same rules that
        // addValid appends to.
        return validArr;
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
        // The attributes are applied to the view at once, so a null argument throws
        // NullPointerException here.
        this.customAttrs.applyToView();
    }

    public LayoutBinder getLayoutBinder() {
        // Built on the first request and kept, so every caller shares one binder for this layout.
        if (layoutBinder == null) {
            layoutBinder = new LayoutBinder(this);
        }
        return layoutBinder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }
}
