/*
 * Turns a date string into relative text: the just-now resource within the last minute, a count of
 * minutes or of hours within the last hour or day, and otherwise the formatted date; unparseable
 * input gives an empty string.
 */
package utils;

import bind.convert.DateUtils;

import com.belmero.clibrary.R;

import java.util.Date;

import obj.CApplication;

public class DateFormatter extends DateUtils {
	public static String timeAgo(String dateString){
		Date date = DateUtils.parseDate(dateString);
		if(date == null){
			return "";
		}
		// A date in the future also passes this test, so it gets the just-now text.
		if(date.getTime() > System.currentTimeMillis()-60*1000){//vừa đây
			return CApplication.appContext.getString(R.string.str_date_just);
		} else if(date.getTime() > System.currentTimeMillis()-60*60*1000){//phút trước
			// Integer division truncates, so 150000 ms ago gives 150000/60000 = 2 minutes as the
			// format argument.
			return CApplication.appContext.getString(R.string.str_date_hour, (System.currentTimeMillis()-date.getTime())/(60*1000));
		} else if(date.getTime() > System.currentTimeMillis()-24*60*60*1000){//giờ trước
			return CApplication.appContext.getString(R.string.str_date_today, (System.currentTimeMillis()-date.getTime())/(60*60*1000));
		}else {
			return DateUtils.formatSafe("yyy-MM-dd", date);
		}
	}
}
