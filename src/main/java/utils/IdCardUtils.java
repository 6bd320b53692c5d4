package utils;

import bind.convert.Convert;
import bind.convert.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class IdCardUtils {

    // 加权因子
    private static final int[] weights = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 校验码
    private static final int[] checkCodes = new int[]{1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Only 17 digits and a last digit or X pass. The first 17 digits are weighted, summed, taken
     * mod 11 to pick a check code, and compared with the last digit's value (X stands for 88).
     * Null, values shorter than 14 characters and unparseable birth dates all throw and give false.
     */
    public static boolean isValidIdCard(String value) {
        boolean result = false;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtils.now());
            calendar.add(Calendar.YEAR, -120);
            Date minDate = calendar.getTime();
            calendar.setTime(DateUtils.now());
            calendar.add(Calendar.YEAR, -15);
            Date maxDate = calendar.getTime();
            Date targetDate = DateUtils.parseWithPattern("yyyyMMdd", value.substring(6, 14));
            targetDate = Convert.toDateInRange(targetDate, minDate, maxDate);
            if (value.matches("^[0-9]{17}[0-9Xx]$")) {
                int sums = 0;
                for (int i = 0; i < 17; i++) {
                    String k = value.substring(i, i + 1);
                    int factor = Integer.parseInt(k);
                    sums += weights[i] * factor;
                }
                int checkCode = checkCodes[sums % 11];
                char last = Character.toUpperCase(value.charAt(value.length() - 1));
                if ((last == 'X' ? last : last - 0x30) == checkCode) {
                    result = true;
                }
            }
        } catch (Exception ex) {

        }
        return result;
    }

}
