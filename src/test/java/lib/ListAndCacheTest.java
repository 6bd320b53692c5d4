/*
 * Covers a paged RecyclerBinder list fed by queued server answers, and the JSON cache's save and
 * restore. The list test queues both pages up front, then loads the first page and the next one.
 * It checks the page params each request sent and the refresh layout's no-more-data flag, then
 * removes one cached row and expects the list to shrink. The cache test saves a user with a nested
 * group, empties the in-memory entries and restores the user from what was saved.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import bind.binder.RecyclerBinder;
import data.JsonCache;
import obj.CApplication;
import view.CRecyclerView;
import view.CSmoothRefreshLayout;

/** A paged list and the JSON cache's storage. */
public class ListAndCacheTest extends LibTestBase {
    private static JSONArray rows(String... ids) throws JSONException {
        JSONArray rows = new JSONArray();
        // Each row names essayid as its pk, so its id ("1", "2", …) is the key the later cache
        // removal uses.
        for (String id : ids) rows.put(new JSONObject().put("pk", "essayid").put("essayid", id).put("title", "t" + id));
        return rows;
    }

    @Test
    public void listLoadsPagesUntilAShortPage() throws Exception {
        CSmoothRefreshLayout refresh = new CSmoothRefreshLayout(CApplication.appContext);
        CRecyclerView list = new CRecyclerView(CApplication.appContext);
        refresh.addView(list);
        // With a page size of 2, the first answer's two rows fill a page, so more may follow; the
        // second answer's single row is a short page, which must set no-more-data.
        list.pageSize = 2;
        list.disableMore = false;
        RecyclerBinder<?> binder = new RecyclerBinder<>(list, android.R.layout.simple_list_item_1);
        binder.setUnique("api_essay_list_v6");
        binder.monitor(this);
        answers.add(answer(1, "", rows("1", "2")));
        answers.add(answer(1, "", rows("3")));

        binder.loadNew();
        await(() -> binder.getAdapter() != null && binder.getAdapter().size() == 2);
        // The first request asks for page 1 with size 2, and the load of more asks for page 2.
        assertEquals(1, sentMaker(0).getJSONObject("param").getInt("p"));
        assertEquals(2, sentMaker(0).getJSONObject("param").getInt("ps"));
        assertFalse(refresh.isEnabledNoMoreData());

        binder.loadMore();
        await(() -> binder.getAdapter().size() == 3);
        assertEquals(2, sentMaker(1).getJSONObject("param").getInt("p"));
        assertEquals("t3", binder.getItem(2).getString("title"));
        assertTrue(refresh.isEnabledNoMoreData());

        // a row of the second page that is deleted leaves the list, the first page's rows stay
        JsonCache.instance.remove("3");
        await(() -> binder.getAdapter().size() == 2);
        assertEquals("t1", binder.getItem(0).getString("title"));
        assertEquals("t2", binder.getItem(1).getString("title"));
    }

    @Test
    public void savedObjectIsRestoredWithItsChildren() throws Exception {
        JsonCache cache = JsonCache.instance;
        JSONObject group = new JSONObject().put("pk", "groupid").put("groupid", "g1").put("title", "散步");
        cache.cacheObject(null, new JSONObject().put("pk", "consumerid").put("consumerid", "u9").put("name", "小青").put("group", group));
        // saveById must report success for an id that is cached.
        assertTrue(cache.saveById("u9"));

        // Emptying the in-memory entries leaves only the saved copy, so getObject gives null until
        // restore reads it back.
        cache.entries.clear();
        assertNull(cache.getObject(null, "u9"));
        assertTrue(cache.restore(null, "u9"));
        JSONObject user = cache.getObject(null, "u9");
        assertEquals("小青", user.getString("name"));
        assertEquals("散步", cache.getByPath(null, user, "group").getString("title"));
        // An id that was never saved must not restore.
        assertFalse(cache.restore(null, "nobody"));
    }
}
