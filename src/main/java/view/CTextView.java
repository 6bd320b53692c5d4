/*
 * Text view holding layout and bind attributes and one validation rule for the view loader and
 * validator. The mapped value is the text. With html mode on, setMappingValue renders the string
 * as HTML and getMappingValue returns the raw string; otherwise both use the plain text.
 * Construction runs ViewLoader.init and then adjusts the text size.
 */
package view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bind.obj.BindAttrs;
import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.ValidatorHolder;
import data.ValidRule;
import obj.LayoutAttrs;

/**
 * Text view carrying layout attributes, bind attributes and a validation rule. Its mapped value is
 * its text; in html mode the value is shown as HTML and read back as given.
 */
public class CTextView extends TextView implements CustomAttrsHolder, BindAttrsHolder, ValidatorHolder {
    private boolean once = true;
    private BindAttrs bindAttrs;
    private LayoutAttrs customAttrs;
    public ValidRule valid;
    private boolean htmlText;
    private String mappingValue;

    public CTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // customAttrs must be set by the time ViewLoader.init returns, because the next line reads
        // it.
        ViewLoader.init(context, attrs, this);
        // Without ctextSize the view's own text size is kept, scaled to the design screen.
        if (customAttrs.getTextSize() == 0) customAttrs.setTextSizePx((int) getTextSize());
    }

    public void setHtmlText(boolean htmlText) {
        this.htmlText = htmlText;
    }

    public void setTextColorResource(int colorRes) {
        setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    public String getMappingValue() {
        // Example: in html mode, setMappingValue("<b>Hi</b>") shows a bold Hi and this returns
        // "<b>Hi</b>"; outside html mode the tags are shown as typed and returned as shown. Text
        // set directly with setText is seen here only when html mode is off or no mapped value was
        // stored.
        return htmlText && mappingValue != null ? mappingValue : getText().toString();
    }

    @Override
    public void setMappingValue(String value) {
        mappingValue = value;
        if (htmlText && value != null) {
            // The two-argument form with a mode flag exists from API 24 on; older systems use the
            // one-argument call.
            setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(value));
        } else {
            setText(value);
        }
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
        customAttrs.applyToView();
    }

    @Override
    public ValidRule getValid() {
        return valid;
    }

    @Override
    public void setValid(ValidRule validRule) {
        this.valid = validRule;
        // A null rule throws NullPointerException. A rule without a target is pointed at this
        // view, and a rule that already has one keeps it.
        if (validRule.target == null) {
            valid.target = this;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }
}
