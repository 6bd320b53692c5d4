// Stand-in for ShareSDK's Platform (not served; needs the social apps and their clouds): showUser signs in at once as
// the user set by the system properties sharesdk.user.id / .name / .icon, else the strings sharesdk_user_id / _name / _icon.
package cn.sharesdk.framework;

import android.content.Context;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.util.HashMap;

public class Platform {
    /** ShareSDK's action code for reading the user's profile. */
    private static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** There is no platform app here, so single sign-on and web sign-in are the same. */
    public void SSOSetting(boolean disabled) {
    }

    public boolean isAuthValid() {
        return !TextUtils.isEmpty(db.getUserId());
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in as the configured user and hands its profile to the listener; without a user id it reports an error. */
    public void showUser(String account) {
        String id = setting("id");
        if (TextUtils.isEmpty(id)) {
            if (listener != null) listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no sign-in user is set"));
            return;
        }
        db.set(id, setting("name"), setting("icon"));
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("id", id);
        profile.put("nickname", db.getUserName());
        profile.put("icon", db.getUserIcon());
        if (listener != null) listener.onComplete(this, ACTION_USER_INFOR, profile);
    }

    private static String setting(String key) {
        String value = System.getProperty("sharesdk.user." + key);
        if (value != null) return value;
        Context context = MobSDK.getContext();
        if (context == null) return "";
        int id = context.getResources().getIdentifier("sharesdk_user_" + key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
