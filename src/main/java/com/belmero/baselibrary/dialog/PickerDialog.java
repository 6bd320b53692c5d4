/*
 * Multi-level tree picker popup. A Builder carries the items, level count and picker cell layout,
 * and it can also fill the items from a remote request. show2 clears the picker row and, when
 * items are available, recursively inflates one CValuePicker per level, each linked to the next as
 * its child. It then either selects index 0 or follows selectedKeys down the tree. Confirm
 * collects the chain's selection, passes it to the SelectionListener and closes through the cancel
 * button. Entry and exit use the option-style animations.
 */
package com.belmero.baselibrary.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import base.BasePopup;

import com.belmero.baselibrary.R;

import data.JsonCache;

import java.util.ArrayList;
import java.util.List;

import app.host.TreeNode;

import net.NetResponse;

import obj.KeyValueNode;

import org.json.JSONObject;

import app.request.SimpleCallback;

import utils.ViewUtil;

import view.CButton;
import view.CLinearLayout;
import view.CRelativeLayout;
import view.CValuePicker;

public class PickerDialog extends BasePopup{
    public static <T extends TreeNode> Builder builder(FragmentActivity context, List<T> items) {
        // The factory always passes the default cell layout, so Builder.layoutId starts non-null.
        return new Builder(context, items, R.layout.cell_dia_valuepacker);
    }

    private CLinearLayout contentLayout;
    private CLinearLayout pickerContainer;
    public CButton confirmButton;
    public CButton cancelButton;
    public Builder config;
    /**
     * Item values to preselect, one per level from the root down; when the list is empty, show2
     * selects the first row instead.
     */
    private List<String> selectedKeys = new ArrayList<>();

    private PickerDialog(final Builder config) {
        super(config.activity, R.layout.dia_valuepicker);
        this.config = config;
        contentLayout = (CLinearLayout) findViewById2(R.id.lyo_dialog_content);
        contentLayout.getCustomAttrs().initDialogContent();
        // Clearing the panel's click listener keeps taps inside the panel separate from the
        // popupView background listener.
        contentLayout.setOnClickListener(null);
        cancelButton = (CButton) findViewById2(R.id.btn_app_cancel);
        cancelButton.setOnClickListener(backgroundClickListener);
        // The confirm button gets no listener here; show2 attaches one after the pickers are
        // built.
        confirmButton = (CButton) findViewById2(R.id.btn_app_confirm);
        popupView.setOnClickListener(backgroundClickListener);
        pickerContainer = (CLinearLayout) contentLayout.findViewById(R.id.lyo_app_valuepicker);
    }

    // Adds one picker per level up to levelCount and links each to the next one as its child
    private CValuePicker createPickerLevel(List<TreeNode> items, final CValuePicker parent, int level) {
        // With levelCount 3, calls at levels 0, 1 and 2 each inflate a picker, and the call at
        // level 3 returns null. Only level 0 receives the items; deeper pickers start with null
        // data.
        CValuePicker picker = null;
        if (level < config.levelCount) {
            RelativeLayout initPicker = (CRelativeLayout) ViewUtil.inflate((config.layoutId == null) ? R.layout.cell_dia_valuepacker : config.layoutId, null);
            // Width -1 is MATCH_PARENT, height -2 is WRAP_CONTENT, and every level gets a layout
            // weight of 1.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2, 1);
            initPicker.setLayoutParams(params);
            // The cell layout must contain a view tagged "tag_valuepaicker" (spelled exactly this
            // way) that is a CValuePicker.
            picker = (CValuePicker) initPicker.findViewWithTag("tag_valuepaicker");
            picker.setData(items);
            // Each cell is added before the recursive call, so the row holds the levels in order
            // from root to deepest.
            pickerContainer.addView(initPicker);
            createPickerLevel(null, picker, level + 1);
            if (parent != null) {
                CValuePicker finalPicker = picker;
                // The link is made inside the child's own call, so each picker is attached to the
                // picker one level above it.
                parent.setChild(finalPicker);
            }
        }
        return picker;
    }

    private void selectInitialValues(CValuePicker root, List<TreeNode> items) {
        CValuePicker picker = root;
        List<TreeNode> currentItems = items;
        // For keys ["A","B"]: if "A" is the item at index 2 in the root list, the root picker is
        // set to 2, and "B" is then looked up in A's children on the next picker. A key that
        // matches nothing leaves the picker and list unchanged, so the next key is compared at
        // that same level.
        for(String key: selectedKeys){
            if(TextUtils.isEmpty(key))continue;
            for (int i = 0; i < currentItems.size(); i++) {
                TreeNode item = currentItems.get(i);
                if (item.getValue().equals(key)) {
                    picker.setValue(i);
                    picker = picker.getChild();
                    currentItems = item.getChildren();
                    break;
                }
            }
        }

    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // The option-style exit animation runs on the panel, and the popup is dismissed only when
        // it ends.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.app_dialog_option_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
        contentLayout.startAnimation(animation);
    }

    public static class Builder<T extends TreeNode> {
        /**
         * By default the picker has a single level, so no child pickers are created.
         */
        int levelCount = 1;
        public List<T> items;
        Activity activity;
        Integer layoutId;
        /**
         * maker, valueKey and nameKey are used only by loadRemoteData, and only when items is
         * null.
         */
        bind.maker.ExecuteMaker maker;
        String valueKey;
        String nameKey;

        public Builder(FragmentActivity context, List<T> items, int valuepicker) {
            this.activity = context;
            this.items = items;
            this.layoutId = valuepicker;
        }

        // Returns true when items are ready; otherwise starts loading them through the maker
        private boolean loadRemoteData() {
            // Items already present count as ready, and no request is made.
            if (items != null) return true;
            if (maker != null) {
                SimpleCallback listener = maker.listener;
                // The maker's existing listener is wrapped, so its start, finish, fail and success
                // callbacks still run after this code.
                maker.setListener(new SimpleCallback() {
                    @Override
                    public void onFail(NetResponse response) {
                        super.onFail(response);
                        listener.onFail(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        listener.onFinish();

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        listener.onStart();

                    }

                    @Override
                    public void onSuccess(NetResponse response) {
                        // Each row of the response becomes a flat KeyValueNode, with its value
                        // read from valueKey and its name from nameKey.
                        items = new ArrayList<>();
                        for (JSONObject json : response.list) {
                            JSONObject jsonObject = JsonCache.instance.getByPath(null, json);
                            items.add((T) new KeyValueNode(jsonObject.optString(valueKey), (jsonObject.optString(nameKey))));
                        }
                        listener.onSuccess(response);
                    }
                });
                maker.execute();
            }
            // This returns false even after a request starts; the items arrive later in onSuccess,
            // so the current show2 call shows no pickers.
            return false;
        }

        public PickerDialog build() {
            return new PickerDialog(this);
        }

        public Builder setLevelCount(int levelCount) {
            this.levelCount = levelCount;
            return this;
        }
    }

    public void show2() {
        // Views from an earlier show are removed, so every call rebuilds the picker row from
        // scratch.
        pickerContainer.removeAllViews();
        if (config.loadRemoteData()) {
            CValuePicker root = createPickerLevel(config.items, null, 0);
            if (root != null) {
                if(selectedKeys.isEmpty()){
                    root.setValue(0);
                }else{
                    selectInitialValues(root, config.items);
                }
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection comes from the whole root-to-child chain, and a null
                        // result skips the callback.
                        List<TreeNode> values = root.getSelectedValue();
                        if (values != null)
                            callback.onSelected(values.toArray(new TreeNode[values.size()]));
                        // Closing goes through performClick on the cancel button, which triggers
                        // its backgroundClickListener.
                        cancelButton.performClick();
                    }
                });
            }
        }
        // The popup is animated and shown even when loadRemoteData returned false, in which case
        // the picker row is empty.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.app_dialog_option_in);
        contentLayout.startAnimation(animation);
        super.show();
    }

    /**
     * The default listener does nothing, so confirm works even when setCallback is never called.
     */
    private SelectionListener callback = new SelectionListener();
    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }
    public static class SelectionListener {
        public void onSelected(TreeNode[] values) {
        }
    }
}
