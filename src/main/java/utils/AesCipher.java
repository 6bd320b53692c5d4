/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the key's bytes as
 * both the secret key and the IV, with Base64 text for the ciphertext. Decryption returns its
 * input unchanged on any failure, while encryption rethrows the failure as an unchecked exception.
 */
package utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	public static String aesDecrypt(String key, String encrypt) {
		try {
			byte[] encrypted = Base64.decode(encrypt, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] keyBytes = key.getBytes();
			// AES accepts only 16, 24 or 32 key bytes, and the CBC IV must be exactly 16, so any
			// other key length throws here and ends in the catch.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(
					keyBytes));
			byte[] decrypted = cipher.doFinal(encrypted);
			return new String(decrypted).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so a caller gets the Base64 input back and cannot tell
		// it from a real plaintext.
		return encrypt;
	}

	public static String aesEncrypt(String key, String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] keyBytes = key.getBytes();
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
			byte[] result = cipher.doFinal(data.getBytes());
			return Base64.encodeToString(result, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
