/*
 * Base dialog fragment whose content view is inflated once, in the constructor, from getLayoutId
 * and then returned from every onCreateView. onStart gives each dialog a transparent, lightly
 * dimmed, full-width window and then calls configureWindow, so a subclass's window settings are
 * applied last and win.
 */
package base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.jetbrains.annotations.NotNull;

import utils.ViewUtil;

public abstract class BaseDialogFgm extends DialogFragment {
    public View rootView;
    public abstract int getLayoutId();
    /**
     * Dereferences getDialog directly, so call it only after the dialog has been created.
     */
    public void disableDismiss() {
        this.getDialog().setCanceledOnTouchOutside(false);
        this.getDialog().setCancelable(false);
    }
    /**
     * The class name becomes the fragment tag in showDialog, so each dialog subclass gets its own
     * tag.
     */
    String tag=getClass().getName();
    public abstract void configureWindow(@NotNull Window window);
    public void showDialog(FragmentManager manager) {
        show(manager, tag);
    }

    /**
     * getLayoutId runs here before the subclass's own field initializers, so an override must
     * return a constant rather than read instance fields.
     */
    public BaseDialogFgm() {
        rootView = ViewUtil.inflate(getLayoutId(),null);
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The same rootView is reused when the view is recreated, and a view that still has a
        // parent cannot be added to another, so it is detached first.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params;
        Window window;
        window = getDialog().getWindow();
        // Set the background transparent and set the dark background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        params = window.getAttributes();
        // A dim amount of 0.1 out of 1.0 gives only a light shade behind the dialog.
        params.dimAmount = 0.1f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params); //Set the highly dark effect
        configureWindow(window);
    }
}
