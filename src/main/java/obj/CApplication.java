/*
 * Base Application that, in onCreate, publishes itself through the static appContext and instance
 * fields, then sets up display scaling, the LitePal database and the X5 web engine. Any failure in
 * that setup is printed rather than stopping startup. Static helpers give the rest of the app
 * three lazily built executors and a process-wide debug mode that defaults to Release. The
 * executor helpers are synchronized on the class, so concurrent first calls still create just one
 * pool each.
 */
package obj;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.smtt.sdk.QbSdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import display.DisplayScale;

import org.litepal.LitePal;

public abstract class CApplication extends Application {
	public static String databaseName = "clibrary.db";
	public static String objectClassName = Object.class.getName();

	public static enum DebugMode {
		Release, Test, Debug
	}

	public static Context appContext;
	public static CApplication instance;
	private static ExecutorService fixedThreadPool = null;
	private static ExecutorService singleThreadPool = null;

	private static ScheduledExecutorService scheduledPool = null;
	private static DebugMode debugMode = DebugMode.Release;

	/**
	 * Up to 20 tasks run at once; further submissions wait in the pool's queue. The pool is
	 * created on first use and is not shut down here.
	 */
	public static synchronized void runOnFixedPool(Runnable runnable) {
		if (fixedThreadPool == null) {
			fixedThreadPool = Executors.newFixedThreadPool(20);
		}
		fixedThreadPool.submit(runnable);
	}

	/**
	 * Tasks run one at a time in submission order, for work that must not overlap.
	 */
	public static synchronized void runOnSinglePool(Runnable runnable) {
		if (singleThreadPool == null) {
			singleThreadPool = Executors.newSingleThreadExecutor();
		}
		singleThreadPool.submit(runnable);
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * Called when the server ends the session (states 100 and 300); the logout is the app's
	 * isEnabled().
	 */
	public void onShutdown() {
		isEnabled();
	}

	public void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
		// context rather than from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The package: URI selects this app's own details page.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	public void onLog(String log) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any initialisation so that initCore and anything else reading appContext
		// already sees a value.
		appContext = this;
		instance = this;
		try {
			initCore();
			LitePal.initialize(this);
			QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
				@Override
				public void onViewInitFinished(boolean arg0) {
					// x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
					String log = "" + arg0;
				}

				@Override
				public void onCoreInitFinished() {
				}
			};
			// x5内核初始化接口
			QbSdk.initX5Environment(getApplicationContext(), cb);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static DebugMode getDebugMode() {
		return debugMode;
	}

	private void initCore() {
		try {
			DisplayScale.init(appContext);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static boolean isDebug() {
		return debugMode == DebugMode.Debug;
	}

	public static boolean isTestMode() {
		return debugMode == DebugMode.Test;
	}

	public static boolean isRelease() {
		return debugMode == DebugMode.Release;
	}

	/**
	 * Runs after `seconds`, then again `seconds` after each run ends; e.g. 5 gives
	 * runs 5 s apart. All callers share 3 threads.
	 */
	public static synchronized void scheduleWithDelay(Runnable runnable, int seconds) {
		if (scheduledPool == null) {
			scheduledPool = Executors.newScheduledThreadPool(3);
		}
		scheduledPool.scheduleWithFixedDelay(runnable, seconds, seconds, TimeUnit.SECONDS);
	}

	/**
	 * isDebug, isTestMode and isRelease compare against this value, so exactly one of them is true
	 * after each call unless mode is null.
	 */
	public static void setDebugMode(DebugMode mode) {
		debugMode = mode;
	}
}
