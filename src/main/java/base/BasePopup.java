/*
 * Popup built as a view added straight onto the activity window's decor view rather than as a
 * separate window. show attaches the view and, in a BaseActivity, registers one back-press
 * interceptor; dismiss removes the view later through a posted task and pops that interceptor.
 * Background clicks and back presses both lead to onDismiss, which is empty here, so a subclass
 * decides how closing runs.
 */
package base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belmero.clibrary.R;

import utils.ViewUtil;

public abstract class BasePopup {
    public View contentView;
    public View popupView;
    protected Activity activity;
    protected ViewGroup container;
    /**
     * When false, background clicks are ignored and back presses are consumed without calling
     * onDismiss.
     */
    private boolean dismissEnabled = true;
    /**
     * Stops repeated show calls from registering more than one interceptor; dismiss resets it.
     */
    private boolean interceptorAdded;

    protected BasePopup(Activity activity, int layoutId) {
        this.popupView = View.inflate(activity, layoutId, null);
        this.contentView = popupView.findViewById(R.id.lyo_dialog_content);
        // backgroundClickListener is a field initializer, which runs before this constructor body,
        // so it is already set here.
        popupView.setOnClickListener(backgroundClickListener);
        this.activity = activity;
        // The bottom padding keeps the popup content above the navigation bar.
        if (ViewUtil.hasNavigationBar()) {
            popupView.setPadding(0, 0, 0, ViewUtil.getNavigationBarHeight());
        }
    }

    protected View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDismiss();
        }
    };

    public void disableBackgroundClick() {
        this.dismissEnabled = false;
        popupView.setOnClickListener(null);
    }

    public final View findViewById2(int resId) {
        return popupView.findViewById(resId);
    }

    public void onDismiss() {
    }

    /**
     * Shows the popup with its entrance; popups with an entrance animation override this.
     */
    public void showDialog() {
        show();
    }

    /**
     * Closes the popup through onDismiss, so a subclass's exit animation plays first.
     */
    public void dismissDialog() {
        onDismiss();
    }

    public void show() {
        if (container == null) {
            container = (ViewGroup) activity.getWindow().getDecorView();
        }
        // Removing first lets show be called again on a visible popup without the exception that
        // adding a view that already has a parent raises.
        container.removeView(popupView);
        container.addView(popupView);
        if (activity instanceof BaseActivity && !interceptorAdded) {
            interceptorAdded = true;
            ((BaseActivity) activity).addBackPressInterceptor(new BaseActivity.BackPressInterceptor() {
                @Override
                public boolean handleBackPress() {
                    // Returning false consumes the press in both branches, so the activity never
                    // handles back while this interceptor is registered.
                    if (!dismissEnabled) {
                        return false;
                    }
                    onDismiss();
                    return false;
                }
            });
        }
    }

    public void dismiss() {
        try {
            // Posted, so the removal runs later on the container's thread instead of inside the
            // current callback; if show never ran, container is null and the exception is caught
            // below.
            container.post(new Runnable() {
                @Override
                public void run() {
                    container.removeView(popupView);
                }
            });
            if (activity instanceof BaseActivity && interceptorAdded) {
                interceptorAdded = false;
                ((BaseActivity) activity).addBackPressInterceptor(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
