package cn.sharesdk.framework;

/** For tests: forgets the QQ sign-in stand-in's user, as after a logout on a new device. */
public final class SignedOut {
    public static void qq() {
        ShareSDK.getPlatform(cn.sharesdk.tencent.qq.QQ.NAME).getDb().set("", "", "");
    }
}
