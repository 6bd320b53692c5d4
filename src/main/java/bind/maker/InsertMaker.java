/*
 * Builds insert requests. It reuses UpdateMaker's setters but replaces its build(). The rows come
 * from attrs.getInsertJson() when the maker is constructed. build() tries the post form keyed by
 * insertUnique, else it targets insertName or nameAttr. It then requires at least one row and
 * declares the primary key with its type. Failures are logged and yield an empty JSONObject.
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Logger;

public class InsertMaker extends UpdateMaker {
    public JSONArray values = new JSONArray();
    public InsertMaker() {
        this(null);
    }

    public InsertMaker(BindAttrs attrs) {
        super(attrs);
        this.actionType = ActionType.insert;
        // getInsertJson() is read only here, so rows added to the attrs after construction are not
        // picked up by build().
        values = this.attrs.getInsertJson();
    }

    @Override
    public JSONObject build(){
        try{
            uniqueKey = attrs.insertUnique;
            JSONObject connect = buildPost();
            if(connect!=null) {//if is http post
                return connect;
            }
            //if is not http post
            this.tableName = TextUtils.isEmpty(attrs.insertName)? attrs.nameAttr:attrs.insertName;
            // Calls buildRequest() directly, because super.build() here would run
            // UpdateMaker.build() and produce an update request.
            JSONObject json = buildRequest();
            JSONArray values = this.getValues();
            if(values.length()==0) throw new RuntimeException("新增值不能为空");
            json.put("value",values);
            //添加主键
            String primaryAttr = this.attrs.getPrimaryKey();
            if(!TextUtils.isEmpty(primaryAttr)) {
                // The "primary" shape is an array of [name, type] pairs, such as [["id", type]]
                // for a primary key named id.
                JSONArray primaryArray = new JSONArray();
                JSONArray primaryRecord = new JSONArray();
                primaryRecord.put(primaryAttr);
                primaryRecord.put(this.attrs.getPrimaryType());
                primaryArray.put(primaryRecord);
                json.put("primary",primaryArray);
            }
            return json;
        }catch(Exception ex){
            Logger.printException(InsertMaker.class, ex);
        }
        return new JSONObject();
    }

    @Override
    public BaseMaker setTableName(String attrName) {
        return this.setInsertName(attrName);
    }

    /*继承的处理*/
    @Override
    public UpdateMaker setUpdateName(String updateName){
        // The inherited setter is redirected, so setTableName() and setUpdateName() both set
        // insertUnique.
        return this.setInsertName(updateName);
    }
    public JSONArray getValues(){
        return values;
    }

    public InsertMaker setInsertName(String insertName){
        attrs.insertUnique = insertName;
        return this;
    }
}
