/*
 * A CoordinatorLayout that, besides the shared attribute and binding hooks, collects validation
 * rules and owns a lazily created LayoutBinder for itself. addValid appends rules and getValidArr
 * returns the live list, so callers see them in the order they were added. Layout attributes flow
 * as in the sibling views: they are stored and applied in setCustomAttrs, then passed to
 * ViewLoader with the once flag after each measure.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.ValidatorListHolder;

import bind.binder.LayoutBinder;
import bind.obj.BindAttrs;

import data.ValidRule;

import java.util.ArrayList;
import java.util.List;

import obj.LayoutAttrs;

public class CCoordinatorLayout extends CoordinatorLayout implements CustomAttrsHolder, BindAttrsHolder, ValidatorListHolder {

    private boolean once = true;
    private LayoutAttrs customAttrs;
    private BindAttrs bindAttrs;

    /**
     * Starts empty and is never reassigned; duplicates are kept, and getValidArr returns this same
     * object, so changes made through it show here.
     */
    private List<ValidRule> validArr = new ArrayList<ValidRule>();

    private LayoutBinder layoutBinder;

    public CCoordinatorLayout(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewLoader.init(context, attrs, this);
    }

    @Override
    public void addValid(ValidRule rule) {
        validArr.add(rule);
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public LayoutAttrs getCustomAttrs() {
        return customAttrs;
    }

    public LayoutBinder getLayoutBinder() {
        // Created on the first call and reused after that, so each layout has a single binder
        // wrapping itself.
        if (layoutBinder == null) {
            layoutBinder = new LayoutBinder<CCoordinatorLayout>(this);
        }
        return layoutBinder;
    }

    @Override
    public List<ValidRule> getValidArr() {
        return validArr;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
