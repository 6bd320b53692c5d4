/*
 * Builds update requests. Values come from the attrs update JSON, merged into a cache and, in
 * update-insert mode, joined by the first insert record. The where list is the merged attrs
 * conditions plus an optional primary-key "=" condition, and it must not end up empty. In
 * update-insert mode, the primary key is declared, and a missing primary value falls back to the
 * app's empty_uuid string. Failures are logged and yield an empty JSONObject.
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import com.belmero.clibrary.R;

import java.util.Iterator;

import obj.CApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

public class UpdateMaker extends BaseMaker {

    /**
     * Set false to leave out the primary-key condition; the empty-where check can then throw.
     */
    public boolean includeWhere = true;//是否附加主键条件
    public UpdateMaker() {
        this(null);
    }

    public UpdateMaker(BindAttrs attrs) {
        super(ActionType.update, attrs);
    }
    @Override
    public JSONObject build(){
        try{
            uniqueKey = attrs.updateUnique;
            JSONObject connect = buildPost();
            if(connect!=null) {//if is http post
                return connect;
            }
            //if is not http post
            this.tableName = TextUtils.isEmpty(attrs.updateName)? attrs.nameAttr:attrs.updateName;
            JSONObject json = super.build();
            json.put("value", buildValues());
            JSONArray wheres = buildWhere();
            // Primary key equal to the attrs primary value, or null if either is missing.
            JSONObject additionalWhere = buildCondition(null);
            String primaryAttr = attrs.getPrimaryKey();
            if(attrs.updateInsert && !TextUtils.isEmpty(primaryAttr)) {//when insert add primary
                JSONArray primaryArray = new JSONArray();
                JSONArray primaryRecord = new JSONArray();
                primaryRecord.put(primaryAttr);
                primaryRecord.put(attrs.getPrimaryType());
                primaryArray.put(primaryRecord);
                json.put("primary", primaryArray);
                if(additionalWhere==null) {
                    // The empty_uuid string resource stands in as the key, so the condition still
                    // has a value to match when no primary value is set.
                    String emptyKey = CApplication.appContext.getString(R.string.empty_uuid);
                    additionalWhere = buildCondition(emptyKey);
                }
            }
            if(additionalWhere!=null && includeWhere) {//additional primary condition
                wheres.put(additionalWhere);
            }
            // The check runs after the primary condition is added, so a primary key and value
            // alone satisfy it.
            if(wheres.length()==0) throw new RuntimeException("empty where in update is forbidden");
            json.put("where", wheres);
            return json;
        }catch(Exception ex){
            Logger.printException(UpdateMaker.class, ex);
        }
        return new JSONObject();
    }

    @Override
    public BaseMaker setTableName(String attrName) {
        return this.setUpdateName(attrName);
    }

    //添加自定义value
    public JSONObject extraValues = new JSONObject();
    /**
     * Copies every key of extra into extraValues, overwriting earlier ones, and returns the
     * accumulated object rather than a new one.
     */
    public JSONObject mergeValues(JSONObject extra){
        for(Iterator<String> it=extra.keys();it.hasNext();){
            String key = it.next();
            try {
                extraValues.put(key, extra.opt(key));
            }catch(JSONException ex){
                ex.printStackTrace();
            }
        }
        return extraValues;
    }
    public JSONObject cachedParams = new JSONObject();
    /**
     * First value wins: a key already cached is never replaced. For example, building with name
     * "a" and then with name "b" still sends "a". The cache lives for the maker's lifetime.
     */
    protected JSONObject mergeParams(JSONObject params){
        if(attrs==null) return cachedParams;
        for(Iterator<String> it=params.keys();it.hasNext();){
            try {
                String key = it.next();
                if (!cachedParams.has(key)) {
                    cachedParams.put(key, params.get(key));
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return cachedParams;
    }
    /**
     * Yields at most two rows. The second, extraValues with the first insert record merged in, is
     * added only in update-insert mode and only when the first row exists.
     */
    public JSONArray buildValues() {
        JSONArray values = new JSONArray();
        JSONObject updateJson = this.attrs.getUpdateJson();
        updateJson = this.mergeParams(updateJson);
        if(updateJson.length()>0) values.put(updateJson);
        if(attrs.updateInsert){//when insert as update
            JSONArray insertJson = this.attrs.getInsertJson();
            if(values.length()>0) updateJson = mergeValues(insertJson.optJSONObject(0));
            if(updateJson.length()>0) values.put(updateJson);
        }
        return values;
    }
    public UpdateMaker setUpdateName(String updateName){
        attrs.updateUnique = updateName;
        return this;
    }
}
