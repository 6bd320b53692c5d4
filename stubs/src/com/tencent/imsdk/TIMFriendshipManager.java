// Stand-in for the Tencent IM SDK's TIMFriendshipManager (the SDK needs Tencent's cloud): profiles and black lists
// of the in-process IM.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private static final int ERR_NOT_LOGGED_IN = 6014;
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private final Map<String, Set<String>> blackLists = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** Sets the logged-in user's "Tag_Profile_IM_Nick" and "Tag_Profile_IM_Image"; other keys are not kept. */
    public void modifySelfProfile(HashMap<String, Object> profileMap, TIMCallBack callback) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (this) {
            TIMUserProfile profile = profile(self);
            if (profileMap.containsKey("Tag_Profile_IM_Nick")) profile.nickName = text(profileMap.get("Tag_Profile_IM_Nick"));
            if (profileMap.containsKey("Tag_Profile_IM_Image")) profile.faceUrl = text(profileMap.get("Tag_Profile_IM_Image"));
        }
        callback.onSuccess();
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callback) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMUserProfile profile;
        synchronized (this) {
            profile = profile(self);
        }
        callback.onSuccess(profile);
    }

    /** The profiles in the order asked for; a user who never set one has an empty nickname and avatar. */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callback) {
        List<TIMUserProfile> result = new ArrayList<>();
        synchronized (this) {
            // forceUpdate is ignored, and each profile comes from this process's map, whereas the
            // Tencent SDK asks its server for profiles when forceUpdate is true.
            for (String id : identifiers) {
                if (id == null || id.isEmpty()) {
                    callback.onError(6017, "empty identifier");
                    return;
                }
                result.add(profile(id));
            }
        }
        // The callback runs on the caller's thread before this method returns, whereas the Tencent
        // SDK answers asynchronously once its server replies.
        callback.onSuccess(result);
    }

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMFriendResult> result = new ArrayList<>();
        synchronized (this) {
            Set<String> list = blackLists.get(self);
            if (list == null) blackLists.put(self, list = new HashSet<>());
            for (String id : identifiers) {
                list.add(id);
                result.add(new TIMFriendResult());
            }
        }
        callback.onSuccess(result);
    }

    synchronized boolean isBlackListed(String owner, String identifier) {
        Set<String> list = blackLists.get(owner);
        return list != null && list.contains(identifier);
    }

    private TIMUserProfile profile(String identifier) {
        TIMUserProfile profile = profiles.get(identifier);
        if (profile == null) profiles.put(identifier, profile = new TIMUserProfile());
        return profile;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
