/*
 * A ViewGroup that builds one small tappable text label for each entry of a JSON array and flows
 * the labels left to right, starting a new row when the next one would pass the right edge inside
 * the padding. setMappingValue clears and rebuilds every child from the text, and addLabel makes
 * each label. onMeasure and onLayout walk the children in the same order with the same spacing and
 * wrap test, the first to size the view and the second to place the labels. Custom attributes are
 * applied as soon as setCustomAttrs is called, and the once flag goes through ViewLoader on every
 * measure pass.
 */
package view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.MappingValueHolder;

import bind.obj.BindAttrs;

import com.belmero.clibrary.R;

import obj.LayoutAttrs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * Labels that wrap onto as many rows as they need. Its mapping value is a JSON array of labels,
 * each an object shown by its "name" (or a plain string); a tap on a label reports the label's
 * object.
 */
public class LabelsView extends ViewGroup implements CustomAttrsHolder, BindAttrsHolder, MappingValueHolder {

    /**
     * Receives the tapped TextView and the object it was built from; for a plain-string entry that
     * object holds only a "name" key.
     */
    public interface OnLabelClickListener {
        void onLabelClick(View label, JSONObject data);
    }

    /**
     * Starts true, is passed to ViewLoader.loadCustomAttrs on each measure pass and is replaced by
     * what that call returns, so its value carries from one pass to the next.
     */
    private boolean once = true;
    private BindAttrs bindAttrs;
    private LayoutAttrs customAttrs;
    private String mappingValue;
    private OnLabelClickListener onLabelClickListener;
    /**
     * The gap in pixels between labels in a row and between rows, converted once from 6dp; at
     * density 2.0 it is 12px.
     */
    private final int spacing;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = dp(6);
        ViewLoader.init(context, attrs, this);
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.onLabelClickListener = listener;
    }

    @Override
    public String getMappingValue() {
        return mappingValue;
    }

    /**
     * Replaces the labels with those of the JSON array text; text that is not an array clears
     * them.
     */
    @Override
    public void setMappingValue(String value) {
        // The raw text is kept before parsing, so getMappingValue returns what was set even when
        // it did not parse.
        mappingValue = value;
        // Old labels go first, so null, empty or unparsable text leaves the view with no labels.
        removeAllViews();
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONArray labels = new JSONArray(value);
            for (int i = 0; i < labels.length(); i++) {
                Object item = labels.get(i);
                // An entry that is not an object, such as the string "calm" or the number 3, is
                // wrapped as {"name":"calm"} or {"name":"3"}, so every label and every click
                // carries an object.
                JSONObject data = item instanceof JSONObject ? (JSONObject) item : new JSONObject().put("name", item.toString());
                addLabel(data);
            }
        } catch (JSONException e) {
            // A parse failure is logged, not thrown, and the view is left empty.
            Logger.printException(LabelsView.class, e);
        }
    }

    /**
     * Makes a 12sp label in the theme color with 8dp side and 2dp top and bottom padding. The
     * click listener reads onLabelClickListener when the tap happens, so a listener set after the
     * labels were made still receives the taps.
     */
    private void addLabel(final JSONObject data) {
        TextView label = new TextView(getContext());
        label.setText(data.optString("name"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(ContextCompat.getColor(getContext(), R.color.app_theme));
        label.setPadding(dp(8), dp(2), dp(8), dp(2));
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLabelClickListener != null) {
                    onLabelClickListener.onLabelClick(v, data);
                }
            }
        });
        // WRAP_CONTENT on both sides lets each label take the size of its text, and the row
        // wrapping in onMeasure and onLayout works from those sizes.
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts with the current display metrics and truncates toward zero: 6dp at density 1.5
     * gives 9px, and 2dp at 1.75 gives 3 (3.5 cut down).
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width left for labels inside the padding, used as the wrap limit only when the width
        // is bounded.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Under an UNSPECIFIED width there is no limit to wrap at, so every label stays on one
        // row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        // x is the end of the current row plus one trailing gap, y is the top of the current row,
        // and widest is the largest row width seen, all measured from the padding edge.
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // measureChild takes off this view's padding, so a WRAP_CONTENT label is at most the
            // inner width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A label that does not fit starts the next row.
            if (bounded && x > 0 && x + w > maxWidth) {
                // The x > 0 test keeps a label that is too wide on an empty row instead of leaving
                // that row blank. With maxWidth 200, spacing 12 and labels 90 and 100 wide, x is
                // 102 after the first label, and 102 + 100 > 200, so the second label starts a new
                // row at y = first row height + 12.
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // Taking off spacing drops the trailing gap, so one 90px label gives widest 90, not
            // 102.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // No gap is added below the last row, and with no labels the height is just the padding.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize takes the exact size under EXACTLY, caps the wanted size at the limit under
        // AT_MOST, and keeps it under UNSPECIFIED.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child positions are relative to this view, so the right limit is its width minus the
        // right padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // This is the wrap test from measuring with the left padding as the row start, so the
            // first label of a row is always placed, even if it runs past maxRight.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            // Each label keeps its measured size, and the labels in a row share the row's top
            // edge.
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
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
        // The attributes are applied as soon as they are set, and a null argument throws a
        // NullPointerException here.
        customAttrs.applyToView();
    }
}
