/*
 * Parses, formats and shifts java.util.Date values with SimpleDateFormat, creating a new formatter
 * on every call. parseNormalized is the lenient entry point that parseDate and parseAny route
 * through. It rewrites compact digit strings, and dot, slash or Chinese-character separators, into
 * yyyy-MM-dd HH:mm:ss text before parsing. The "now" helpers format and then reparse the current
 * time, which drops any precision finer than the pattern. Parse helpers report failure as null,
 * and day arithmetic goes through Calendar.
 */
package bind.convert;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 以天为格式
     */
    public static String datePattern = "yyyy-MM-dd";

    /**
     * 以天和时间为格式，精确到秒
     */
    public static String dateTimePattern = datePattern + " HH:mm:ss";

    /**
     * Normalizes the input first, so date-only text gets a midnight time.
     */
    public static Date parseDate(String str) {
        return parseNormalized(dateTimePattern, str);
    }


    public static Date parseNormalized(String simpleDateFormat, String svalue) {
        try {
            // Null or empty input returns null before any trimming.
            if (TextUtils.isEmpty(svalue))
                return null;
            String str = svalue.trim();
            int len = str.length();
            if (len == 8 || len == 10 || len == 12 || len == 14) {
                // All-digit strings of 8, 10, 12 or 14 characters are treated as compact forms.
                // toLongOr yields 0 for non-numeric text, which skips this step.
                long v = Convert.toLongOr(str, (long) 0);
                if (v > 0) {
                    StringBuilder sb = new StringBuilder(str);
                    switch (len) {
                        // The cases fall through, inserting from the right so that earlier indexes
                        // stay valid. A 14-digit yyyyMMddHHmmss becomes yyyy-MM-dd HH:mm:ss, and
                        // an 8-digit yyyyMMdd becomes yyyy-MM-dd.
                        case 14:
                            sb.insert(12, ":");
                        case 12:
                            sb.insert(10, ":");
                        case 10:
                            sb.insert(8, " ");
                        case 8:
                            sb.insert(6, "-");
                            sb.insert(4, "-");
                            break;
                    }
                    str = sb.toString();
                    len = str.length();
                }
            }
            // Text longer than 19 characters is cut to 19. len keeps its old value, so no padding
            // is added afterwards.
            if (len > 19)
                str = str.substring(0, 19);
            // Missing time parts are padded according to length. A 10-character yyyy-MM-dd gets "
            // 00:00:00", a 13-character yyyy-MM-dd HH gets ":00:00", and a 16-character yyyy-MM-dd
            // HH:mm gets ":00".
            if (len <= 11) {
                str += " 00:00:00";
            } else if (len <= 14) {
                str += ":00:00";
            } else if (len <= 17) {
                str += ":00";
            }
            // Separators are unified after padding: dots, or else slashes, or else the Chinese
            // year, month and day markers, become hyphens. A separator at index 0 is ignored.
            if (str.indexOf(".") > 0)
                str = str.replace(".", "-");
            else if (str.indexOf("/") > 0)
                str = str.replace("/", "-");
            else {
                if (str.indexOf("年") > 0)
                    str = str.replace("年", "-");
                if (str.indexOf("月") > 0)
                    str = str.replace("月", "-");
                if (str.indexOf("日") > 0)
                    str = str.replace("日", "");
            }
            // Any failure prints a stack trace and returns null.
            return new SimpleDateFormat(simpleDateFormat).parse(str);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String twoDigits(int n) {
        // Zero-pads single digits 0..9; negative values and values of 10 or more are returned as
        // plain text.
        return (n >= 0) && (n < 10) ? "0" + Integer.toString(n) : "" + n;
    }


    /**
     * 格式化日期
     */
    public static String format2(String parrent, Date date) {
        return new SimpleDateFormat(parrent).format(date);
    }


    public static Date toDateFromTimestamp(long timestamp) {
        // Values up to ten digits are taken as seconds and scaled to milliseconds; larger values
        // are already milliseconds.
        if (timestamp <= 9999999999l) {
            timestamp *= 1000;
        }

        return new Date(timestamp);
    }


    public static String reformat(String newSimpleDateFormat, String svalue) {
        return formatSafe(newSimpleDateFormat, parseAny(svalue));
    }


    public static String formatSafe(String simpleDateFormat, Date date) {
        try {
            return new SimpleDateFormat(simpleDateFormat).format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatDaysFromNow(int days, String simpleDateFormat) {
        return formatPlusDays(nowParsed(dateTimePattern), days, simpleDateFormat);
    }

    public static String addDaysToString(String strDate, int days) {
        return addDaysFormatted(parseDate(strDate), days);
    }


    public static String addDaysFormatted(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // The output always uses the date-time pattern, whatever the input looked like.
        SimpleDateFormat f = new SimpleDateFormat(dateTimePattern);

        c.add(Calendar.DATE, days);
        return f.format(c.getTime());
    }

    public static String formatPlusDays(Date date, int days, String simpleDateFormat) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        SimpleDateFormat f = new SimpleDateFormat(simpleDateFormat);

        c.add(Calendar.DATE, days);
        return f.format(c.getTime());
    }

    public static Date addMonthsToFirstDay(Calendar c, int months) {
        // Mutates the caller's Calendar: the month shift is applied first, then the day is set to
        // 1.
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, 1);

        return c.getTime();
    }

    /**
     * 获得days天前时间字符串
     */
    public static String formatDaysAgo(int days,
                                                 String simpleDateFormat) {
        return formatMinusDays(nowParsed(dateTimePattern), days, simpleDateFormat);
    }

    /**
     * 获得days天前
     */
    public static String formatMinusDays(Date date, int days,
                                                  String simpleDateFormat) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        SimpleDateFormat f = new SimpleDateFormat(simpleDateFormat);

        c.add(Calendar.DATE, -days);
        return f.format(c.getTime());
    }


    /**
     * 获取当前时间，格式为yyyy-MM-dd HH:mm:ss
     */
    public static Date now() {
        return nowParsed(dateTimePattern);
    }

    public static Date nowParsed(String simpleDateFormat) {
        try {
            // Formatting and then reparsing drops everything finer than the pattern. With
            // datePattern the result is today at midnight; with dateTimePattern the milliseconds
            // become zero.
            return new SimpleDateFormat(simpleDateFormat)
                    .parse(formatNow(simpleDateFormat));
        } catch (ParseException ignore) {
            return null;
        }
    }

    public static String nowString() {
        return formatNow(dateTimePattern);
    }


    public static String formatNow(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }


    public static Date addDays(Date date, int days) {

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    public static long daysBetween(Date recent, Date early) {
        // Integer division by 86,400,000 ms truncates toward zero. So 36 hours gives 1, and a
        // recent date earlier than early gives a negative count.
        return (recent.getTime() - early.getTime()) / (1000 * 60 * 60 * 24);
    }

    public static long daysSinceText(String text) {
        return daysSince(parseAny(text));
    }

    public static long daysSince(Date date) {
        return daysBetween(new Date(), date);
    }

    public static int lastDayOfMonth(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling day 1 back by one wraps to the last day of the same month, for example 29 in a
        // leap-year February. The passed Calendar is left on that day.
        c.roll(Calendar.DAY_OF_MONTH, -1);

        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isAfterNow(String str) {
        return parseDate(str).after(nowDateTime());
    }

    public static Date nowDateTime() {
        return nowDateTimeParsed(dateTimePattern);
    }

    public static Date nowDateTimeParsed(String simpleDateFormat) {
        try {
            return new SimpleDateFormat(simpleDateFormat)
                    .parse(formatNow(simpleDateFormat));
        } catch (ParseException ignore) {
            return null;
        }
    }

    /**
     * 格式：mm:ss hh:mm:ss 最大值 99:59:59
     *
     * @param duration in second
     */
    public static String formatDuration(int duration) {

        // Non-positive durations give "00:00"; under an hour the form is mm:ss, so 125 gives
        // "02:05".
        if (duration <= 0)
            return "00:00";

        String sdur = "";

        int dur = duration;
        int min = dur / 60;
        if (min < 60) {
            int sec = dur % 60;
            sdur += twoDigits(min) + ":";
            sdur += twoDigits(sec);
        } else {
            int hour = min / 60;
            // Durations of more than 99 hours are capped at 99:59:59.
            if (hour > 99)
                return "99:59:59";
            // min first holds the seconds left after whole hours and is then split. For 3725: hour
            // is 1, the remainder is 125, sec is 5 and min is 2, giving "01:02:05".
            min = dur - hour * 3600;
            int sec = min % 60;
            min = min / 60;

            sdur += twoDigits(hour) + ":";
            sdur += twoDigits(min) + ":";
            sdur += twoDigits(sec);
        }

        return sdur;
    }

    /**
     * 将文本解析为Date对象，解析失败返回null
     */
    public static Date parseAny(String svalue) {

        try {

            // Strings of exactly 19 characters are first tried strictly against the date-time
            // pattern. A ParseException there, or any other length, goes through parseDate's
            // normalization.
            return svalue.length() == 19 ? new SimpleDateFormat(
                    dateTimePattern).parse(svalue) : parseDate(svalue);

        } catch (ParseException e) {

            return parseDate(svalue);
        }
    }

    /**
     * 按指定格式解析字符串为Date对象
     *
     * @param dateFormat 格式
     * @param str        需要解析的字符串
     */
    public static Date parseWithPattern(String dateFormat, String str) {
        try {
            // Convert.toDate relies on the null returned here to detect bad input.
            return new SimpleDateFormat(dateFormat).parse(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
