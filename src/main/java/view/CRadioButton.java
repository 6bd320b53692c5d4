/*
 * Extends the platform radio button with custom layout attributes, bind attributes and a mapping
 * key, and exposes its checked state as the mapping value "true" or "false". The key is a free
 * string that CRadioGroup reads to learn which button is checked, and matches to select one. Each
 * constructor runs ViewLoader.init, and each measure pass feeds the once flag through
 * ViewLoader.loadCustomAttrs and stores the result.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.MappingKeyHolder;

import bind.convert.Convert;
import bind.obj.BindAttrs;

import obj.LayoutAttrs;

public class CRadioButton extends RadioButton implements CustomAttrsHolder, BindAttrsHolder, MappingKeyHolder {

	private LayoutAttrs customAttrs;
	private String key;
	private boolean once = true;
	private BindAttrs bindAttrs;

	public CRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ViewLoader.init(context, attrs, this);
	}

	/**
	 * The four-argument superclass constructor exists only from API level 21, which is why this
	 * constructor carries the annotation.
	 */
	@TargetApi(21)
	public CRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		ViewLoader.init(context, attrs, this);
	}

	public CRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewLoader.init(context, attrs, this);
	}

	public CRadioButton(Context context) {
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
		// customAttrs must be non-null, because it is applied to the view as soon as it is stored.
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
		return isChecked() + "";
	}

	@Override
	public void setMappingValue(String value) {
		// Convert.toBooleanOr receives FALSE as its fallback default.
		setChecked(Convert.toBooleanOr(value, Boolean.FALSE));
	}

	@Override
	public void setMappingKey(String value) {
		key = value;
	}

	public String getMappingKey() {
		return key;
	}

	@Override
	public BindAttrs getBindAttrs() {
		return bindAttrs;
	}
}
