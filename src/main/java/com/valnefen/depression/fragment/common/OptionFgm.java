/*
 * Option-list screen whose behavior comes from a replaceable OptionActions object. The caller sets
 * title, contentId and actions before the fragment is created. onCreate picks the layout, and
 * initView sets the title and connects the OptionView. Item clicks go to actions.onItemClick, and
 * each update notification calls actions.refreshView so the list can be rebuilt.
 */
package com.valnefen.depression.fragment.common;

import android.os.Bundle;

import com.valnefen.depression.R;
import com.valnefen.depression.base.BaseFragment;

import entities.NotifyUpdateEntity;

import obj.KeyValueNode;

import uicontrols.OptionView;

/**
 * 选项列表界面
 *
 */
public class OptionFgm extends BaseFragment {
    /**  选项列表 */
    private OptionView optionView;
    /**  页面标题 */
    public String title = "";
    /** Layout to show; -1 uses lyo_option_fgm. */
    public int contentId = -1;
    /**
     * 操作指南
     */
    public static class OptionActions{
        /**
         * 刷新选项
         * @param view option view
         */
        public void refreshView(OptionView view){}
        /**
         * 列表项点击事件
         * @param fgm    option fragment
         * @param node   list node
         */
        public void onItemClick(OptionFgm fgm, KeyValueNode node){}
    }

    /** 事件操作指南 */
    public OptionActions actions = new OptionActions();

    /**
     * Any layout supplied through contentId must contain an OptionView with id opv_app, because
     * the view is cast and given a listener here.
     */
    @Override
    protected void initView() {
        super.initView();
        //设置标题
        setTitle(title);
        //初始化选项控件
        this.optionView = (OptionView)this.findViewById(R.id.opv_app);
        this.optionView.setItemClickListener(new OptionView.ItemClickListener() {
            @Override
            public void onItemClick(int idx, KeyValueNode node) {
                // The click index is dropped, and only the fragment and the clicked node reach the
                // actions object.
                actions.onItemClick(OptionFgm.this,node);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int layout = this.contentId;
        // -1 means no custom layout was given, so the default option layout is used.
        if(layout == -1)
            layout = R.layout.lyo_option_fgm;
        this.setContentView(layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNotifyUpdate(NotifyUpdateEntity param) {
        super.onNotifyUpdate(param);
        //刷新选项
        this.actions.refreshView(this.optionView);
    }
}
