/*
 * Hashes a string's bytes in the platform default charset with MD5 and returns 32 lowercase hex
 * characters, or null if the digest cannot be created.
 */
package utils;

import java.security.MessageDigest;

public class Md5Util {
	public static String md5(final String s) {
		byte[] bytes = s.getBytes();
		final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		try {
			MessageDigest messageDigestions = MessageDigest.getInstance("MD5");
			messageDigestions.update(bytes);
			bytes = messageDigestions.digest();
			int j = 0;
			final char str[] = new char[16 * 2];
			for (int i = 0; i < 16; i++) {
				byte byte0 = bytes[i];
				// The mask drops the sign-extension bits of a negative byte: 0xA3 becomes int
				// 0xFFFFFFA3, which shifts to 0x0FFFFFFA and masks to 0xA, giving "a" then "3".
				str[j++] = hexDigits[byte0 >>> 4 & 0xf];
				str[j++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
