/*
 * Base for binders that turn a BindAttrs, taken from a holder, into server requests. Each insert,
 * update, delete or execute builds a maker from bindAttrs, sets a listener, runs the matching
 * makerIntercept hook, then adds the maker to a BatchRequest. The protected overloads return that
 * batch so several binders can share it, and the public ones submit it at once. post also writes a
 * successful result back into bindAttrs and into storage under cacheTag. monitor registers the
 * binder as an observer with JsonCache, and subclasses supply the observer callbacks.
 */
package bind.binder;

import android.text.TextUtils;

import app.listener.MakerListener;
import app.request.BatchRequest;
import app.request.SimpleCallback;

import bind.maker.BaseMaker;
import bind.maker.DeleteMaker;
import bind.maker.ExecuteMaker;
import bind.maker.InsertMaker;
import bind.maker.UpdateMaker;
import bind.obj.BindAttrs;

import data.JsonCache;
import data.Storage;
import data.monitor.DataObserver;

import app.host.BindAttrsHolder;

import net.NetParams;
import net.NetResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Logger;

import view.CFragment;

public abstract class BaseBinder<T> implements DataObserver {

    /**
     * Handed to ExecuteMaker.setDataClass in post; it stays null unless toEntity was called.
     */
    protected Class entityClazz;

    /**
     * Handed to ExecuteMaker.setEntityType in post; it stays null unless toEntityType was called.
     */
    protected NetParams.EntityType entityType;

    /**
     * Starts as a plain SimpleCallback so that the no-argument insert, update and post, as well as
     * complexPost and toComplexMaker, never meet a null callback; setConnectCallback replaces it.
     */
    protected SimpleCallback callback = new SimpleCallback();

    /**
     * Its before hooks see each maker before it is queued, so they can change the request that is
     * sent.
     */
    protected MakerListener makerIntercept = new MakerListener();

    public class Constant {

        public static final String ps = "ps";

        public static final String none = "none";

        public static final String primary_val = "primary_val";

        public static final String primary_type = "primary_type";

        public static final String primary = "primary";

        public static final String txt = "txt";

        public static final String ord = "ord";

        public static final String column = "column";

        public static final String soft_delete = "soft_delete";

        public static final String where = "where";

        public static final String delete_unique = "delete_unique";

        public static final String insert_unique = "insert_unique";

        public static final String select_unique = "select_unique";

        public static final String select_name = "select_name";

        public static final String update_unique = "update_unique";

        public static final String name = "name";

        public static final String update_name = "update_name";

        public static final String groupby = "groupby";

        public static final String orderby = "orderby";

        public static final String display_delete = "display_delete";

        public static final String update_or_insert = "update_or_insert";
    }

    /**
     * These are the tags read by toComplexMaker. The base switch handles only insert, update and
     * delete; ComplexLoad is handled by subclasses such as AutoSlideBinder.
     */
    public static final String ComplexInsert = "ComplexInsert";
    public static final String ComplexDelete = "ComplexDelete";
    public static final String ComplexUpdate = "ComplexUpdate";
    public static final String ComplexLoad = "ComplexLoad";

    public BindAttrs bindAttrs;

    /**
     * Private, so every subclass must go through the holder constructor and bindAttrs is always
     * set.
     */
    private BaseBinder(){}

    public BaseBinder(BindAttrsHolder bindAttrsHolder){
        bindAttrs = bindAttrsHolder.getBindAttrs();
    }

    public BaseBinder refill(){
        bindAttrs.refresh();
        return this;
    }

    public String getUnique(){
        return bindAttrs.postUnique;
    }

    public void setUnique(String unique){
        bindAttrs.postUnique = unique;
    }

    public BaseBinder monitor(Object obj){
        bindAttrs.bind(obj);
        // The flag is true only when bindAttrs reports at least one insert monitor view, so bind
        // has to run first.
        boolean autoUpdateListFromMonitor = bindAttrs.getInsertMonitorViews().size() > 0;
        JsonCache.instance.addObserver(this, autoUpdateListFromMonitor);
        // Fragments also keep this binder through addMonitor.
        if (obj instanceof CFragment){
            CFragment fragment = ((CFragment) obj);
            fragment.addMonitor(this);
        }
        return this;
    }

    public BaseBinder fill(JSONObject jsonObject) {
        bindAttrs.applyData(jsonObject);
        return this;
    }

    public BaseBinder setConnectCallback(SimpleCallback callback){
        this.callback = callback;
        return this;
    }

    public BaseBinder setMakerIntercept(MakerListener makerIntercept) {
        this.makerIntercept = makerIntercept;
        return this;
    }

    public BaseBinder setPrimaryVal(String primaryVal){
        bindAttrs.setValueOnce(primaryVal);
        return this;
    }

    public BaseBinder toEntity(Class entityClass){
        this.entityClazz = entityClass;
        return this;
    }

    public BaseBinder toEntityType(NetParams.EntityType entityType){
        this.entityType = entityType;
        return this;
    }

    public ExecuteMaker buildExecuteMaker(){
        return new ExecuteMaker(bindAttrs);
    }

    public UpdateMaker buildUpdateMaker(){
        return new UpdateMaker(bindAttrs);
    }

    public InsertMaker buildInsertMaker(){
        return new InsertMaker(bindAttrs);
    }

    public DeleteMaker buildDeleteMaker(){
        return new DeleteMaker(bindAttrs);
    }

    /**
     * Makers join the batch that was passed in, and that same reference is returned; an unmatched
     * tag, including ComplexLoad here, leaves the batch untouched.
     */
    public BatchRequest toComplexMaker(BatchRequest complexRequest, String complexTag){
        switch (complexTag){
            case ComplexInsert:
                insert(complexRequest, callback);
                break;
            case ComplexUpdate:
                update(complexRequest, callback);
                break;
            case ComplexDelete:
                delete(complexRequest, callback);
                break;
        }
        return complexRequest;
    }

    /**
     * Submits a batch holding only this one maker, at once; execute uses it.
     */
    protected void connect(BaseMaker baseMaker){
        BatchRequest complexRequest = new BatchRequest();
        complexRequest.addMaker(baseMaker);
        complexRequest.submit();
    }

    protected BatchRequest delete(BatchRequest complexRequest, SimpleCallback callback){
        DeleteMaker deleteMaker = buildDeleteMaker();
        deleteMaker.setListener(callback);
        // The listener is set before the hook runs, so the intercept sees it and can replace it;
        // the maker is queued only after the hook.
        makerIntercept.beforeDelete(deleteMaker);
        if (complexRequest == null){
            complexRequest = new BatchRequest();
        }
        complexRequest.addMaker(deleteMaker);
        return complexRequest;
    }

    @Override
    public abstract boolean doNotify(String table);

    @Override
    public abstract void onInsert(String table, JSONObject newData);

    @Override
    public abstract void onUpdate(JSONObject newData);


    @Override
    public abstract void onDelete(JSONObject data);

    public void delete(){
        delete(new SimpleCallback());
    }

    public void delete(SimpleCallback callback){
        // A null batch makes delete create a new one, which is submitted at once without a
        // beforeConnect call.
        delete(null, callback).submit();
    }

    public void insert(){
        BatchRequest request = insert(null, callback);
        // The binder callback receives the built batch just before it is submitted.
        callback.beforeConnect(request);
        request.submit();
    }

    public void insertWith(String[] columns, SimpleCallback callback){
        try {
            InsertMaker model = buildInsertMaker();
            JSONArray values = new JSONArray();
            // Each value row is cut down to the given columns; for columns {"name"}, the row
            // {"name":"a","age":3} becomes {"name":"a"}. If a row lacks a column, get throws, the
            // error is logged, and nothing is sent.
            int length = model.values.length();
            for (int i = 0; i < length; i++) {
                JSONObject tmp = model.values.getJSONObject(i);
                JSONObject newJSONObject = new JSONObject();
                for (String col : columns){
                    newJSONObject.put(col, tmp.get(col));
                }
                values.put(newJSONObject);
            }
            model.values = values;
            model.setListener(callback);
            makerIntercept.beforeInsert(model);
            BatchRequest request = new BatchRequest();
            request.addMaker(model);
            // This path uses the callback argument, not the binder's field, both for the listener
            // and for beforeConnect.
            callback.beforeConnect(request);
            request.submit();
        } catch (Exception e) {
            Logger.printException(BaseBinder.class, e);
        }
    }

    protected BatchRequest insert(BatchRequest complexRequest, SimpleCallback callback){
        InsertMaker insertMaker = buildInsertMaker();
        insertMaker.setListener(callback);
        makerIntercept.beforeInsert(insertMaker);
        if (complexRequest == null){
            complexRequest = new BatchRequest();
        }
        complexRequest.addMaker(insertMaker);
        return complexRequest;
    }

    public void update(){
        BatchRequest mapper = update(null, callback);
        mapper.submit();
    }

    protected BatchRequest update(BatchRequest complexRequest, SimpleCallback callback){
        UpdateMaker updateMaker = buildUpdateMaker();
        updateMaker.setListener(callback);
        makerIntercept.beforeUpdate(updateMaker);
        if (complexRequest == null){
            complexRequest = new BatchRequest();
        }
        complexRequest.addMaker(updateMaker);
        return complexRequest;
    }

    public void updateWith(String[] columns){
        try {
            UpdateMaker model = buildUpdateMaker();
            JSONObject newJSONObject = new JSONObject();
            for (String col : columns){
                // A column missing from cachedParams makes get throw; the error is caught and
                // logged before update runs.
                newJSONObject.put(col, model.cachedParams.get(col));
            }
            model.cachedParams = newJSONObject;
            update();
        } catch (Exception e) {
            Logger.printException(BaseBinder.class, e);
        }
    }

    public void complexPost(BatchRequest batchRequest){
        // The execute maker is added before beforeConnect runs, so the callback sees the batch
        // with that maker in it; submitting is left to the caller.
        post(batchRequest, callback);
        callback.beforeConnect(batchRequest);
    }

    protected BatchRequest post(BatchRequest batchRequest, SimpleCallback callback){
        ExecuteMaker executeMaker = buildExecuteMaker();
        executeMaker.setDataClass(entityClazz);
        executeMaker.setEntityType(entityType);
        // Here the hook runs before setListener, so the wrapper set below replaces any listener
        // the hook sets.
        makerIntercept.beforeExecute(executeMaker);
        if (batchRequest == null){
            batchRequest = new BatchRequest();
        }
        // The wrapper runs the SimpleCallback default first and then forwards each event to the
        // given callback; on success it updates storage and bindAttrs before forwarding.
        executeMaker.setListener(new SimpleCallback() {
            @Override
            public void afterNotify(BaseMaker.ActionType action, JSONObject newData) {
                super.afterNotify(action, newData);
                callback.afterNotify(action, newData);
            }

            @Override
            public void beforeNotify(BaseMaker.ActionType action, JSONObject newData) {
                super.beforeNotify(action, newData);
                callback.beforeNotify(action, newData);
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
                // Without a cacheTag, nothing is stored.
                if (!TextUtils.isEmpty(bindAttrs.cacheTag)){
                    Storage.saveStorage(bindAttrs.cacheTag, response.redirectUrl);
                }
                // An empty data object leaves bindAttrs unchanged; otherwise the data is applied
                // before callback.onSuccess, so the caller reads the updated values.
                if (response.data.length() > 0){
                    bindAttrs.applyData(response.data);
                }
                callback.onSuccess(response);
            }
        });
        batchRequest.addMaker(executeMaker);
        return batchRequest;
    }

    public void post(){
        BatchRequest mapper = post(null, callback);
        // beforeConnect sees the batch holding the execute maker before it is submitted.
        callback.beforeConnect(mapper);
        mapper.submit();
    }

    public JSONObject getBindData(){
        // Returns the resolvedData object itself rather than a copy, so changes made through it
        // show in bindAttrs.
        return bindAttrs.resolvedData;
    }

    public void execute(BaseMaker.ActionType type){
        ExecuteMaker executeMaker = buildExecuteMaker();
        // The caller's action type is set on the maker, which is then sent at once through
        // connect, and no batch is returned.
        executeMaker.setExecuteType(type);
        executeMaker.setListener(callback);
        makerIntercept.beforeExecute(executeMaker);
        connect(executeMaker);
    }

    @Override
    public Object getMonitorObj() {
        // Returns bindAttrs.bindSource; AutoSlideBinder passes this object to JsonCache when it
        // caches rows.
        return bindAttrs.bindSource;
    }
}
