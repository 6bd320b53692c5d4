/*
 * Logs reported throwables through Logger. Runs the update check through EventRegister only after
 * initialize has set a static flag. The check hands EventRegister the last CFragment of the
 * activity and turns its two callback outcomes into the listener's failure or no-update calls.
 */
package helper;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belmero.baselibrary.animation.EventRegister;

import utils.Logger;

import view.CFragment;

// Stand-in for the crash-report and upgrade service: reports go to the log, and the upgrade check
// is the app's own one (EventRegister, the config's update info).
public class ExceptionReporter {
    private static boolean initialized;

    public interface CheckUpdateListener {
        void checkUpdateFailed(Exception e);

        void onNoUpdateAvailable();
    }

    public static void initialize() {
        initialized = true;
    }

    public static void report(Throwable throwable) {
        Logger.logThrowable(ExceptionReporter.class, throwable);
    }

    public static void checkUpdate(Activity activity, CheckUpdateListener listener) {
        // Before initialize is called, the listener gets the failure at once and EventRegister is
        // never called.
        if (!initialized) {
            listener.checkUpdateFailed(new IllegalStateException("ExceptionReporter not initialized"));
            return;
        }
        CFragment shown = null;
        // The activity must be a FragmentActivity or the cast throws; the last CFragment in the
        // list wins, and shown stays null when there is none.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof CFragment) shown = (CFragment) f;
        }
        EventRegister.checkUpdate(shown, new EventRegister.UpdateCallback() {
            @Override
            public void onUpdateError() {
                listener.checkUpdateFailed(new IllegalStateException("bad update info"));
            }

            @Override
            public void onNoUpdateAvailable() {
                listener.onNoUpdateAvailable();
            }
        });
    }
}
