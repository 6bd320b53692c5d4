/*
 * Binds one inflated layout to a single record loaded through a select request, and keeps that
 * layout in step with later insert, update and delete notices. The constructor saves the holder's
 * starting query settings, then restores cached rows if a cache tag is set. Each load rebuilds the
 * shared SelectMaker from those settings and adds it to a BatchRequest. The maker's listener
 * forwards each event to the binder's callback, writes the cache and applies the response data to
 * the bound views.
 */
package bind.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.request.BatchRequest;
import app.request.SimpleCallback;

import bind.maker.BaseMaker;
import bind.maker.SelectMaker;
import bind.maker.WhereClause;
import bind.obj.BindAttrs;

import data.JsonCache;
import data.Storage;

import entities.CEntity;

import app.host.BindAttrsHolder;

import net.NetResponse;

import java.util.List;

import obj.CApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ViewUtil;

public class LayoutBinder<T> extends BaseBinder<T> {

    public SelectMaker selectMaker;

    /**
     * Query settings as first read from the holder; buildSelectMaker puts them back into any field
     * left empty.
     */
    private String defaultColumn;

    private String defaultGroupBy;

    private String defaultOrderBy;

    private String defaultWhere;

    public LayoutBinder(int layoutId) {
        this((BindAttrsHolder) ViewUtil.inflateView(layoutId, null));
    }

    public LayoutBinder(BindAttrsHolder holder) {
        super(holder);
        selectMaker = new SelectMaker(bindAttrs);
        //keep default values
        this.defaultColumn = bindAttrs.columnName;
        this.defaultGroupBy = bindAttrs.visibleTag;
        this.defaultOrderBy = bindAttrs.uniqueTag;
        this.defaultWhere = bindAttrs.whereClause;

        bindAttrs.init();
        loadCache();
    }

    /**
     * Adds one condition to the maker's where clause and writes the serialized clauses back into
     * bindAttrs; returns this so calls can be chained.
     */
    public LayoutBinder addWhere(String dataType, String fieldName, String typeStr, Object... values) {
        WhereClause where = selectMaker.where;
        where.addConditionValues(dataType, fieldName, typeStr, values);
        where.serializeClauses(bindAttrs);
        return this;
    }

    public SelectMaker buildSelectMaker() {
        // Each query field falls back to its saved default only when empty; for example, a
        // whereClause cleared to "" becomes defaultWhere again.
        bindAttrs.columnName = TextUtils.isEmpty(bindAttrs.columnName) ? defaultColumn : bindAttrs.columnName;
        bindAttrs.whereClause = TextUtils.isEmpty(bindAttrs.whereClause) ? defaultWhere : bindAttrs.whereClause;
        bindAttrs.uniqueTag = TextUtils.isEmpty(bindAttrs.uniqueTag) ? defaultOrderBy : bindAttrs.uniqueTag;
        bindAttrs.visibleTag = TextUtils.isEmpty(bindAttrs.visibleTag) ? defaultGroupBy : bindAttrs.visibleTag;

        // Resets the shared maker for a fresh paged, counted post request, clearing any earlier
        // order-by and where state before it is reused.
        selectMaker.usePaging();
        selectMaker.clearOrderBy();
        selectMaker.useCount();
        selectMaker.resetWhere();
        selectMaker.actionType = BaseMaker.ActionType.post;
        return selectMaker;
    }

    public LayoutBinder clearWhere() {
        //使用新的where参数
        selectMaker.resetWhere();

        return this;
    }

    @Override
    public boolean doNotify(String objId) {
        // True only when objId equals the primary value of the bound record, so other objects'
        // changes are ignored.
        String mainId = bindAttrs.getPrimaryValue();
        return mainId.equals(objId);
    }

    public LayoutBinder fill(CEntity dbData) {
        bindAttrs.applyData(dbData.getData());
        return this;
    }

    public void load() {
        select();
    }

    public void loadCache() {
        try {
            // An empty cache array throws at getJSONObject(0); that exception, like any parse
            // failure, is caught below and only printed.
            if (!TextUtils.isEmpty(bindAttrs.cacheTag)) {//load cache
                Storage storage = Storage.loadStorage(bindAttrs.cacheTag);
                if (storage != null) {
                    //map objects
                    JSONArray array = new JSONArray(storage.data);
                    // Registers every cached element with the monitor object before the first
                    // element is shown.
                    JsonCache.instance.cacheArrayElements(getMonitorObj(), array);
                    //apply cache data
                    bindAttrs.applyData(array.getJSONObject(0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDelete(JSONObject objTemp) {
        bindAttrs.refreshDelete(objTemp);
    }

    @Override
    public void onInsert(String targetId, JSONObject dataObj) {
        // Only views registered for targetId are touched; for each one that holds BindAttrs, a
        // view inflated from its insertViewId is appended and the holder's own attributes get
        // dataObj.
        List<View> insertViews = (List<View>) bindAttrs.getInsertMonitorViews().get(targetId);
        for (View view : insertViews) {
            if (BindAttrsHolder.class.isAssignableFrom(view.getClass())) {
                // This local bindAttrs shadows the field and belongs to the target view, not to
                // this binder.
                BindAttrs bindAttrs = ((BindAttrsHolder) view).getBindAttrs();
                View bubbleView = LayoutInflater.from(CApplication.appContext).inflate(bindAttrs.insertViewId, null);
                ((ViewGroup) view).addView(bubbleView);
                //更新数据
                bindAttrs.applyData(dataObj);
            }
        }
    }

    @Override
    public void onUpdate(JSONObject dataObj) {
        bindAttrs.applyData(dataObj);
    }

    @Override
    public BatchRequest toComplexMaker(BatchRequest request, String methodName) {
        // "ComplexLoad" adds this binder's select to the shared batch; every other method name is
        // handled by the base class.
        switch (methodName) {
            case "ComplexLoad":
                return select(request, callback);
        }
        return super.toComplexMaker(request, methodName);
    }

    protected BatchRequest select(BatchRequest request, final SimpleCallback callback) {

        // The maker is set up before the interceptor runs, so beforeSelect sees the final class,
        // type and query settings.
        selectMaker = buildSelectMaker();
        //entity class
        selectMaker.setDataClass(entityClazz);
        selectMaker.setEntityType(entityType);
        makerIntercept.beforeSelect(selectMaker);

        request = request == null ? new BatchRequest() : request;
        // Each event runs the base handler first and then the caller's callback, so the callback
        // must not be null.
        selectMaker.setListener(new SimpleCallback() {

            @Override
            public void afterNotify(BaseMaker.ActionType actionType, JSONObject processedObj) {
                super.afterNotify(actionType, processedObj);
                callback.afterNotify(actionType, processedObj);
            }

            @Override
            public void beforeNotify(BaseMaker.ActionType actionType, JSONObject sourceObj) {
                super.beforeNotify(actionType, sourceObj);
                callback.beforeNotify(actionType, sourceObj);
            }

            @Override
            public void onFail(NetResponse response) {
                super.onFail(response);
                callback.onFail(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                callback.onStart();
            }

            @Override
            public void onSuccess(NetResponse response) {
                super.onSuccess(response);
                callback.onSuccess(response);
                // The cache is written before the response data is applied to the views.
                if (!TextUtils.isEmpty(bindAttrs.cacheTag)) {
                    //save cache
                    Storage.saveStorage(bindAttrs.cacheTag, response.redirectUrl);
                }
                //更新数据
                bindAttrs.applyData(response.data);
            }
        });

        // The maker only joins the batch here; the caller decides when the request is submitted.
        request.addMaker(selectMaker);

        return request;
    }

    public void select() {
        // beforeConnect gets the built request before it is submitted, so callers can adjust or
        // inspect it.
        BatchRequest request = select(null, callback);
        callback.beforeConnect(request);
        request.submit();
    }
}
