/*
 * Shows short or long success, error and warning toasts through BaseToast and plain messages
 * through the system Toast. Both paths first try to show directly on the calling thread. If that
 * throws, as it can off a thread with a Looper, they post the same toast to the main looper
 * instead.
 */
package utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import base.BaseToast;

import obj.CApplication;

public class ToastUtils {

    /**
     * Only this variant uses LENGTH_LONG; the other typed toasts are short.
     */
    public static void showLongSuccess(String text) {
        showToast(text, Toast.LENGTH_LONG, BaseToast.Type.Success);
    }

    public static void showError(String text) {
        showToast(text, Toast.LENGTH_SHORT, BaseToast.Type.Error);
    }

    public static void showSuccess(String text) {
        showToast(text, Toast.LENGTH_SHORT, BaseToast.Type.Success);
    }

    public static void showWarning(String text) {
        showToast(text, Toast.LENGTH_SHORT, BaseToast.Type.Warning);
    }

    public static void showMessage(String text) {
        showSystemToast(text);
    }

    public static void showSystemToast(String text) {
        try {
            Toast.makeText(CApplication.appContext, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Fallback for callers without a usable Looper: rebuilds and shows the toast on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(CApplication.appContext, text, Toast.LENGTH_SHORT).show());
        }
    }

    private static void showToast(String text, int duration, BaseToast.Type type) {
        try {
            BaseToast.makeToast(text, duration, type).show();
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() ->
                    BaseToast.makeToast(text, duration, type).show());
        }
    }
}
