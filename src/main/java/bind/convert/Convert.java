/*
 * Converts loosely typed values, typically strings or boxed numbers, into typed results. Each
 * strict toX method returns the value unchanged when it already has the target type. Otherwise it
 * turns the value into a non-blank string through toNonEmptyString and parses it, wrapping every
 * failure in a ConvertException with no message. The toXOr variants catch that exception and
 * return a caller default. Dates are parsed through DateUtils, and toDateInRange adds bound checks
 * through validateRange.
 */
package bind.convert;

import exception.ConvertException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class Convert {

    /**
     * Builds the range error from comparison flags the caller has already computed; a null bound
     * means that side is open. invalidRange marks min and max as equal, so a value outside a
     * one-point range gets the message that it must be min rather than a min~max range message.
     */
    private static void validateRange(Object min, Object max, boolean greaterThanMax, boolean lessThanMin, boolean invalidRange) {
        if (min == null && greaterThanMax) {
            throw new ConvertException(String.format("不能大于%s", max));
        }
        if (max == null && lessThanMin) {
            throw new ConvertException(String.format("不能小于%s", min));
        }
        if (greaterThanMax || lessThanMin) {
            if (!invalidRange && min != max) {
                throw new ConvertException(String.format("不在%s~%s范围", min, max));
            } else {
                throw new ConvertException(String.format("必须是%s", min));
            }
        }
    }

    /**
     * 将任意类型转为BigDecimal类型
     *
     * @param value 输入的值
     */
    public static BigDecimal toBigDecimal(Object value) {

        // The outer catch turns any failure, including a NumberFormatException from the fallback,
        // into a ConvertException without a cause.
        try {
            if (value == null) {
                throw new ConvertException();
            }
            if (value instanceof BigDecimal) {
                return (BigDecimal) value;
            }
            try {
                return new BigDecimal(toNonEmptyString(value).trim());
            } catch (NumberFormatException ne) {
                return BigDecimal.valueOf(toDouble(value));
            }
        } catch (Exception e) {
            throw new ConvertException();
        }
    }

    /**
     * 将任意类型转为Boolean类型，解析失败将返回默认值
     *
     * @param value        输入的值
     * @param defaultValue 解析失败后返回的值
     */
    public static Boolean toBooleanOr(Object value, Boolean defaultValue) {
        try {
            return toBoolean(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 将任意类型转为Boolean类型
     *
     * @param value 输入的值
     */
    public static Boolean toBoolean(Object value) {
        if (value == null) {
            throw new ConvertException();
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        // Matching uses the lowercased toString with no trimming, so "TRUE" and Integer 1 give
        // true, while " true" or 2 throw.
        String str = value.toString().toLowerCase();
        switch (str) {
            case "1":
            case "true":
                return true;
            case "0":
            case "false":
                return false;
            default:
                throw new ConvertException();
        }
    }

    /**
     * 将任意类型转为byte类型
     *
     * @param value 输入的值
     */
    public static Byte toByte(Object value) {

        try {
            if (value == null) {
                throw new ConvertException();
            }
            if (value instanceof Byte) {
                return (Byte) value;
            }
            // The string is not trimmed, so any text that is not a whole number in -128..127 ends
            // in ConvertException. Examples are "200", and Double 5.0, whose text is "5.0".
            return Byte.parseByte(toNonEmptyString(value));
        } catch (Exception e) {
            throw new ConvertException();
        }
    }


    /**
     * 将任意类型转为Date类型
     *
     * @param value 输入的值
     */
    public static Date toDate(Object value) {

        try {
            if (value == null) {
                throw new ConvertException();
            }
            if (value instanceof Date) {
                return (Date) value;
            }

            String str = toNonEmptyString(value);

            // Strings shorter than 11 characters are read as a date only, such as a 10-character
            // yyyy-MM-dd value; longer ones must carry a time. parseWithPattern reports failure
            // with null rather than throwing.
            String pattern = str.length() < 11 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
            Date date = DateUtils.parseWithPattern(pattern, str);
            if (date == null) {
                throw new ConvertException();
            }
            return date;
        } catch (Exception e) {
            throw new ConvertException();
        }

    }

    /**
     * 将任意类型安全转为Date类型，并验证数据范围合法性
     */
    public static Date toDateInRange(Object value, Date min, Date max) {
        // At least one bound is required; with both null the call fails before parsing.
        if (min == null && max == null) {
            throw new ConvertException();
        }

        Date date = toDate(value);

        // after and before are strict, so a date equal to a bound passes, and a missing bound
        // contributes false.
        validateRange(min, max,
                max == null ? false : date.after(max),
                min == null ? false : date.before(min),
                min != null && max != null && min.compareTo(max) == 0);

        return date;
    }

    /**
     * 将任意类型转为Double类型，解析失败将返回默认值
     *
     * @param value        输入的值
     * @param defaultValue 解析失败后返回的值
     */
    public static Double toDoubleOr(Object value, Double defaultValue) {
        try {
            return toDouble(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 将任意类型转为Double类型
     *
     * @param value 输入的值
     */
    public static Double toDouble(Object value) {

        try {
            if (value == null) {
                throw new ConvertException();
            }
            if (value instanceof Double) {
                return (Double) value;
            }
            // Unlike the integer parsers, Double.parseDouble tolerates surrounding whitespace and
            // accepts forms such as "1e3".
            return Double.parseDouble(toNonEmptyString(value));
        } catch (Exception e) {
            throw new ConvertException();
        }
    }

    /**
     * 将任意类型转为Float类型，解析失败将返回默认值
     *
     * @param value        输入的值
     * @param defaultValue 解析失败后返回的值
     */
    public static Float toFloatOr(Object value, Float defaultValue) {

        // A null value returns the default directly, without going through the exception path of
        // toFloat.
        if (value == null)
            return defaultValue;

        try {
            return toFloat(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 将任意类型转为Float类型
     *
     * @param value 输入的值
     */
    public static Float toFloat(Object value) {

        try {
            if (value == null) {
                throw new ConvertException();
            }
            if (value instanceof Float) {
                return (Float) value;
            }
            return Float.parseFloat(toNonEmptyString(value));
        } catch (Exception e) {
            throw new ConvertException();
        }
    }

    /**
     * 将任意类型转为Integer类型，解析失败将返回默认值
     *
     * @param value        输入的值
     * @param defaultValue 解析失败后返回的值
     */
    public static Integer toIntegerOr(Object value, Integer defaultValue) {
        try {
            return toInteger(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 将任意类型转为Integer类型
     *
     * @param value 输入的值
     */
    public static Integer toInteger(Object value) {

        try {
            if (value == null) {
                throw new ConvertException();
            }
            if (value instanceof Integer) {
                return (Integer) value;
            }
            // Integer.parseInt gets the untrimmed text, so "12 " fails. A Long or Double converts
            // only when its toString is an in-range whole number: 5L gives 5, but 5.0 fails.
            return Integer.parseInt(toNonEmptyString(value));
        } catch (Exception e) {
            throw new ConvertException();
        }
    }

    /**
     * 将任意类型转为Long类型，解析失败将返回默认值
     */
    public static Long toLongOr(Object value, Long defaultValue) {

        try {
            return toLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 将任意类型转为Long类型
     *
     * @param value 输入的值
     */
    public static Long toLong(Object value) {

        try {
            if (value == null) {
                throw new ConvertException();
            }
            if (value instanceof Long) {
                return (Long) value;
            }
            return Long.parseLong(toNonEmptyString(value));
        } catch (Exception e) {
            throw new ConvertException();
        }
    }

    /**
     * 将任意类型转为short类型
     *
     * @param value 输入的值
     */
    public static Short toShort(Object value) {

        try {
            if (value == null) {
                throw new ConvertException();
            }
            if (value instanceof Short) {
                return (Short) value;
            }
            return Short.parseShort(toNonEmptyString(value));
        } catch (Exception e) {
            throw new ConvertException();
        }
    }

    /**
     * 将任意类型转为String类型，若为null则返回默认值
     *
     * @param value        输入的值
     * @param defaultValue 若为null时返回的值
     */
    public static String toStringOr(Object value, Object defaultValue) {

        if (value == null) {
            // Only the default is converted with toString; a null default yields null.
            return defaultValue == null ? null : defaultValue.toString();
        }
        return value.toString();
    }

    /**
     * 将任意类型转为String类型，若为null则抛出异常ConvertException
     *
     * @param value 输入的值
     */
    public static String toStringNonNull(Object value) {

        if (value == null) {
            throw new ConvertException();
        }
        return value.toString();
    }

    /**
     * 将任意类型转为String类型，若为null和空字符串则抛出异常
     *
     * @param value 输入的值
     */
    public static String toNonEmptyString(Object value) {

        String str = toStringNonNull(value);

        // Whitespace-only input is rejected, but the returned string keeps its original spacing.
        // toBigDecimal trims it before parsing; the integer parsers do not.
        if (str.trim().isEmpty()) {
            throw new ConvertException();
        }

        return str;
    }

    /**
     * 将任意类型转为UUID类型
     *
     * @param value 输入的值
     */
    public static UUID toUUID(Object value) {

        // Null and blank inputs throw ConvertException directly, outside the try.
        if (value == null) {
            throw new ConvertException();
        }
        if (value instanceof UUID) {
            return (UUID) value;
        }
        String str = toNonEmptyString(value);
        // Only strings of the 36-character hyphenated length reach UUID.fromString.
        if (str.length() != 36) {
            throw new ConvertException();
        }

        try {
            return UUID.fromString(str);
        } catch (Exception e) {
            throw new ConvertException();
        }
    }
}
