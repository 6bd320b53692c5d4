/*
 * Static helpers that build common dialogs: a three-level area picker fed from a bundled JSON
 * asset, and a confirmation dialog that runs a task on confirm.
 */
package com.belmero.baselibrary.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belmero.baselibrary.entity.AreaEntity;

import java.util.List;

import obj.CApplication;

import utils.Logger;
import utils.ReflectJsonMapper;
import utils.ResourceUtils;

public class DialogUtils {
    public static PickerDialog createAreaPicker(FragmentActivity context) {
        // The areas come from assets/area.json and are parsed into nested AreaEntity trees, whose
        // children give the picker its deeper levels.
        String jsonData = ResourceUtils.readAssetAsString(CApplication.appContext, "area.json");
        List<AreaEntity> areas = ReflectJsonMapper.parseListFromString(jsonData, AreaEntity.class);
        PickerDialog.Builder builder = PickerDialog.builder(context, areas);
        builder.setLevelCount(3);
        return builder.build();
    }
    public static void showConfirmWithTask(FragmentActivity context, String message, Runnable task){
        ConfirmDialog2 dia=new ConfirmDialog2(context);
        dia.messageText.setText(message);
        dia.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() is called directly, so the popup closes without ConfirmDialog2's exit
                // animation, and it closes before the task starts.
                dia.dismiss();
                try {
                    task.run();
                } catch (Exception e) {
                    // Any exception from the task is logged and not rethrown, including the
                    // NullPointerException a null task would raise.
                    Logger.logThrowable(DialogUtils.class, e);
                }
            }
        });
        dia.showWithAnimation();
    }
}
