package com.valnefen.depression.entity;

import android.text.TextUtils;

import bind.convert.DateUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's field functions: layouts name them as "@:name" in their bind expressions
 * (CApplication.objectClassName), and screens call them directly. Arguments come as strings.
 */
public class FieldInterceptor {
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    /** Whether the consumer id is the logged-in user's. */
    public static boolean isOwner(String consumerId) {
        return !TextUtils.isEmpty(consumerId) && consumerId.equals(UserEntity.getLoginUserID());
    }

    /** The day of a date-time: "2020-05-01 08:30:00" gives "2020-05-01"; unreadable text stays. */
    public static String formatDate(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) return "";
        String date = DateUtils.reformat(DateUtils.datePattern, dateTime);
        return date == null ? dateTime : date;
    }

    /** The area's name from its levels; the placeholder "市辖区" and missing levels are left out. */
    public static String getArea(String province, String city, String district) {
        StringBuilder area = new StringBuilder();
        for (String part : new String[]{province, city, district}) {
            if (!TextUtils.isEmpty(part) && !"市辖区".equals(part)) area.append(part);
        }
        return area.toString();
    }

    /** The text of html without its tags. */
    public static String delHtmlTag(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "");
    }

    /** The images of html as JSON array text: [{"photo": src}, ...]. */
    public static String getHtmlImg(String html) {
        JSONArray photos = new JSONArray();
        if (html != null) {
            Matcher matcher = IMG_SRC.matcher(html);
            while (matcher.find()) {
                try {
                    photos.put(new JSONObject().put("photo", matcher.group(1)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return photos.toString();
    }
}
