package com.valnefen.depression;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import app.request.BatchRequest;
import app.request.SimpleCallback;

import bind.maker.ExecuteMaker;

import com.baidu.mobstat.StatService;
import com.mob.MobSDK;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.belmero.baselibrary.entity.ConfigEntity;
import com.belmero.baselibrary.theme.AppColors;
import com.valnefen.depression.activity.LoginActivity;
import com.valnefen.depression.config.AppUrls;
import com.valnefen.depression.config.SecurePreferences;
import com.valnefen.depression.entity.FieldInterceptor;
import com.valnefen.depression.entity.UserEntity;

import data.JsonCache;

import helper.ExceptionReporter;

import app.host.ConnectionConfigurator;

import java.io.File;
import java.net.URLConnection;

import bind.convert.DateUtils;

import net.NetResponse;

import org.json.JSONObject;

import obj.CApplication;

import utils.AppUtils;
import utils.Logger;
import utils.PreferenceUtils;
import utils.ResourceUtils;

public class YApp extends CApplication {
    /**
     * When no user id is set, the request key is cleared too, so later requests carry no token.
     */
    public static boolean isLoggedIn() {
        boolean isLogged = !TextUtils.isEmpty(UserEntity.getLoginUserID());
        if (!isLogged) {
            BatchRequest.setKey("");
        }
        return isLogged;
    }

    public static void initConfig() {
        ConfigEntity.loadConfig();
    }

    /**
     * An empty id falls back to the stored encrypted id. The login is set only when the cache
     * restore for that id succeeds. On success the id, the stored id and the request token are all
     * set from the restored user, and the user is logged in to the IM.
     */
    public static boolean restoreLogin(String useId) {
        if (TextUtils.isEmpty(useId))
            useId = SecurePreferences.instance.getDecrypted("loginid");
        boolean success = !TextUtils.isEmpty(useId) && JsonCache.instance.restore(CApplication.appContext, useId);//恢复账号
        if (success) {
            UserEntity.setLoginUserID(useId);//保存用户id
            SecurePreferences.instance.putEncrypted("loginid", useId);//加密id
            BatchRequest.setKey(UserEntity.getLoginUser().optString("token"));//会话权杖
            loginIM();
        }
        return success;
    }

    /**
     * The chat screens need the user logged in to the IM too, under their tim_identifier.
     */
    private static void loginIM() {
        JSONObject user = UserEntity.getLoginUser();
        TIMManager.getInstance().login(user.optString("tim_identifier"), user.optString("user_sig"), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Logger.logMessages("IM login failed", code + " " + desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    public static void fetchConsumer() {
        ExecuteMaker maker = new ExecuteMaker();
        // On success the login is restored again for the current user id.
        maker.setPostName("api_consumer_get");
        maker.putParam("consumerid", UserEntity.getLoginUserID());
        maker.setListener(new SimpleCallback() {

            @Override
            public void onSuccess(NetResponse response) {
                super.onSuccess(response);
                restoreLogin(UserEntity.getLoginUserID());
            }
        });
        maker.execute();
    }

    public static boolean hasUserData() {
        // Returns the result of saving the cache for the current user id.
        return JsonCache.instance.saveById(UserEntity.getLoginUserID());
    }

    /**
     * Stores the cached login user after a request changed it, so the next start restores it.
     */
    public static boolean updateLoginUser() {
        return hasUserData();
    }

    /**
     * Stores the changed login user and applies it again (id, stored id, request token).
     */
    public static boolean refreshLoginUser() {
        return hasUserData() && restoreLogin(UserEntity.getLoginUserID());
    }

    public void logout() {
        isEnabled();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here so that secondary dex classes are loadable before onCreate runs.
        MultiDex.install(this);
    }

    private Thread.UncaughtExceptionHandler previousUncaughtExceptionHandler;

    /**
     * Release builds report the crash. Debug builds append the thread name, message and time to a
     * file on external storage. Any error while doing this is caught so the handler itself does
     * not throw. The crash then goes on to the handler that was installed before.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
            try {
                if (CApplication.getDebugMode() == DebugMode.Release) {
                    ExceptionReporter.report(paramThrowable);
                }
                paramThrowable.printStackTrace();
                if (CApplication.getDebugMode() == DebugMode.Debug) {
                    File crashFile = new File(Environment.getExternalStorageDirectory(), "depression/exciept.txt");
                    Logger.appendToFile(paramThread.getName() + "|" + paramThrowable.getMessage() + DateUtils.nowDateTime(), crashFile.getAbsolutePath());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (previousUncaughtExceptionHandler != null) {
                previousUncaughtExceptionHandler.uncaughtException(paramThread, paramThrowable);
            }
        }
    };

    /**
     * Logs out. Nothing changes when the persisted user data cannot be deleted. Otherwise the id,
     * the token and the stored id are cleared before the login screen opens.
     */
    @Override
    public boolean isEnabled() {
        if (!JsonCache.instance.deletePersisted(UserEntity.getLoginUserID()))
            return false;
        UserEntity.setLoginUserID("");
        BatchRequest.setKey("");
        SecurePreferences.instance.putEncrypted("loginid", "");//加密id
        AppUtils.startActivityByClass(LoginActivity.class);
        return true;
    }

    @Override
    public void onLog(String message) {
        ConfigEntity.setConfigEntity(message);
        // Replaces the headers set in onCreate. This set has no "mode" header.
        BatchRequest.setHeaders(new ConnectionConfigurator() {
            @Override
            public void configure(URLConnection connection) {
                connection.setRequestProperty("rid", UserEntity.getLoginUserID());
                connection.setRequestProperty("source", "1");//app来源
                connection.setRequestProperty("configTime", ConfigEntity.configEntity.c90000);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Set first so the crash handler installed below sees the right mode.
            CApplication.setDebugMode(AppUtils.isDebuggable() ? CApplication.DebugMode.Debug : CApplication.DebugMode.Release);
            DateUtils.dateTimePattern = "yyyy-MM-dd HH:mm:ss";
            AppColors.themeColor = ResourceUtils.getColorFromContext(this, R.color.app_theme);
            previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
            CApplication.databaseName = "depression";
            BatchRequest.baseUrl = AppUrls.commonUrl;
            CApplication.objectClassName = FieldInterceptor.class.getName();
            // Headers are read for each connection, so they follow the current user and config
            // time.
            BatchRequest.setHeaders(new ConnectionConfigurator() {
                @Override
                public void configure(URLConnection connection) {
                    connection.setRequestProperty("rid", UserEntity.getLoginUserID());
                    connection.setRequestProperty("source", "1");//app来源
                    connection.setRequestProperty("mode", "develop");
                    connection.setRequestProperty("configTime", ConfigEntity.configEntity.c90000);
                }
            });
            MobSDK.init(CApplication.appContext, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
            PreferenceUtils.setPrefixName("depression");
            StatService.autoTrace(CApplication.appContext);//监测页面加载

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public enum BuildMode {
        internalTest,
        outerTest,
        outerRelease
    }
}
