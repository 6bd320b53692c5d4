package contact.pinyin;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders contacts by the pinyin of their "name", case ignored, so the letter index can be built
 * in one pass; names that start with a digit come before letters.
 */
public class ContactComparator implements Comparator<JSONObject> {
    private final PinyinConverter converter = PinyinConverter.getInstance();

    @Override
    public int compare(JSONObject a, JSONObject b) {
        return converter.toPinyin(a.optString("name")).compareToIgnoreCase(converter.toPinyin(b.optString("name")));
    }
}
