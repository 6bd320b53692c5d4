/*
 * Integer helpers: a recursive Euclidean greatest common divisor, and float rounding through
 * BigDecimal using half-up.
 */
package bind.convert;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * 计算最大公约数
     */
    public static int gcd(int n, int m) {
        if (n < m) {
            int t = m;
            m = n;
            n = t;
        }
        if (m == 0) {
            return n;
        }
        int r = n % m;
        if (r != 0) {
            return gcd(m, r);
        }
        return m;
    }

    /**
     * 四舍五入
     */
    public static float roundFloat(float origValue, int decimalPlaces) {
        // Going through Float.toString keeps the float's short decimal text, so 2.675f rounds to
        // 2.68 at two places.
        return new BigDecimal(Float.toString(origValue))
                .setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }
}
