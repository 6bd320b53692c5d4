/*
 * Binds an XListView to paged JSON results. Refresh and load-more come from the list's listener
 * and go through load, which reads the page number from mList.pageIndex and selects through
 * LayoutBinder. A successful response rebuilds the adapter and keyPosition on refresh, records
 * object-id positions, reports the page size to the list and adds the rows. Insert and delete
 * events keep keyPosition matched to adapter positions by shifting entries. isLoading, set in
 * onStart and cleared in onFinish, blocks overlapping loads.
 */
package bind.binder;

import android.view.View;
import android.view.ViewGroup;

import app.request.BatchRequest;
import app.request.SimpleCallback;

import data.JsonCache;

import java.util.HashMap;
import java.util.Map;

import net.NetResponse;

import obj.CApplication;
import obj.ObjectListAdapter;
import obj.ViewHolder;

import org.json.JSONObject;

import uicontrols.xlist.XListView;

import utils.Logger;

public class XListBinder extends LayoutBinder {
    private ObjectListAdapter<JSONObject> adapter;
    private boolean isLoading = false;
    public ObjectListAdapter.RowHandler onSetDataListener;
    private XListView mList;
    private Map<String, Integer> keyPosition;

    public XListBinder(XListView mList) {
        super(mList);
        this.mList = mList;
        init();
    }

    public XListBinder(XListView mList, int convertViewId) {
        this(mList);
        // Set after init and before any adapter exists. initAdapter reads mList.convertViewId as
        // the row layout.
        mList.convertViewId = convertViewId;
    }

    private void init() {
        // Prepares the bind attributes and routes pull-down to a refresh and pull-up to the next
        // page.
        this.bindAttrs.init();
        this.mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                load(false);
            }

            @Override
            public void onRefresh() {
                load(true);
            }
        });
    }

    /**
     * Replaces the adapter and keyPosition together; called only when a refresh succeeds, so the
     * adapter is null until then.
     */
    private void initAdapter() {
        this.keyPosition = new HashMap<>();
        this.adapter = new ObjectListAdapter<JSONObject>(CApplication.appContext, mList.convertViewId) {
            @Override
            public void initConvertView(View view, ViewGroup group, ViewHolder viewHolder) {

            }

            @Override
            public void setData(final int position, View view, ViewGroup parent, ViewHolder viewHolder) {
                try {
                    JSONObject j = getItem(position);
                    viewHolder.bindAttrs.setPrimaryKey(mList.getBindAttrs().getPrimaryKey());
                    viewHolder.bindAttrs.applyData(j);
                    if (onSetDataListener != null) {
                        onSetDataListener.handle(position, view, parent, viewHolder);
                    }
                } catch (Exception e) {
                    Logger.printException(XListBinder.class, e);
                }
            }
        };
        this.mList.setAdapter(this.adapter);
    }

    public ObjectListAdapter<JSONObject> getAdapter() {
        return this.adapter;
    }

    protected BatchRequest load(BatchRequest source, final boolean refresh) {
        if (refresh) {
            // A refresh resets mList.pageIndex to 1 and disables pull-load until the response
            // arrives.
            this.mList.pageIndex = 1;
            this.mList.setPullLoadEnable(false);
        }
        // The request takes lastIndex from mList.pageIndex and firstIndex from mList.pageSize.
        this.bindAttrs.lastIndex = this.mList.pageIndex;
        this.bindAttrs.firstIndex = this.mList.pageSize;

        return this.select(source, new SimpleCallback() {
            @Override
            public void onFail(NetResponse netResponse) {
                callback.onFail(netResponse);
            }

            @Override
            public void onFinish() {
                isLoading = false;
                // stopLoad runs whether the request succeeded or failed.
                mList.stopLoad();
                callback.onFinish();
            }

            @Override
            public void onStart() {
                isLoading = true;
                callback.onStart();
            }

            @Override
            public void onSuccess(NetResponse netResponse) {
                if (refresh) initAdapter();
                int size = netResponse.list.size();
                // These positions are indexes within the whole adapter.
                for (int i = 0; i < size; i++)
                    keyPosition.put(JsonCache.getObjectId(netResponse.list.get(i)), adapter.getCount() + i);
                // The list gets the page size, which it can use to decide whether more pages
                // follow.
                mList.onPageLoaded(size);

                adapter.add(netResponse.list);
                callback.onSuccess(netResponse);
                // The outer callback runs after the rows are added but before the redraw.
                adapter.notifyDataSetChanged();
            }
        });
    }

    protected void load(boolean refresh) {
        if (this.isLoading) {
            return;
        }
        // Builds and submits in one step; skipped while a load is running.
        load(null, refresh).submit();
    }

    public void loadNew() {
        load(true);
    }

    public void notifyDataSetChanged() {
        // No null check: this requires a successful refresh to have built the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(JSONObject jsonObject) {
        // An object whose id is not present in keyPosition is ignored.
        Integer position = keyPosition.remove(JsonCache.getObjectId(jsonObject));
        if (position == null) return;
        // Positions after the removed row drop by one; for example, ids at 0, 1 and 2 become two
        // ids at 0 and 1 after deleting position 1.
        adapter.remove((int) position);
        shiftPositions(position, -1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds delta to every stored position greater than after.
     */
    private void shiftPositions(int after, int delta) {
        for (Map.Entry<String, Integer> e : keyPosition.entrySet()) {
            if (e.getValue() > after) e.setValue(e.getValue() + delta);
        }
    }

    @Override
    public void onInsert(String table, JSONObject jsonObject) {
        adapter.add(0, jsonObject);
        // Passing -1 shifts every existing entry up by one before the new row takes position 0.
        shiftPositions(-1, 1);
        keyPosition.put(JsonCache.getObjectId(jsonObject), 0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdate(JSONObject jsonObject) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public BatchRequest toComplexMaker(BatchRequest request, String name) {
        switch (name) {
            case "ComplexLoad":
                return load(request, true);
        }
        return super.toComplexMaker(request, name);
    }
}
