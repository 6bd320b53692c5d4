/*
 * An AutoCompleteTextView that joins the custom layout, binding and validation system. Every
 * constructor funnels into init, which registers the view through ViewLoader.init and then records
 * the current text size in the custom attributes. Measure passes call ViewLoader.loadCustomAttrs
 * only while the once flag is still true. getMappingValue and setMappingValue let the validation
 * and binding code read and write the field as plain text.
 */
package view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import androidx.annotation.RequiresApi;

import bind.obj.BindAttrs;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.ValidatorHolder;

import data.ValidRule;

import obj.LayoutAttrs;

public class CAutoCompleteTextView extends AutoCompleteTextView implements CustomAttrsHolder, BindAttrsHolder, ValidatorHolder {

    private boolean once = true;
    private BindAttrs bindAttrs;
    private LayoutAttrs customAttrs;
    public ValidRule valid;

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public LayoutAttrs getCustomAttrs() {
        return customAttrs;
    }

    @Override
    public ValidRule getValid() {
        return valid;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Once the flag turns false, later measures skip the loader entirely.
        if (once) {
            once = ViewLoader.loadCustomAttrs(customAttrs, once);
        }
    }

    @Override
    public void setBindAttrs(final BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(final LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        customAttrs.applyToView();
    }

    @Override
    public void setValid(ValidRule validRule) {
        this.valid = validRule;
        if (validRule.target == null) {
            valid.target = this;
        }
    }

    public CAutoCompleteTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public CAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, defStyleRes, popupTheme);
        init(context, attrs);
    }

    /**
     * Expects customAttrs to be non-null once ViewLoader.init returns, otherwise the next line
     * fails.
     */
    private void init(Context context, AttributeSet attrs) {
        ViewLoader.init(context, attrs, this);
        // getTextSize is in pixels; the cast drops the fraction, so 42.75 becomes 42.
        customAttrs.setTextSizePx((int) getTextSize());
    }

    @Override
    public String getMappingValue() {
        return getText().toString();
    }

    @Override
    public void setMappingValue(String value) {
        setText(value);
    }
}
