/*
 * Sends one ExecuteMaker request per test through LibTestBase's local server and checks how the
 * library routes the canned answer. Rows go to onSuccess, a failed state with its message goes to
 * onFail, and the logged-out state goes to the application's logout. The three fields record what
 * the callbacks received. JUnit makes a new instance for each test, so they start empty every
 * time.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import app.request.SimpleCallback;
import bind.maker.ExecuteMaker;
import data.JsonCache;
import net.NetResponse;
import obj.CApplication;

/** The batch request's handling of the server's answer. */
public class BatchRequestTest extends LibTestBase {
    private final AtomicReference<NetResponse> success = new AtomicReference<>();
    private final AtomicReference<NetResponse> fail = new AtomicReference<>();
    private final AtomicReference<Boolean> finished = new AtomicReference<>(false);

    private void execute(String answer) throws InterruptedException {
        // The answer is queued before sending because the server hands out the next queued answer
        // as each batch arrives.
        answers.add(answer);
        ExecuteMaker maker = new ExecuteMaker();
        maker.setPostName("api_test");
        maker.putParam("consumerid", "u1");
        maker.setListener(new SimpleCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                success.set(response);
            }

            @Override
            public void onFail(NetResponse response) {
                fail.set(response);
            }

            @Override
            public void onFinish() {
                finished.set(true);
            }
        });
        maker.execute();
        // Waiting on onFinish rather than on a result lets the failure and logout tests use the
        // same wait.
        await(finished::get);
    }

    @Test
    public void successGivesTheRowsAndTheFirstRowText() throws Exception {
        JSONArray rows = new JSONArray().put(new JSONObject().put("pk", "id").put("id", "e1").put("title", "a"))
                .put(new JSONObject().put("pk", "id").put("id", "e2").put("title", "b"));
        execute(answer(1, "", rows));
        assertEquals("api_test", sentMaker(0).getString("unique"));
        assertEquals("u1", sentMaker(0).getJSONObject("param").getString("consumerid"));
        NetResponse response = success.get();
        assertEquals(2, response.list.size());
        // the rows are cached: data holds a reference that resolves through JsonCache
        assertEquals("a", JsonCache.instance.getByPath(null, response.data).getString("title"));
        // result holds the first row as JSON text, so the row with id e1 out of the two.
        assertEquals("e1", new JSONObject(response.result).getString("id"));
        assertNull(fail.get());
    }

    @Test
    public void failureReachesOnFailWithTheServerMessage() throws Exception {
        execute(answer(0, "名称已存在", new JSONArray()));
        assertNull(success.get());
        // State 0 from the server comes back as status operate_fail, with the server's msg as the
        // toast.
        assertEquals("operate_fail", fail.get().status);
        assertEquals("名称已存在", fail.get().toast);
    }

    @Test
    public void loggedOutStateRunsTheAppLogout() throws Exception {
        execute(answer(100, "", new JSONArray()));
        // State 100 must call the application's isEnabled exactly once and must not reach
        // onSuccess.
        assertEquals(1, ((App) CApplication.instance).logouts);
        assertNull(success.get());
    }
}
