/*
 * Builds centered toasts from a custom layout holding a message and an icon chosen by Type. It
 * uses the application context, so no activity is needed to show one.
 */
package base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmero.clibrary.R;

import obj.CApplication;

import utils.ViewUtil;

public class BaseToast extends Toast {
    public BaseToast(Context context) {
        super(context);
    }

    public static BaseToast makeToast(String message, int duration, Type type) {
        BaseToast toast = new BaseToast(CApplication.appContext);
        toast.setDuration(duration);
        View rootView= ViewUtil.inflate(R.layout.lyo_toast,null);
        TextView tv_msg = rootView.findViewById(R.id.tv_msg);
        ImageView iv_toast = rootView.findViewById(R.id.iv_toast);
        // Each of the three Type values sets its own drawable, and the switch has no default
        // branch.
        switch (type) {
            case Error:
                iv_toast.setImageResource(R.drawable.toast_error);
                break;
            case Success:
                iv_toast.setImageResource(R.drawable.toast_success);
                break;
            case Warning:
                iv_toast.setImageResource(R.drawable.toast_warning);
                break;
        }
        tv_msg.setText(message);
        // Zero is MeasureSpec.UNSPECIFIED with size 0 on both axes, so the view is measured at its
        // natural size before it is handed to the toast.
        rootView.measure(0,0);
        toast.setView(rootView);
        toast.setGravity(Gravity.CENTER,0,0);
        return toast;
    }

    public enum Type {
        Success, Warning, Error
    }
}
