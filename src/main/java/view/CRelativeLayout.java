/*
 * A RelativeLayout that carries the layout and binding attribute objects used by ViewLoader and
 * the binders, plus a list of validation rules. Every constructor runs ViewLoader.init. onMeasure
 * hands customAttrs to ViewLoader.loadCustomAttrs along with a flag it keeps between passes.
 * setCustomAttrs applies new attributes immediately. The LayoutBinder is created on first request
 * and reused.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import bind.binder.LayoutBinder;
import bind.obj.BindAttrs;

import data.ValidRule;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.ValidatorListHolder;

import java.util.ArrayList;
import java.util.List;

import obj.LayoutAttrs;

public class CRelativeLayout extends RelativeLayout implements CustomAttrsHolder, BindAttrsHolder,
        ValidatorListHolder
{

    protected BindAttrs bindAttrs;
    private LayoutAttrs customAttrs;
    private boolean once = true;
    /**
     * Filled by addValid in insertion order and returned as this same list by getValidArr, so
     * callers' changes to it affect this view.
     */
    private List<ValidRule> validArr = new ArrayList<>();
    private LayoutBinder layoutBinder;

    public CRelativeLayout(Context context)
    {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        ViewLoader.init(context, attrs, this);
    }

    @Override
    public void addValid(ValidRule validRule)
    {
        validArr.add(validRule);
    }

    @Override
    public BindAttrs getBindAttrs()
    {
        return bindAttrs;
    }

    @Override
    public LayoutAttrs getCustomAttrs()
    {
        return customAttrs;
    }

    public LayoutBinder getLayoutBinder()
    {
        if (layoutBinder == null)
        {
            layoutBinder = new LayoutBinder(this);
        }
        return layoutBinder;
    }

    @Override
    public List<ValidRule> getValidArr()
    {
        return validArr;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The returned flag is stored and passed back on the next measure pass.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs)
    {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs)
    {
        this.customAttrs = customAttrs;
        // Applied at once, so customAttrs must not be null.
        this.customAttrs.applyToView();
    }
}
