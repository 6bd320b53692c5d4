/*
 * Runs the library's order-list logic and its XList, option and auto-slide binders directly on
 * LibTestBase, which supplies queued server answers, the record of sent requests and await. Each
 * case queues an answer, triggers a load and waits on the adapter's count. It then checks the
 * request that went out through sentMaker. The order case hosts a bare fragment in
 * FragmentActivity through the pendingFragment static, the same way LibraryOffersTest.open does.
 */
package com.valnefen.depression.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.belmero.logic.OrderLogic;
import com.valnefen.depression.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.request.SimpleCallback;

import base.BaseActivity;
import base.FragmentActivity;
import bind.binder.AutoSlideBinder;
import bind.binder.OptionBinder;
import bind.binder.XListBinder;
import lib.LibTestBase;
import net.NetResponse;
import obj.CApplication;
import uicontrols.AutoSlideView;
import uicontrols.OptionView;
import uicontrols.xlist.XListView;
import view.CRecyclerView;

/** The library's list logic and binders that no app screen uses, loading from the server. */
public class LibraryListsTest extends LibTestBase {
    /**
     * Each row names its key column in "pk". For example rows("orderid", "o1") gives one object
     * with pk "orderid", orderid "o1", name "no1" and an img link built from the id.
     */
    private static JSONArray rows(String key, String... ids) throws JSONException {
        JSONArray rows = new JSONArray();
        for (String id : ids) rows.put(new JSONObject().put("pk", key).put(key, id).put("name", "n" + id).put("img", "http://127.0.0.1/" + id + ".png"));
        return rows;
    }

    /**
     * lyo_my_leave_msg supplies the lv_app list that the order logic binds to; the layout is set
     * ahead of super.onCreate.
     */
    public static class ListFgm extends base.BaseFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            setContentView(R.layout.lyo_my_leave_msg);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void anOrderListLoadsItsStateAndACancelledOrderLeavesIt() throws Exception {
        // pendingFragment is static, so it is set on a null target; the FragmentActivity built
        // next hosts the fragment it holds.
        Field pending = BaseActivity.class.getDeclaredField("pendingFragment");
        pending.setAccessible(true);
        ListFgm fgm = new ListFgm();
        pending.set(null, fgm);
        Robolectric.buildActivity(FragmentActivity.class).setup();
        // The builder ties the logic to the fragment, the list id, the buyer role and the
        // NonDeliver state. user_ig is the per-row control that starts a cancel.
        OrderLogic.createOrderListLogic(new OrderLogic.OrderLogicBuilder(fgm, R.id.lv_app, "buyer", OrderLogic.State.NonDeliver)
                .setCancelId(R.id.user_ig));
        answers.add(answer(1, "", rows("orderid", "o1", "o2")));
        // The load starts only on this notify, after the answer has been queued.
        fgm.sendNotifyUpdateThis("notify_delay_load");
        CRecyclerView list = fgm.getView().findViewById(R.id.lv_app);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("buyer", sentMaker(0).getJSONObject("param").getString("roleid"));
        // Pins State.NonDeliver to the value 40 in the request.
        assertEquals(40, sentMaker(0).getJSONObject("param").getInt("state"));

        // Rows are children only after layout; child 1 is the second row, order o2.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).findViewById(R.id.user_ig).performClick();
        // Idling the main looper lets the click's confirm dialog show before its window is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel's answer is queued before confirming.
        answers.add(answer(1, "", new JSONArray()));
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The dialog is the newest window, so its view is last in WindowManagerGlobal's list.
        windows.get(windows.size() - 1).findViewById(R.id.btn_app_confirm).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        // The second request is the cancel, and it names the clicked row's order.
        assertEquals("complex_order_cancel", sentMaker(1).getString("unique"));
        assertEquals("o2", sentMaker(1).getJSONObject("param").getString("orderid"));
    }

    @Test
    public void theBindersFillTheirViewsFromTheServerAndTheSlidesFromTheirCache() throws Exception {
        XListView xlist = new XListView(CApplication.appContext);
        // Uses the platform's one-line item layout; loadNew requests the list, and the adapter
        // fills with the three rows.
        XListBinder xbinder = new XListBinder(xlist, android.R.layout.simple_list_item_1);
        xbinder.setUnique("api_essay_list_v6");
        answers.add(answer(1, "", rows("essayid", "1", "2", "3")));
        xbinder.loadNew();
        await(() -> xbinder.getAdapter() != null && xbinder.getAdapter().getCount() == 3);

        OptionView options = new OptionView(CApplication.appContext);
        OptionBinder<?> obinder = new OptionBinder<>(options, android.R.layout.simple_list_item_1);
        obinder.setUnique("api_category_get");
        // keyColumn and dataColumn pick which row fields become an option's key and its shown
        // value, so keyMap maps "8" to "n8".
        obinder.bindAttrs.keyColumn = "labelid";
        obinder.bindAttrs.dataColumn = "name";
        answers.add(answer(1, "", rows("labelid", "7", "8")));
        obinder.load(null);
        await(() -> obinder.keyMap.size() == 2);
        assertEquals("n8", obinder.keyMap.get("8").getValue());
        // loaded again, the list holds each option once
        AtomicBoolean reloaded = new AtomicBoolean();
        answers.add(answer(1, "", rows("labelid", "7", "8")));
        obinder.load(new SimpleCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                reloaded.set(true);
            }
        });
        await(reloaded::get);
        // Two items after two loads of the same rows: options are not added twice.
        assertEquals(2, options.getAdapter().getItemCount());

        AutoSlideView slides = new AutoSlideView(CApplication.appContext);
        // cacheTag is set before the binder is created.
        slides.getBindAttrs().cacheTag = "slides";
        AutoSlideBinder<?> sbinder = new AutoSlideBinder<>(slides);
        sbinder.setUnique("api_banner_list");
        answers.add(answer(1, "", rows("bannerid", "a", "b")));
        sbinder.load();
        await(() -> slides.getAdapter() != null && slides.getAdapter().getCount() == 2);
        // A second view with the same tag, bound without a queued answer or a load, already has
        // the two slides when the binder is constructed, taken from the cache.
        AutoSlideView again = new AutoSlideView(CApplication.appContext);
        again.getBindAttrs().cacheTag = "slides";
        new AutoSlideBinder<>(again);
        assertEquals(2, again.getAdapter().getCount());
    }
}
