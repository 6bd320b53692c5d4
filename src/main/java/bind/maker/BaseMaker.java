/*
 * Abstract base for makers that collect request data (params, where clauses, toParams) and turn it
 * into a JSON request for a BatchRequest. Subclasses set uniqueKey and tableName in their own
 * build(), then try buildPost() first. buildPost() returns null unless the attrs ask for Post mode
 * or carry a post unique. In that case they fall back to buildRequest() through super.build().
 * Both builders copy attrs JSON into the same params object, and buildWhere() adds to the same
 * where.clauses. So state from one build carries into the next unless resetWhere() is called.
 * execute() wraps the maker in a new BatchRequest and submits it.
 */
package bind.maker;

import android.text.TextUtils;

import app.request.BatchRequest;
import app.request.SimpleCallback;

import bind.obj.BindAttrs;

import java.util.Iterator;

import net.NetParams;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Logger;

public abstract class BaseMaker {

    /*共通属性*/
    protected String uniqueKey;
    protected String tableName;
    /**
     * Never null after construction: the two-argument constructor swaps a null argument for a
     * fresh BindAttrs.
     */
    public BindAttrs attrs = new BindAttrs();
    public ActionType actionType = ActionType.post;
    public Class dataClass;
    public Object extra = "";
    /**
     * Random tag in the range 0 to 99999. Math.random() is below 1, so for example 0.123456 times
     * 100000 truncates to 12345.
     */
    public int stamp = (int)(100000 * Math.random());
    public NetParams.EntityType entityType = NetParams.EntityType.List;
    public SimpleCallback listener = new SimpleCallback();
    /*不透明的数据属性*/
    public JSONObject params = new JSONObject();
    /**
     * A fresh WhereClause per maker; resetWhere() replaces it so the next buildWhere() starts from
     * no clauses.
     */
    public WhereClause where = new WhereClause();
    public JSONArray toParams = new JSONArray();
    /*构造函数*/
    public BaseMaker() {
    }

    public BaseMaker(ActionType actionType,BindAttrs attrs) {
        this.actionType = actionType;
        this.attrs = attrs==null? new BindAttrs():attrs;
    }
    /**
     * A failing put is logged rather than thrown, and the maker is returned either way, so chained
     * calls go on.
     */
    public BaseMaker putParam(String name,Object value){
        try {
            params.put(name, value);
        }catch(Exception ex){
            Logger.printException(ExecuteMaker.class,ex);
        }
        return this;
    }
    /**
     * Each call appends the attrs' where entries to the same where.clauses array. Call
     * resetWhere() before building again to start from an empty clause list. Any failure throws a
     * RuntimeException.
     */
    public JSONArray buildWhere(){
        try {
            JSONArray wheres = attrs.getWhereJson();
            int cnt = wheres.length();
            for(int i=0;i<cnt;i++){
                where.clauses.put(wheres.getJSONObject(i));
            }
            // This returns the live array held by where, so a caller that appends to the result
            // also changes the maker's clauses.
            return where.clauses;
        }catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }
    //重置某个属性,为了重新build
    public BaseMaker resetWhere() {
        this.where = new WhereClause();
        return this;
    }
    public void execute(){
        executeNow(false);
    }
    public void executeNow(boolean testOnly){
        BatchRequest batchRequest = new BatchRequest();
        batchRequest.addMaker(this);
        // With testOnly true, the batch is submitted with toasts suppressed; execute() always
        // passes false.
        batchRequest.suppressToast = testOnly;
        batchRequest.submit();
    }
    protected JSONObject buildRequest(){
        try {
            //connect params
            if(TextUtils.isEmpty(uniqueKey)) throw new RuntimeException("唯一标识不能为空");
            if(TextUtils.isEmpty(tableName)) throw new RuntimeException("表名不能为空");
            JSONObject connect = new JSONObject();
            connect.put("unique",uniqueKey);
            connect.put("name",tableName);
            connect.put("action",actionType);
            connect.put("stamp",stamp);
            connect.put("extra",extra);
            // "toparam" is sent only when at least one target param was added.
            if(toParams.length()>0) {
                connect.put("toparam",toParams);
            }
            JSONObject cnnAttrs = attrs.getExecuteJson();
            // Keys from the attrs execute JSON overwrite same-named keys set through putParam.
            // Because params is the maker's own object, the merged keys stay for later builds.
            for(Iterator<String> it= cnnAttrs.keys();it.hasNext();){
                String key = it.next();
                params.put(key,cnnAttrs.opt(key));
            }
            connect.put("param",params);
            return connect;
        }catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }
    public JSONObject build(){
        return buildRequest();
    }
    protected JSONObject buildPost(){
        // Null signals the non-post path and happens only when requestMode is not Post and
        // postUnique is empty. If uniqueKey is empty, it is filled from postUnique and kept on the
        // maker. When both are empty, it throws directly, since this code sits outside the try.
        if(attrs.requestMode!= BindAttrs.RequestMode.Post && TextUtils.isEmpty(attrs.postUnique)) return null;
        if(TextUtils.isEmpty(uniqueKey)){
            if(TextUtils.isEmpty(attrs.postUnique)) throw new RuntimeException("唯一标识不能为空");
            uniqueKey = attrs.postUnique;
        }
        try {
            //connect params
            JSONObject connect = new JSONObject();
            connect.put("unique", uniqueKey);
            connect.put("action", actionType);
            connect.put("stamp", stamp);
            connect.put("extra", extra);
            // Unlike buildRequest(), the post form has no "name" entry and has "post": true
            // instead.
            connect.put("post", true);
            if (toParams.length() > 0) {
                connect.put("toparam", toParams);
            }
            JSONObject postAttrs = attrs.getPostJson();
            for (Iterator<String> it = postAttrs.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, postAttrs.opt(key));
            }
            connect.put("param", params);
            return connect;
        }catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }
    protected JSONObject buildCondition(String key){
        String primaryAttr = attrs.getPrimaryKey();
        // An empty key falls back to the attrs primary value. The result is null when the primary
        // key name or the value is missing, otherwise a single "=" clause.
        key = TextUtils.isEmpty(key)?attrs.getPrimaryValue():key;
        if(TextUtils.isEmpty(primaryAttr) || TextUtils.isEmpty(key)) return null;
        return WhereClause.buildClause(null,primaryAttr,"=",key);
    }
    public BaseMaker setListener(SimpleCallback listener) {
        // A null listener is ignored, keeping the current (by default a new SimpleCallback) one.
        this.listener = listener!=null? listener:this.listener;
        return this;
    }
    public BaseMaker setAttrName(String primaryKey){
        attrs.setPrimaryKey(primaryKey);
        return this;
    }

    /**
     * The subclasses here route this to their own unique-key setter, such as selectUnique or
     * deleteUnique, not to tableName.
     */
    public abstract BaseMaker setTableName(String attrName);

    public BaseMaker setDataClass(Class cls){
        this.dataClass = cls;
        return this;
    }
    public BaseMaker setEntityType(NetParams.EntityType entityType){
        if(entityType!=null) this.entityType = entityType;
        return this;
    }
    /****************************************分割线*****************************************/

    public static enum ActionType{
        /*动词定义联手action*/
        select,
        update,
        insert,
        delete,
        execute,
        none,
        post,
    }

}
