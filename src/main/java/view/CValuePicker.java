/*
 * A NumberPicker that shows TreeNode labels and can drive a chain of pickers, one per tree level.
 * setData fills the wheel from a node list. Choosing an index, by setValue or by scrolling,
 * refills the child picker with the chosen node's children, and that child then resets and refills
 * its own child. getSelectedValue walks the chain the same way, collecting the selected node at
 * each level.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import bind.convert.ReflectUtils;

import app.host.CustomAttrsHolder;
import app.host.TreeNode;

import java.util.ArrayList;
import java.util.List;

import obj.KeyValueNode;
import obj.LayoutAttrs;

import utils.ResourceUtils;

public class CValuePicker extends NumberPicker implements CustomAttrsHolder {
    /**
     * Next picker in the chain; null ends both the data cascade and the selection walk.
     */
    CValuePicker child;
    private LayoutAttrs customAttrs;
    String[] displayVal;
    /**
     * Backing list indexed by the picker value: the caller's list when it is non-empty, otherwise
     * a one-element placeholder list.
     */
    List<TreeNode> keyValues;
    private boolean once = true;
    private int textColor = 0;

    public CValuePicker(Context context) {
        super(context);
        init(context, null);
    }

    public CValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CValuePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint({"NewApi"})
    public CValuePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ViewLoader.init(context, attrs, this);
        // Replace the selection divider with a transparent drawable
        ReflectUtils.setField(NumberPicker.class, this, "mSelectionDivider", new ColorDrawable(ResourceUtils.getColorFromContext(getContext(), android.R.color.transparent)));
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                // Scrolling to a new index replaces the child's data with the children of the node
                // at newVal.
                if (CValuePicker.this.child != null) {
                    CValuePicker.this.child.setData(CValuePicker.this.keyValues.get(newVal).getChildren());
                }
            }
        });
    }

    public CValuePicker getChild() {
        return this.child;
    }

    @Override
    public LayoutAttrs getCustomAttrs() {
        return this.customAttrs;
    }

    public List<TreeNode> getSelectedValue() {
        // Returns null when there is no data or the current value has no matching node.
        if (this.keyValues != null && this.keyValues.size() != 0 && getValue() <= this.keyValues.size() - 1) {
            TreeNode nv = this.keyValues.get(getValue());
            // A node with an empty key counts as no selection and also cuts off deeper levels. For
            // example, with the parent on a node keyed "3" and the child on a node keyed "", the
            // result holds only the parent's node.
            if (nv.getKey().equals("")) {
                return null;
            }
            List<TreeNode> list = new ArrayList<>();
            list.add(nv);
            if (this.child != null) {
                List<TreeNode> l = this.child.getSelectedValue();
                if (l != null) {
                    list.addAll(l);
                }
            }
            return list;
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.once = ViewLoader.loadCustomAttrs(this.customAttrs, this.once);
    }

    public void setChild(CValuePicker ch) {
        this.child = ch;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        this.customAttrs.applyToView();
    }

    public void setData(List<TreeNode> values) {
        this.keyValues = new ArrayList<>();
        // Null or empty input becomes one default KeyValueNode, so the range is 0..0 rather than
        // empty.
        if (values == null || values.size() <= 0) {
            this.keyValues.add(new KeyValueNode());
        } else {
            this.keyValues = values;
        }
        // Old labels are cleared before the range changes, because NumberPicker reads displayed
        // values by the current range and the previous array may be shorter than the new list.
        setDisplayedValues(null);
        this.displayVal = new String[this.keyValues.size()];
        int l = this.keyValues.size();
        for (int i = 0; i < l; i++) {
            this.displayVal[i] = this.keyValues.get(i).getValue();
        }
        setMinValue(0);
        // For three nodes the range becomes 0..2, and the labels are the nodes' getValue strings
        // in list order.
        setMaxValue(this.keyValues.size() - 1);
        // This calls the override below, so loading data also cascades the first node's children
        // into the child picker.
        setValue(0);
        setDisplayedValues(this.displayVal);
        setWrapSelectorWheel(true);
    }

    @Override
    public void setValue(int value) {
        super.setValue(value);
        if (this.child != null) {
            // Refills the child for the new index, which resets the child to 0 and repeats down
            // the chain; value must be a valid index into keyValues.
            this.child.setData(this.keyValues.get(value).getChildren());
        }
    }
}
