package com.valnefen.depression.config;

import android.text.TextUtils;

import utils.AesCipher;
import utils.PreferenceUtils;

/**
 * Preferences kept AES-encrypted (utils.AesCipher) under the app's own 16-byte key, which
 * AesCipher also uses as the IV.
 */
public class SecurePreferences {
    public static final SecurePreferences instance = new SecurePreferences();

    private static final String KEY = "depression.login";

    public void putEncrypted(String key, String value) {
        PreferenceUtils.putString2(key, TextUtils.isEmpty(value) ? "" : AesCipher.aesEncrypt(KEY, value));
    }

    /** The stored value, or "" when nothing is stored. */
    public String getDecrypted(String key) {
        String stored = PreferenceUtils.getString2(key);
        return TextUtils.isEmpty(stored) ? "" : AesCipher.aesDecrypt(KEY, stored);
    }
}
