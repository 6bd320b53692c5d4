/*
 * Seals string preferences with AES-GCM. encrypt draws a 12-byte IV, encrypts the UTF-8 text under
 * the install key and stores Base64 of the IV followed by the ciphertext and its 128-bit tag;
 * getDecrypted splits the same layout back. secretKey creates the key on first use and reuses the
 * stored one afterwards, so values stay readable only while that key entry is kept.
 */
package com.valnefen.depression.config;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import utils.PreferenceUtils;

/**
 * Preferences kept AES/GCM-encrypted under a random key made once for this install and kept in the
 * app's private preferences; each value has its own random IV, stored in front of it.
 */
public class SecurePreferences {
    public static final SecurePreferences instance = new SecurePreferences();

    private static final String KEY = "securepreferences_key";

    public void putEncrypted(String key, String value) {
        // A null or empty value is stored as "", which getDecrypted reads back as "".
        PreferenceUtils.putString2(key, TextUtils.isEmpty(value) ? "" : encrypt(value));
    }

    /** The stored value, or "" when nothing readable is stored. */
    public String getDecrypted(String key) {
        String stored = PreferenceUtils.getString2(key);
        if (TextUtils.isEmpty(stored))
            return "";
        try {
            byte[] sealed = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV, and the tag length must match the 128 bits used when
            // sealing.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, sealed, 0, 12));
            return new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A different key, a changed value (GCM's tag check fails) or text that is not Base64
            // all give "" instead of an exception.
            return "";
        }
    }

    private static String encrypt(String value) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] sealed = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, sealed, iv.length, encrypted.length);
            return Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked cipher failures surface as an unchecked exception, so putEncrypted declares
            // none.
            throw new RuntimeException(e);
        }
    }

    private static SecretKeySpec secretKey() {
        String stored = PreferenceUtils.getString2(KEY);
        if (TextUtils.isEmpty(stored)) {
            // A 16-byte key gives AES-128.
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            PreferenceUtils.putString2(KEY, stored);
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
