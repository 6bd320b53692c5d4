/*
 * Keeps the default window gravity and applies only the CentreDialog animations after
 * BaseDialogFgm.onStart's sizing.
 */
package base;

import android.view.Window;

import androidx.annotation.NonNull;

import com.belmero.clibrary.R;

public abstract class BaseCenterDialogFgm extends BaseDialogFgm {
    @Override
    public void configureWindow(@NonNull Window window) {
        window.setWindowAnimations(R.style.CentreDialog);
    }
}
