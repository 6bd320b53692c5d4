package contact.pinyin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactComparatorTest {

    @Test
    public void contactsAreOrderedByThePinyinOfTheirNames() throws Exception {
        List<JSONObject> contacts = new ArrayList<>();
        for (String name : new String[]{"张三", "Bob", "李四", "7号", "安娜"}) {
            contacts.add(new JSONObject().put("name", name));
        }
        Collections.sort(contacts, new ContactComparator());
        List<String> names = new ArrayList<>();
        for (JSONObject contact : contacts) {
            names.add(contact.optString("name"));
        }
        assertEquals("[7号, 安娜, Bob, 李四, 张三]", names.toString());
    }
}
