/*
 * Extends the platform radio group so that bound data can select a child either by its text (the
 * mapping value) or by a CRadioButton's mapping key, and can read both back for the checked child.
 * init keeps both current through a listener it registers on the superclass.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.MappingKeyHolder;

import bind.obj.BindAttrs;

import obj.LayoutAttrs;

public class CRadioGroup extends RadioGroup implements CustomAttrsHolder, MappingKeyHolder, BindAttrsHolder {

	private LayoutAttrs customAttrs;
	private boolean once = true;
	private String key, value;
	private OnCheckedChangeListener checkedChangeListener;
	private BindAttrs bindAttrs;

	public CRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CRadioGroup(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		ViewLoader.init(context, attrs, this);

		// Tracks the checked button's text and key, then forwards to the listener set from outside
		super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// When nothing is checked the id is -1 and the lookup returns null, so key and
				// value keep their last values.
				RadioButton rb = group.findViewById(group.getCheckedRadioButtonId());
				if (rb != null) {
					value = rb.getText().toString();
					if (CRadioButton.class.isAssignableFrom(rb.getClass())) {
						key = ((CRadioButton) rb).getMappingKey();
					}
				}

				if (checkedChangeListener != null) {
					checkedChangeListener.onCheckedChanged(group, checkedId);
				}
			}
		});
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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		once = ViewLoader.loadCustomAttrs(customAttrs, once);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		// This only stores the caller's listener. The internal listener must stay registered for
		// key and value to follow the selection.
		checkedChangeListener = listener;
	}

	public String getMappingKey() {
		return key;
	}

	@Override
	public void setMappingKey(String key) {
		// Each child is cast to RadioButton, so any other child type throws ClassCastException.
		// Plain RadioButtons are left alone, and when keys are duplicated the last match ends up
		// checked.
		for (int i = 0, len = getChildCount(); i < len; i++) {
			RadioButton rb = (RadioButton) getChildAt(i);
			if (CRadioButton.class.isAssignableFrom(rb.getClass())) {
				if (((CRadioButton) rb).getMappingKey() != null && ((CRadioButton) rb).getMappingKey().equals(key)) {
					rb.setChecked(true);
				} else {
					rb.setChecked(false);
				}

			}
		}
	}

	@Override
	public String getMappingValue() {
		// Null until a button has been checked.
		return value;
	}

	@Override
	public void setMappingValue(String value) {
		// Compares the exact text and, unlike setMappingKey, also sets plain RadioButtons. A null
		// value unchecks every child.
		for (int i = 0, len = getChildCount(); i < len; i++) {
			RadioButton rb = (RadioButton) getChildAt(i);
			if (rb.getText().toString().equals(value)) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
		}
	}

	@Override
	public void setBindAttrs(BindAttrs bindAttrs) {
		this.bindAttrs = bindAttrs;
	}

	@Override
	public BindAttrs getBindAttrs() {
		return bindAttrs;
	}
}
