// Stand-in for the Tencent IM SDK's TIMUserProfile: a user's nickname and avatar in the in-process IM.
package com.tencent.imsdk;

public class TIMUserProfile {
    String nickName = "";
    String faceUrl = "";

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
