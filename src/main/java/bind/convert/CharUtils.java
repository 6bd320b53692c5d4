/*
 * Character and string helpers: split a char into its high and low bytes, test whether the high
 * byte is zero, and detect null or whitespace-only strings.
 */
package bind.convert;

public class CharUtils {

    /**
     * 将字符转为2字节数组
     */
    public static byte[] toBytes(char ch) {

        byte high = (byte) ((ch & 0xFF00) >> 8);
        byte low = (byte) (ch & 0x00FF);

        return new byte[]{high, low};
    }

    /**
     * 判断char类型的高8位是否为0
     */
    public static boolean isHighByteZero(char ch) {
        byte high = toBytes(ch)[0];
        return high == 0;
    }

    /**
     * 判断字符串是否是空白字符或null
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

}
