/*
 * Binds a CRecyclerView to paged JSON results, and optionally to a pull-to-refresh layout and an
 * empty/message view taken from the list's parent. A refresh or load-more calls load, which sets
 * the page parameters and posts a request. Its callback rebuilds or extends the adapter. It also
 * fills keyPosition (object id to row) and entityList (typed rows) and advances pageIndex. The
 * isLoading flag is set in onStart and cleared in onFinish, so load(boolean) ignores calls while a
 * request runs. Local insert, delete and update events change the same adapter and keyPosition,
 * and RecyclerConnectCallback hooks run before and after each adapter change.
 */
package bind.binder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.request.BatchRequest;
import app.request.SimpleCallback;

import bind.maker.BaseMaker;
import bind.maker.DeleteMaker;

import com.belmero.clibrary.R;

import data.JsonCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.NetResponse;

import obj.CApplication;
import obj.CRecyclerAdapter;
import obj.TypeCapture;
import obj.ViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.host.SimpleRefreshListener;

import utils.Logger;
import utils.ReflectJsonMapper;
import utils.ViewUtil;

import view.CRecyclerView;
import view.CSmoothRefreshLayout;
import view.CTextView;

public class RecyclerBinder<T> extends LayoutBinder<T> {
    /**
     * Status texts shown in messageView while loading, after a failure and when a finished load
     * leaves the list empty; a non-empty emptyText on the list replaces emptyMessage.
     */
    public String loadingMessage = CApplication.appContext.getString(R.string.str_net_loading),
            errorMessage = CApplication.appContext.getString(R.string.str_net_error),
            emptyMessage = CApplication.appContext.getString(R.string.str_net_empty);
    private CRecyclerAdapter<JSONObject> adapter;
    private boolean isLoading = false;
    /**
     * pageIndex is the next page to request and starts at 1; totalSize holds the response's
     * pageCount from the last successful load.
     */
    private int pageIndex = 1, totalSize = 0;
    private RecyclerConnectCallback recyclerConnectCallback;
    private OnSetDataListener onSetDataListener = new OnSetDataListener();
    public CRecyclerView mList;
    private CSmoothRefreshLayout refreshLayout;
    private View emptyView, loadingView;
    private CTextView messageView;
    /**
     * Typed rows kept beside the adapter's JSON rows, filled from response payloads, the cache or
     * inserts; remove(int) drops the same index from both.
     */
    private List<T> entityList;
    /**
     * Maps each row's object id to its adapter position so onDelete can find a row by its JSON
     * object; rebuilt empty by every initAdapter.
     */
    private Map<String, Integer> keyPosition;

    public RecyclerBinder(CRecyclerView list) {
        super(list);
        this.mList = list;
        recyclerConnectCallback = new RecyclerConnectCallback();
        this.entityClazz = new TypeCapture<T>().getCapturedClass();
        // Runs before the parent checks below, so rows restored from the cache are built while
        // emptyView and refreshLayout are still null.
        loadCache();
        ViewParent p = mList.getParent();
        // Without a parent, no empty view or refresh layout is attached; those fields stay null
        // and each later use checks for null.
        if (p == null) return;

        //set empty view
        if (mList.emptyViewId != -1) {
            // The empty view is inflated with no root and added as a sibling of the list;
            // messageView stays null if the layout has no tv_message.
            emptyView = ViewUtil.inflate(this.mList.emptyViewId, null);
            messageView = emptyView.findViewById(R.id.tv_message);
            ((ViewGroup) p).addView(emptyView);
        }

        //set refresh layout
        if (p instanceof CSmoothRefreshLayout) {
            refreshLayout = (CSmoothRefreshLayout) this.mList.getParent();
            refreshLayout.setDisableRefresh(this.mList.disableRefresh);
            refreshLayout.setDisableLoadMore(this.mList.disableMore);
            // Auto load-more is only set when the list's flags leave load-more enabled.
            if (!refreshLayout.isDisabledLoadMore())
                refreshLayout.setEnableAutoLoadMore(this.mList.autoMore);
            if (!TextUtils.isEmpty(this.mList.emptyText))
                emptyMessage = this.mList.emptyText;

            // Pull-down starts a refresh from page 1 and pull-up requests the next page, both
            // through load(boolean), which skips the call while a request is running.
            refreshLayout.setOnRefreshListener(new SimpleRefreshListener() {
                @Override
                public void onLoadingMore() {
                    loadMore();
                }

                @Override
                public void onRefreshing() {
                    loadNew();
                }
            });
        }
    }

    public RecyclerBinder(CRecyclerView list, int convertViewId) {
        this(list);
        this.mList.convertViewId = convertViewId;
    }

    /**
     * Builds the request without submitting it, so it can be sent alone by load(boolean) or placed
     * in a caller's batch by toComplexMaker; source may be null.
     */
    private BatchRequest load(final BatchRequest source, final boolean refresh) {
        if (refresh) {
            pageIndex = 1;
            if (refreshLayout != null) {
                // Load-more stays off during a refresh until togglePullLoad turns it on again for
                // a full page.
                refreshLayout.setDisableLoadMore(true);
            }
        }
        // The page number goes in lastIndex and the page size in firstIndex for the posted
        // request.
        bindAttrs.lastIndex = pageIndex;
        bindAttrs.firstIndex = mList.pageSize;

        BatchRequest batchRequest = post(source, new SimpleCallback() {
            @Override
            public void afterNotify(BaseMaker.ActionType a, JSONObject j) {
                recyclerConnectCallback.afterNotify(a, j);
            }

            @Override
            public void onFail(NetResponse response) {
                recyclerConnectCallback.onFail(response);
                if (messageView != null)
                    messageView.setText(errorMessage);
                if (refreshLayout != null)
                    refreshLayout.refreshComplete(false);
            }

            @Override
            public void onFinish() {
                isLoading = false;
                if (emptyView != null) {
                    // The empty view replaces the list only when neither rows nor head rows are
                    // present; the text is set only if it differs from emptyMessage.
                    if (isEmpty() && isEmptyHead()) {
                        emptyView.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                        if (messageView != null && !messageView.getText().toString().equals(emptyMessage))
                            messageView.setText(emptyMessage);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        mList.setVisibility(View.VISIBLE);
                    }
                }
                recyclerConnectCallback.onFinish();
            }

            @Override
            public void onStart() {
                isLoading = true;
                // The loading message appears only when nothing is shown yet, so a load-more over
                // existing rows does not show it.
                if (messageView != null && isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(loadingMessage))
                        messageView.setText(loadingMessage);
                }
                recyclerConnectCallback.onStart(refresh);
            }

            @Override
            public void onSuccess(NetResponse response) {
                // A refresh swaps in a new adapter, keyPosition and entityList before anything is
                // added, so old rows drop out.
                totalSize = response.pageCount;
                if (refresh) initAdapter();
                // Called with this page's size before the rows are added. For example, with
                // pageSize 20, a response of 20 rows moves pageIndex from 1 to 2 and enables
                // load-more, while 12 rows marks no more data.
                togglePullLoad(response.list.size());
                recyclerConnectCallback.beforeAdapter(refresh, response);

                int size = response.list.size(), start = adapter.size();
                // These positions follow the rows already bound.
                for (int i = 0; i < size; i++)
                    keyPosition.put(JsonCache.getObjectId(response.list.get(i)), start + i);
                // The payload is cast to a list of entities and appended in response order, beside
                // the JSON rows added below.
                if (response.payload != null)
                    entityList.addAll((List) response.payload);
                adapter.add(response.list);

                toggleMaxLoad();
                recyclerConnectCallback.afterAdapter(refresh, response);
                // A refresh redraws everything; a load-more inserts only the new range, such as 20
                // rows at start 20 after one full page.
                if (refresh) adapter.notifyDataSetChanged();
                else
                    adapter.notifyItemRangeInserted(start, response.list.size());
                //cache
                if (bindAttrs.cacheMode == 1 && refresh)
                    data.Storage.saveStorage(bindAttrs.cacheTag, response.redirectUrl);

                recyclerConnectCallback.onSuccess(response);
                if (refreshLayout != null)
                    refreshLayout.refreshComplete();
            }
        });
        return batchRequest;
    }


    /**
     * Inserts at position and then renumbers every row in keyPosition, because each later row has
     * moved down by one.
     */
    public void addItem(int position, JSONObject jsonObject) {
        if (isEmpty()) initAdapter();
        adapter.add(position, jsonObject);
        int size = adapter.size();
        for (int i = 0; i < size; i++)
            keyPosition.put(JsonCache.getObjectId(adapter.getItem(i)), i);
        notifyDataSetChanged();
    }

    /**
     * Appends a single row through fill, which also records its position and rechecks load-more.
     */
    public void addItem(JSONObject jsonObject) {
        List<JSONObject> list = new ArrayList<>();
        list.add(jsonObject);
        fill(list);
    }

    /**
     * Sends a non-transactional delete for the row at position, matched by its primary key. The
     * row leaves the list only after the server reports success.
     */
    public void delete(final int position, final SimpleCallback callback) {
        String objectId = JsonCache.getObjectId(this.getItem(position));
        DeleteMaker deleteMaker = new DeleteMaker();
        // The table is deleteName when set, otherwise nameAttr.
        deleteMaker.setDeletedTable(TextUtils.isEmpty(bindAttrs.deleteName) ? bindAttrs.nameAttr : bindAttrs.deleteName);
        deleteMaker.setDeleteKey(bindAttrs.deleteUnique);
        deleteMaker.where.addCondition(null, bindAttrs.getPrimaryKey(), "=", objectId);

        // Only success goes to the caller's callback: it removes the row at the position given
        // when the delete began and redraws.
        SimpleCallback simpleCallback = new SimpleCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                RecyclerBinder.this.remove(position);
                adapter.notifyDataSetChanged();
                if (callback != null) callback.onSuccess(response);
            }
        }; // new connect callback

        BatchRequest br = new BatchRequest();
        br.setTransaction(false);
        deleteMaker.setListener(simpleCallback);
        br.addMaker(deleteMaker);
        br.submit();
    }

    @Override
    public boolean doNotify(String cmd) {
        // Returns true for every command.
        return true;
    }

    /**
     * Appends rows and gives them positions that follow the current item count, such as 5, 6 and 7
     * for three rows after five.
     */
    public void fill(List<JSONObject> list) {
        if (adapter == null) initAdapter();
        int size = list.size(), limit = size + adapter.getItemCount();
        for (int i = adapter.getItemCount(); i < limit; i++)
            keyPosition.put(JsonCache.getObjectId(list.get(i - adapter.getItemCount())), i);
        // Passes the total row count, not the appended count, so pageIndex advances only when that
        // total reaches pageSize and stays below maxLimit.
        togglePullLoad(limit);
        adapter.add(list);
        adapter.notifyDataSetChanged();
    }

    public CRecyclerAdapter<JSONObject> getAdapter() {
        return adapter;
    }

    /**
     * Index into entityList, which lines up with the adapter rows only if every loaded response
     * carried a payload.
     */
    public T getEntity(int position) {
        return entityList.get(position);
    }

    public List<T> getEntityList() {
        return entityList;
    }

    /**
     * Returns the stored row after it passes through JsonCache.getByPath with no monitor object,
     * not the adapter's object as is.
     */
    public JSONObject getItem(int position) {
        return JsonCache.instance.getByPath(null, adapter.getItem(position));
    }


    /**
     * Builds a new list holding each adapter row after it passes through JsonCache.getByPath.
     */
    public List<JSONObject> getJsonList() {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject jsonObject : adapter.getList()) {
            result.add(JsonCache.instance.getByPath(null, jsonObject));
        }
        return result;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getTotalSize() {
        return totalSize;
    }

    /**
     * Resets rows, keyPosition and entityList together and attaches a new adapter that uses the
     * current convertViewId.
     */
    public void initAdapter() {
        mList.setVisibility(View.VISIBLE);
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        recyclerConnectCallback.onInitAdapter();
        keyPosition = new HashMap<>();
        entityList = new ArrayList<>();
        adapter = new CRecyclerAdapter<JSONObject>(CApplication.appContext, mList.convertViewId) {
            @Override
            public void setData(final int position, ViewHolder viewHolder) {
                // Exceptions from one row are logged so that binding continues for the other rows.
                try {
                    viewHolder.bindAttrs.bindSource = getMonitorObj();
                    viewHolder.bindAttrs.setPrimaryKey(mList.getBindAttrs().getPrimaryKey());
                    JSONObject j = getItem(position);
                    onSetDataListener.setData(position, viewHolder, JsonCache.instance.getByPath(getMonitorObj(), j), j);
                    // applyData runs on CApplication's fixed pool after the listener has had the
                    // row.
                    CApplication.runOnFixedPool(() -> viewHolder.bindAttrs.applyData(j));
                } catch (Exception e) {
                    Logger.printException(RecyclerBinder.class, e);
                }
            }
        };
        // The row cap comes from the list's maxViewCount.
        this.adapter.setMaxViewCount(mList.maxViewCount);
        mList.setAdapter(adapter);
    }

    public boolean isEmpty() {
        return adapter == null || adapter.isEmpty();
    }

    public boolean isEmptyHead() {
        return adapter == null || adapter.isEmptyHead();
    }

    public void load(boolean refresh) {
        // Skips the call while a request runs; beforeConnect sees the request before it is
        // submitted.
        if (isLoading) return;
        BatchRequest b = load(null, refresh);
        recyclerConnectCallback.beforeConnect(b, refresh);
        b.submit();
    }

    /**
     * load cache
     * the first data may be replaced later by network
     */
    @Override
    public void loadCache() {
        // Nothing loads unless a cacheTag is set and storage exists for it.
        try {
            if (TextUtils.isEmpty(bindAttrs.cacheTag)) return;
            data.Storage storage = data.Storage.loadStorage(bindAttrs.cacheTag);
            if (storage == null) return;
            initAdapter();
            JSONArray data_local = new JSONArray(storage.data);
            // Rows from the stored array are registered in JsonCache under the monitor object
            // before they fill the adapter.
            JsonCache.instance.cacheArrayElements(getMonitorObj(), data_local);

            int length = data_local.length();
            // entityList is parsed from the same array, so entity i matches row i and keyPosition
            // entry i.
            this.entityList = ReflectJsonMapper.parseObjectList(data_local, entityClazz);
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = data_local.optJSONObject(i);
                keyPosition.put(JsonCache.getObjectId(jsonObject), i);
                adapter.add(jsonObject);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Unreadable cache data is printed and dropped, leaving whatever the steps before the
            // failure already built.
            e.printStackTrace();
        }
    }

    public void loadMore() {
        load(false);
    }

    public void loadNew() {
        load(true);
    }

    public void notifyDataSetChanged() {
        if (this.adapter == null) return;
        adapter.notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        if (this.adapter == null) return;
        this.adapter.notifyItemChanged(position);
    }

    public void notifyItemChanged(JSONObject object) {
        if (adapter == null) return;
        adapter.notifyItemChanged(object);
    }

    public void notifyItemRemoved(JSONObject object) {
        if (this.adapter == null) return;
        int position = adapter.getList().indexOf(object);
        // Looks the object up by equality in the adapter's list and only signals its removal;
        // nothing is removed here.
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void onDelete(JSONObject jsonObject) {
        // An object whose id is not present in keyPosition is ignored.
        Integer position = keyPosition.remove(JsonCache.getObjectId(jsonObject));
        if (position == null) return;
        remove((int) position);
        // Only rows from the removed index onward moved, so only they are renumbered; earlier
        // entries in keyPosition stay valid.
        int size = adapter.size();
        for (int i = position; i < size; i++)
            keyPosition.put(JsonCache.getObjectId(adapter.getItem(i)), i);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInsert(String table, JSONObject jsonObject) {
        // The entity is parsed only when the entity class is known, so entityList and the adapter
        // can differ in length.
        if (entityClazz != null)
            entityList.add(0, (T) ReflectJsonMapper.parseObject(jsonObject, entityClazz));
        adapter.add(0, jsonObject);
        int size = adapter.size();
        // The new row at 0 moves all others down, so keyPosition is rebuilt for every row.
        for (int i = 0; i < size; i++)
            keyPosition.put(JsonCache.getObjectId(adapter.getItem(i)), i);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdate(JSONObject jsonObject) {
        // An update only redraws; rows and keyPosition are unchanged.
        adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerBinder refill() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        return this;
    }

    /**
     * Each list is checked on its own, so an index past the end of one still removes from the
     * other; keyPosition is not changed here.
     */
    public void remove(int position) {
        if (this.adapter != null && adapter.size() > position)
            this.adapter.remove(position);
        if (entityList != null && entityList.size() > position)
            entityList.remove(position);
    }

    public void remove(JSONObject jsonObject) {
        // Removes from the adapter only; entityList and keyPosition are left as they are.
        if (adapter != null)
            adapter.remove(jsonObject);
    }

    @Override
    public RecyclerBinder setConnectCallback(final SimpleCallback callback) {
        // A RecyclerConnectCallback is used as is; any other callback is wrapped in one that
        // forwards the plain events. The refresh flag is dropped, and the adapter hooks stay
        // no-ops.
        if (callback instanceof RecyclerConnectCallback)
            this.recyclerConnectCallback = (RecyclerConnectCallback) callback;
        else this.recyclerConnectCallback = new RecyclerConnectCallback() {
            @Override
            public void afterNotify(BaseMaker.ActionType a, JSONObject j) {
                callback.afterNotify(a, j);
            }

            @Override
            public void beforeConnect(BatchRequest b) {
                callback.beforeConnect(b);
            }

            @Override
            public void beforeConnect(BatchRequest b, boolean refresh) {
                callback.beforeConnect(b);
            }

            @Override
            public void beforeNotify(BaseMaker.ActionType a, JSONObject j) {
                callback.beforeNotify(a, j);
            }

            @Override
            public void onFail(NetResponse r) {
                callback.onFail(r);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onStart(boolean refresh) {
                callback.onStart();
            }

            @Override
            public void onSuccess(NetResponse netResponse) {
                callback.onSuccess(netResponse);
            }
        };
        // The same wrapper is handed to LayoutBinder, so both classes call one callback.
        super.setConnectCallback(recyclerConnectCallback);
        return this;
    }

    public void setConvertViewId(int convertViewId) {
        // Only adapters built after this call use the new row layout.
        if (mList == null) return;
        mList.convertViewId = convertViewId;
    }

    public RecyclerBinder setOnSetDataListener(OnSetDataListener onSetDataListener) {
        this.onSetDataListener = onSetDataListener;
        return this;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void setUnique(String unique) {
        if (mList == null) return;
        // Stores the value as postUnique in the list's bind attributes; nothing happens when there
        // is no list.
        mList.getBindAttrs().postUnique = unique;
    }

    @Override
    public BatchRequest toComplexMaker(BatchRequest request, String name) {
        switch (name) {
            // "ComplexLoad" adds a refreshing page-1 load to the given batch request; other names
            // go to LayoutBinder.
            case "ComplexLoad": return load(request, true);
        }
        return super.toComplexMaker(request, name);
    }

    public void toggleMaxLoad() {
        if (refreshLayout == null) return;
        // Turns load-more off once the adapter holds maxLimit rows or more.
        if (mList.getAdapter().getItemCount() >= mList.maxLimit) {
            refreshLayout.setDisableLoadMore(true);
        }
    }

    public void togglePullLoad(int itemCount) {
        if (refreshLayout == null) return;
        // A next page is expected only when the list allows load-more, the count is at least
        // pageSize and the adapter is below maxLimit; only that case increments pageIndex.
        if (!mList.disableMore && itemCount >= mList.pageSize && mList.getAdapter().getItemCount() < mList.maxLimit) {
            this.pageIndex++;

            refreshLayout.setDisableLoadMore(false);
            refreshLayout.setEnableNoMoreData(false);
        } else {
            refreshLayout.setEnableNoMoreData(true);
        }
    }

    /**
     * Row hooks called while binding; both do nothing unless overridden.
     */
    public static class OnSetDataListener<T> {
        public void onFastFling(int p, ViewHolder h) {
        }

        public void setData(int position, ViewHolder viewHolder, JSONObject jsonObject, T entity) throws JSONException {
        }

    }

    /**
     * Adds hooks around a load: before connecting, on start, when the adapter is built, and before
     * and after rows are added. All do nothing by default.
     */
    public static class RecyclerConnectCallback extends SimpleCallback {
        public void afterAdapter(boolean refresh, NetResponse response) {

        }

        public void beforeAdapter(boolean refresh, NetResponse response) {

        }

        public void beforeConnect(BatchRequest b, boolean refresh) {

        }

        public void onInitAdapter() {

        }

        public void onStart(boolean refresh) {

        }

        public void onSuccess(boolean refresh, NetResponse netResponse) {
            // The refresh-aware success forwards to the plain onSuccess.
            onSuccess(netResponse);
        }
    }
}
