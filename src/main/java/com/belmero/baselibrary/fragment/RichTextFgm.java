/*
 * Shows a title and an HTML body in a CWebView; the caller sets the public title and htmlContent,
 * and both are applied when "notify_create" arrives.
 */
package com.belmero.baselibrary.fragment;

import android.os.Bundle;

import com.belmero.baselibrary.R;

import entities.NotifyUpdateEntity;

import view.CWebView;

// 富文本
public class RichTextFgm extends BaseFragment {
    public String htmlContent;
    public String title;

    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lyo_base_rich_text);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNotifyUpdate(NotifyUpdateEntity entity) {
        try {
            super.onNotifyUpdate(entity);
            String notifyTag = entity.getNotifyTag();
            // Only "notify_create" passes this filter; any other tag returns without touching the
            // view.
            char c = 65535;
            int hashCode = notifyTag.hashCode();
            if (hashCode != -107220302) {
                c = 65535;
            } else if (notifyTag.equals("notify_create")) {
                c = 0;
            }
            if (c != 0) {
                return;
            }
            setTitle(this.title);
            ((CWebView) findViewById(R.id.wb_app)).loadRichText(this.htmlContent);
        } catch (Exception e2) {
            handleException(e2);
        }
    }
}
