/*
 * Prepares a view once it is built from layout attributes, using which holder interfaces it
 * implements: custom attributes are loaded, then binding and validation data are parsed and handed
 * to the view. A separate helper re-applies already loaded custom attributes when asked.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import bind.obj.BindAttrs;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.ValidatorHolder;

import obj.LayoutAttrs;

import data.ValidRule;

/**
 * 用于加载View中的资源 包括自定义属性 绑定属性 校验等
 * 用于初始化View
 */

public class ViewLoader {

    /**
     * 重新载入属性
     *
     * @param context 上下文
     * @param attrs   属性
     * @param view    view
     */
    public static void init(Context context, AttributeSet attrs, View view) {

        // In the layout editor only custom attributes are loaded; binding and validation setup is
        // skipped by the early return.
        if (view.isInEditMode()) {
            if (view instanceof CustomAttrsHolder) {
                LayoutAttrs.obtain(context, attrs, (CustomAttrsHolder) view);
            }
            return;
        }
        // Custom attributes are read before binding and validation, and a view may implement any
        // mix of the three holders.
        if (view instanceof CustomAttrsHolder) {
            // 初始化自定义属性 加载
            LayoutAttrs.obtain(context, attrs, (CustomAttrsHolder) view);
        }
        if (view instanceof BindAttrsHolder) {
            // 初始化绑定对象结构体
            ((BindAttrsHolder) view).setBindAttrs(BindAttrs.fromAttributes(context, attrs, view));
        }
        if (view instanceof ValidatorHolder) {
            // 初始化校验对象结构体
            ((ValidatorHolder) view).setValid(ValidRule.fromAttributes(context, attrs, view));
        }

    }

    /**
     * 刷新自定义属性
     */
    public static boolean loadCustomAttrs(LayoutAttrs customAttrs, boolean attach) {
        // Nothing is applied unless attach is true and attributes exist.
        if (attach && customAttrs != null) {
            customAttrs.applyAndRefresh();
        }
        return false;
    }
}
