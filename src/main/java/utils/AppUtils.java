/*
 * Static helpers around the Android platform: dialing, reading package, version, locale, screen
 * and manifest data, checking network, Wi-Fi, notification and debug state, and opening settings
 * or activities. Some calls use the caller's Context and others use CApplication.appContext, which
 * must be set before those run. Self-update goes through updateApp, which shows a progress dialog
 * on the caller's thread. A worker thread then calls downloadApk to stream the file while moving
 * that dialog's bar, and installApk to hand the saved file to the package installer.
 */
package utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import obj.CApplication;

public final class AppUtils {

    /**
     * Opens the dialer with the number filled in rather than placing the call, so no call
     * permission is involved; a null or empty number does nothing.
     */
    public static void callPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK is needed because the application context used to start the activity is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CApplication.appContext.startActivity(intent);
    }

    /**
     * The dialog can't be cancelled, so it stays up until the worker thread dismisses it on both
     * the success and the failure path; any IOException from the download lands in the catch and
     * only gets logged.
     */
    public static void updateApp(Context context, final String url, final String name) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载安装包，请稍后");
        dialog.setTitle("版本升级");
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = downloadApk(url, name, dialog);
                    // If downloadApk returned null because the folder couldn't be made, installApk
                    // returns at once and the dialog is simply closed.
                    installApk(context, file);
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Streams the URL into the app's external downloads folder as name plus ".apk", so name
     * "app-2" gives ".../app-2.apk", and returns that file, or null when the folder can't be
     * created.
     */
    private static File downloadApk(String path, String name, ProgressDialog dialog) throws IOException {
        URL url = new URL(path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connect timeout is 5 * 1000 = 5000 ms; no read timeout is set.
        connection.setConnectTimeout(5 * 1000);
        int len = connection.getContentLength();
        // The progress bar counts bytes, so its max is the server's reported body length.
        dialog.setMax(len);
        InputStream is = connection.getInputStream();
        String savePath = CApplication.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + name + ".apk";
        File file = new File(savePath);
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            ToastUtils.showError("下载失败");
            return null;
        }
        FileOutputStream fileOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bufferedInputStream = new BufferedInputStream(is);
            int downloadSize = 0;
            byte[] buff = new byte[1024];
            int currentLen;
            // Reads up to 1024 bytes per pass and writes only the count actually read; the running
            // total drives the bar, so with a 4096-byte body the bar shows 1024, 2048, 3072 and
            // then 4096.
            while ((currentLen = bufferedInputStream.read(buff)) != -1) {
                fileOutputStream.write(buff, 0, currentLen);
                downloadSize += currentLen;
                dialog.setProgress(downloadSize);
            }
            fileOutputStream.close();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException ignored) {
                }
            }
            try {
                is.close();
            } catch (IOException ignored) {
            }
            connection.disconnect();
        }
        return file;
    }

    /**
     * Returns the label shown for this package, cast to String.
     */
    public static String getAppName(Context context) {
        PackageManager pm = null;
        ApplicationInfo info = null;
        try {
            pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
        }
        return (String) pm.getApplicationLabel(info);
    }

    /**
     * Returns the region part of the configuration's primary locale, e.g. "CN" for zh_CN, or an
     * empty string when the locale has no region.
     */
    public static String getCountryCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    /**
     * The result lines up index by index with the input, each entry being
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; an empty array gives an empty
     * result.
     */
    public static int[] checkPermissions(Context context, String[] permissions) {
        int[] result = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            result[i] = context.checkCallingOrSelfPermission(permissions[i]);
        }
        return result;
    }

    /**
     * Any failure is turned into null, which getVersionCode and getVersionName map to -1 and "".
     */
    public static PackageInfo getPackageInfo2(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static Point getScreenSize(Context c) {
        WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        // getRealSize gives the full display in pixels, including areas taken by system bars.
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        return screenSize;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo2(context);
        if (info != null) {
            return info.versionCode;
        }
        return -1;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo2(context);
        if (info != null) {
            return info.versionName;
        }
        return "";
    }

    /**
     * A content Uri from FileUtil.getUriForFile plus the read grant lets the installer open a file
     * in app-private storage.
     */
    private static void installApk(final Context context, File file) {
        if (file == null) {
            return;
        }
        Uri apkUri = FileUtil.getUriForFile(context, file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True only when an active network exists and reports both isConnected and state CONNECTED;
     * any exception counts as offline.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    return ni.isConnected() && ni.getState() == NetworkInfo.State.CONNECTED;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(CApplication.appContext).areNotificationsEnabled();
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit in the app's flags; a null context or any exception gives
     * false.
     */
    public static boolean isDebuggable() {
        try {
            Context context = CApplication.appContext;
            if (context != null) {
                return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Exact, case-sensitive match of Build.MODEL against two hard-coded model strings.
     */
    public static boolean isBlacklistedModel() {
        String deviceModel = Build.MODEL;
        switch (deviceModel) {
            case "vivo V3MaxA":
            case "Redmi 4A":
                return true;
        }
        return false;
    }


    /**
     * Reports only whether the Wi-Fi radio is switched on, not whether it is connected.
     */
    public static boolean isWifiEnabled2(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * 跳转到权限设置界面
     */
    public static void openAppSettings(Activity context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<name>" Uri so settings opens this app's own details page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * Reads an int from the manifest's meta-data; the Bundle returns def when the key is absent,
     * and def is also returned if the package lookup fails.
     */
    public static int getMetaInt(String key, int def) {
        try {
            PackageManager packageManager = CApplication.appContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(CApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getInt(key, def);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }

    public static void startActivityByClass(Class activity) {
        Intent intent = new Intent(CApplication.appContext, activity);
        // CLEAR_TASK with NEW_TASK wipes the app's existing task, so the started activity becomes
        // its only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CApplication.appContext.startActivity(intent);
    }
}
