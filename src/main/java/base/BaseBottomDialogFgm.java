/*
 * Pins the dialog window to the bottom of the screen with the BottomDialog animations;
 * BaseDialogFgm.onStart calls this after its shared sizing and dimming.
 */
package base;

import android.view.Gravity;
import android.view.Window;

import androidx.annotation.NonNull;

import com.belmero.clibrary.R;

public abstract class BaseBottomDialogFgm extends BaseDialogFgm {
    @Override
    public void configureWindow(@NonNull Window window) {
        window.getAttributes().gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.BottomDialog);
    }
}
