/*
 * Wraps the platform progress bar so that layout and binding code can handle it as a holder of
 * custom layout attributes, bind attributes and a validation rule. Bound data passes through the
 * mapping value, which is the progress as text.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.ValidatorHolder;

import bind.obj.BindAttrs;

import data.ValidRule;

import obj.LayoutAttrs;

public class CProgressBar extends ProgressBar implements CustomAttrsHolder, BindAttrsHolder, ValidatorHolder {

	private LayoutAttrs customAttrs;
	/**
	 * Starts true; each measure pass hands it to ViewLoader.loadCustomAttrs and keeps whatever
	 * comes back.
	 */
	private boolean once = true;
	private BindAttrs bindAttrs;
	private ValidRule valid;

	public CProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ViewLoader.init(context, attrs, this);
	}

	public CProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewLoader.init(context, attrs, this);
	}

	public CProgressBar(Context context) {
		super(context);
		ViewLoader.init(context, null, this);
	}

	@Override
	public LayoutAttrs getCustomAttrs() {
		return customAttrs;
	}

	@Override
	public void setCustomAttrs(LayoutAttrs customAttrs) {
		this.customAttrs = customAttrs;
		// The attributes are applied at once, so customAttrs must be non-null or this throws
		// NullPointerException.
		customAttrs.applyToView();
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
	public String getMappingValue() {
		// Gives the progress as a decimal string, so progress 42 yields "42".
		return getProgress() + "";
	}

	@Override
	public void setMappingValue(String value) {
		// Parses as a float and then truncates toward zero, so "42.9" sets 42 and "-1.5" sets -1.
		// A null or non-numeric value throws.
		setProgress((int) Float.parseFloat(value));
	}

	@Override
	public BindAttrs getBindAttrs() {
		return bindAttrs;
	}

	@Override
	public ValidRule getValid() {
		return valid;
	}

	@Override
	public void setValid(ValidRule valid) {
		this.valid = valid;
	}
}
