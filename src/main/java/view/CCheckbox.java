/*
 * A CheckBox that joins the app's layout-attribute, binding and key/value mapping scheme. Each
 * constructor first lets the superclass build the widget, then passes it and its XML attributes to
 * ViewLoader.init. Layout attributes arrive later through setCustomAttrs, and every measure hands
 * them to ViewLoader with the once flag. The checked state is read and written as a mapping value
 * string.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.MappingKeyHolder;

import bind.convert.Convert;
import bind.obj.BindAttrs;

import obj.LayoutAttrs;

public class CCheckbox extends CheckBox implements CustomAttrsHolder, BindAttrsHolder, MappingKeyHolder {

    /**
     * Passed to ViewLoader.loadCustomAttrs on each measure and replaced by what that call returns,
     * so the call decides whether its work repeats on later passes.
     */
    private boolean once = true;
    private LayoutAttrs customAttrs;
    private BindAttrs bindAttrs;
    private String key;

    public CCheckbox(Context context) {
        super(context);
        ViewLoader.init(context, null, this);
    }

    public CCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewLoader.init(context, attrs, this);
    }

    public CCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewLoader.init(context, attrs, this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CCheckbox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

    public String getMappingKey() {
        return key;
    }

    @Override
    public String getMappingValue() {
        // Yields "true" or "false", the text form of the checked state.
        return isChecked() + "";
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

    @Override
    public void setMappingKey(String key) {
        this.key = key;
    }

    @Override
    public void setMappingValue(String value) {
        // Boolean.FALSE is the fallback handed to Convert.toBooleanOr, and a string written by
        // getMappingValue, such as "true", is read back through this same call.
        setChecked(Convert.toBooleanOr(value, Boolean.FALSE));
    }
}
