package helper;

import android.app.Activity;

import utils.Logger;

// Stand-in for the crash-report and upgrade service: reports go to the log, and no upgrade is
// ever offered.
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
        if (!initialized) {
            listener.checkUpdateFailed(new IllegalStateException("ExceptionReporter not initialized"));
            return;
        }
        listener.onNoUpdateAvailable();
    }
}
