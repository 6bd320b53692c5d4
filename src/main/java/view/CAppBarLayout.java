/*
 * An AppBarLayout that takes part in the custom layout and binding system. Each constructor hands
 * itself to ViewLoader.init, and the holder setters store the attributes that come back. After
 * each measure pass, ViewLoader.loadCustomAttrs gets the custom attributes and a flag it returns,
 * so a one-time load can switch itself off.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

import bind.binder.LayoutBinder;
import bind.obj.BindAttrs;

import com.google.android.material.appbar.AppBarLayout;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;

import obj.LayoutAttrs;

public class CAppBarLayout extends AppBarLayout implements CustomAttrsHolder, BindAttrsHolder {

    public CAppBarLayout(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    /**
     * Field initializers run after super() and before ViewLoader.init, so this starts true and the
     * values ViewLoader sets are kept.
     */
    private boolean once = true;

    private BindAttrs bindAttrs;
    private LayoutAttrs customAttrs;
    private LayoutBinder layoutBinder;

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public LayoutAttrs getCustomAttrs() {
        return customAttrs;
    }

    /**
     * Created lazily on first request and reused afterwards.
     */
    public LayoutBinder getLayoutBinder() {
        if (layoutBinder == null) {
            layoutBinder = new LayoutBinder<>(this);
        }
        return layoutBinder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure; the returned flag is stored so a later pass can tell whether
        // loading is still pending.
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public void setBindAttrs(final BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(final LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Applying on set means the attributes reach the view at once, not on the next measure.
        customAttrs.applyToView();
    }
}
