/*
 * Exercises form binding on the app's own layouts: a required field's validation, the id-card
 * check, and a form that is filled from JSON and then posted. validate collects the rules from the
 * form's children into the form's rule list and runs each rule in turn. The first rule that fails
 * throws ParamException with its hint, which ends the loop.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.valnefen.depression.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import app.request.SimpleCallback;
import bind.binder.LayoutBinder;
import data.ValidRule;
import exception.ParamException;
import net.NetResponse;
import utils.IdCardUtils;
import utils.ViewUtil;
import view.CLinearLayout;
import view.CTextView;

/** Forms of the app's layouts: bound views, validation, posting. */
public class FormBindingTest extends LibTestBase {
    private static void validate(CLinearLayout form) {
        ValidRule.addValidsFromChildren(form, form);
        for (ValidRule rule : form.getValidArr()) ValidRule.validate(form, rule);
    }

    @Test
    public void emptyRequiredFieldStopsTheFormWithItsHint() {
        // This is the feedback layout's bind container; its first child is the feedback text
        // field, left empty here.
        CLinearLayout form = ViewUtil.inflate(R.layout.lyo_my_setting_feedback, null).findViewById(R.id.lyo_app_bind);
        try {
            validate(form);
            fail("an empty required field passed");
        } catch (ParamException e) {
            assertEquals("请填写反馈内容", e.getMessage());
        }
        ((EditText) form.getChildAt(0)).setText("很好用");
        // Clears the rules the first run collected, since validate collects them again from the
        // children.
        form.getValidArr().clear();
        // With text in the field, no rule may throw.
        validate(form);
    }

    @Test
    public void anIdNumberWhoseCheckCodeIsXPasses() {
        assertTrue(IdCardUtils.isValidIdCard("11010119900307109X"));
        // This number differs from the first only in its last character, so the check code alone
        // makes it fail.
        assertFalse(IdCardUtils.isValidIdCard("110101199003071090"));
    }

    @Test
    public void boundFormShowsItsDataAndPostsItsFields() throws Exception {
        View root = ViewUtil.inflate(R.layout.lyo_group_create, null);
        CLinearLayout form = root.findViewById(R.id.lyo_app_bind);
        LayoutBinder<?> binder = new LayoutBinder<>(form);
        binder.fill(new JSONObject().put("name", "小青").put("avatar", ""));
        shadowOf(Looper.getMainLooper()).idle();
        // The bound name shows in the second child of the form's first row.
        CTextView name = (CTextView) ((android.view.ViewGroup) form.getChildAt(0)).getChildAt(1);
        assertEquals("小青", name.getText().toString());

        ((EditText) root.findViewById(R.id.textEditText)).setText("一起散步");
        // Queues the server's answer before posting; the typed text must then appear under content
        // in the sent params.
        answers.add(answer(1, "", new JSONArray()));
        AtomicBoolean posted = new AtomicBoolean();
        binder.setConnectCallback(new SimpleCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                posted.set(true);
            }
        });
        binder.post();
        await(posted::get);
        JSONObject maker = sentMaker(0);
        assertEquals("api_group_create", maker.getString("unique"));
        assertEquals("一起散步", maker.getJSONObject("param").getString("content"));
    }
}
