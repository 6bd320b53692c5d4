package com.valnefen.depression.entity;

import com.valnefen.depression.entity.base.UserModel;

import data.JsonCache;

import org.json.JSONObject;

/**
 * The logged-in user. Its object lives in JsonCache under the login id (the login answer's
 * data[0], pk "consumerid"); the anonymous identity is its "private_user" object.
 */
public class UserEntity extends UserModel {
    private static String loginUserID = "";

    private final JSONObject user;

    private UserEntity(JSONObject user) {
        this.user = user;
        this.avatar = user.optString("avatar");
    }

    public static String getLoginUserID() {
        return loginUserID;
    }

    public static void setLoginUserID(String id) {
        loginUserID = id == null ? "" : id;
    }

    /**
     * The cached user object; an empty object when nobody is logged in.
     */
    public static JSONObject getLoginUser() {
        JSONObject user = loginUserID.isEmpty() ? null : JsonCache.instance.getObject(null, loginUserID);
        return user == null ? new JSONObject() : user;
    }

    public static UserEntity getLoginUserEntity() {
        return new UserEntity(getLoginUser());
    }

    public String getConsumerId() {
        return user.optString("consumerid");
    }

    public String getName() {
        return user.optString("name");
    }

    public String getTim_identifier() {
        return user.optString("tim_identifier");
    }

    public JSONObject getAnonymousJson() {
        JSONObject anonymous = JsonCache.instance.getByPath(null, user, "private_user");
        return anonymous == null ? new JSONObject() : anonymous;
    }

    public String getAnonymousNick() {
        return getAnonymousJson().optString("nickname");
    }

    public String getAnonymousImage() {
        return getAnonymousJson().optString("image");
    }
}
