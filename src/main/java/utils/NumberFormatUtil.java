/*
 * Formats doubles with DecimalFormat patterns; the default keeps one integer digit and up to two
 * decimals, so 3.14159 gives "3.14" and 5.0 gives "5".
 */
package utils;

import java.text.DecimalFormat;

public class NumberFormatUtil {
	public static String formatDecimal(double number) {
		return formatDecimalWith(number, "#0.##");
	}

	public static String formatDecimalWith(double number, String formatString) {
		DecimalFormat df = new DecimalFormat(formatString);
		return df.format(number);
	}

}
