/*
 * Runs the app's update check, first asking for external storage read and write permission on
 * devices below API 29. The update info is JSON read from the shared config entity. When its
 * versionCode is higher than the installed one, a confirm dialog offers the download; otherwise
 * the optional callback is told there is no update. A refused permission and a shown dialog both
 * end without any callback.
 */
package com.belmero.baselibrary.animation;

import android.Manifest;
import android.os.Build;
import android.view.View;

import com.belmero.baselibrary.R;
import com.belmero.baselibrary.entity.ConfigEntity;

import dialog.ConfirmDialog;

import java.util.List;

import obj.CApplication;

import org.json.JSONObject;

import utils.AppUtils;
import utils.ToastUtils;

import view.CFragment;

public class EventRegister {

    /**
     * Same flow as the two-argument form, with no callback to notify.
     */
    public static void requestStoragePermission(CFragment fragment){
        // 监听更新
        requestStoragePermission(fragment, null);
    }

    /**
     * From API 29 on, no permission is requested and the check runs at once. When permission is
     * refused, the user is sent to the app settings and warned, and neither the check nor cb runs.
     */
    public static void requestStoragePermission(CFragment fragment, final UpdateCallback cb){
        // 申请读写权限
        if (Build.VERSION.SDK_INT < 29){
            fragment.checkRequestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CFragment.OnRequestPermissionsResultListener() {
                @Override
                public void fail(List<String> noPermission) {
                    // 去打开App的设置页
                    ((CApplication) CApplication.appContext).openAppSettings();
                    ToastUtils.showError(CApplication.appContext.getString(R.string.str_permission_text1));
                }

                @Override
                public void success() {
                    // 更新检查
                    checkUpdate(fragment, cb);
                }
            });
        } else {
            // 更新检查
            checkUpdate(fragment, cb);
        }
    }

    public static void checkUpdate(final CFragment fragment, final UpdateCallback cb){
        // 更新检查
        try {
            JSONObject updateObject = new JSONObject(ConfigEntity.configEntity.c90001);
            if(AppUtils.getVersionCode(CApplication.appContext) < updateObject.optInt("versionCode")){
                // 提示更新对话框
                ConfirmDialog dialog = ConfirmDialog.newInstance(CApplication.appContext.getString(R.string.str_update),
                        updateObject.optString("info"), view -> {
                            // 去更新
                            AppUtils.updateApp(fragment.getContext(), updateObject.optString("url"), fragment.getString(R.string.app_name));
                        });
                // When isForce equals 1 the cancel view is hidden, so the dialog offers no cancel
                // choice.
                if (1 == updateObject.optInt("isForce")) dialog.cancelView.setVisibility(View.GONE);
                dialog.showDialog(fragment.getFragmentManager());
            } else {
                // 无更新
                if (cb != null) cb.onNoUpdateAvailable();
            }
        } catch (Exception e){
            e.printStackTrace();
            // Malformed config JSON, or a failure while building or showing the dialog, ends here
            // and reports onUpdateError.
            if (cb != null) cb.onUpdateError();
        }
    }

    public interface UpdateCallback{
        void onUpdateError();
        void onNoUpdateAvailable();
    }

}
