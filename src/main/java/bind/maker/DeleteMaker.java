/*
 * Builds delete requests. The constructor seeds an "=" condition on the primary key when both the
 * key name and value are set. build() tries the post form keyed by deleteUnique. Otherwise it
 * targets deleteName, or nameAttr when that is empty, and requires at least one where clause after
 * merging. It then marks the request as soft or hard delete.
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import org.json.JSONObject;

import utils.Logger;

public class DeleteMaker extends BaseMaker {
    public DeleteMaker() {
        this(null);
    }
    public DeleteMaker(BindAttrs attrs) {
        super(ActionType.delete, attrs);
        // Uses this.attrs rather than the argument, because the super constructor has replaced a
        // null argument with an empty BindAttrs.
        String primaryAttr = this.attrs.getPrimaryKey();
        if(TextUtils.isEmpty(primaryAttr)) {//如果没有主键
            return;
        }
        String primaryValue = this.attrs.getPrimaryValue();
        if(TextUtils.isEmpty(primaryValue)) {//如果没有主键值
            return;
        }
        where.addCondition(null, primaryAttr, "=", primaryValue);
    }

    @Override
    public JSONObject build(){
        try{
            // Overwrites any earlier uniqueKey, so only attrs.deleteUnique (or postUnique inside
            // buildPost) decides the key.
            uniqueKey = attrs.deleteUnique;
            JSONObject connect = buildPost();
            if(connect!=null) {//if is http post
                return connect;
            }
            //if is not http post
            this.tableName = TextUtils.isEmpty(attrs.deleteName)? attrs.nameAttr:attrs.deleteName;
            JSONObject json = super.build();
            // The check runs after buildWhere() merges the attrs' where entries. Failures are
            // logged and an empty JSONObject is returned instead of throwing.
            json.put("where",buildWhere());
            if(where.clauses.length()==0) throw new RuntimeException("删除条件不能为空");
            // The boolean softDelete goes out as 1 or 0.
            json.put("softdel",attrs.softDelete?1:0);
            return json;
        }catch(Exception ex){
            Logger.printException(DeleteMaker.class, ex);
        }
        return new JSONObject();
    }

    @Override
    public BaseMaker setTableName(String attrName) {
        this.setDeleteKey(attrName);
        return this;
    }

    public DeleteMaker setDeletedTable(String tableName){
        attrs.deleteName = tableName;
        return this;
    }
    /**
     * setTableName() lands here, so it sets the delete unique key, while setDeletedTable() sets
     * the table name.
     */
    public DeleteMaker setDeleteKey(String key){
        attrs.deleteUnique = key;
        return this;
    }
}
