/*
 * Builds select requests. The post form carries ordering and paging in "param". The table form
 * also needs a column list. Paging with no explicit order gets primary-key descending order.
 * Deleted rows are filtered out unless displayDelete is set, and optional group, paging-by and
 * response flags are added. Failures are logged and rethrown.
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import org.json.JSONObject;

import utils.Logger;

public class SelectMaker extends BaseMaker {

    /**
     * Sent as "response" 1 or 0 on the table path only.
     */
    public boolean responseFlag = true;
    public SelectMaker() {
        this(null);
    }

    public SelectMaker(BindAttrs attrs) {
        super(ActionType.select, attrs);
    }

    public StringBuilder orderBy = new StringBuilder();
    //alter for http post
    @Override
    public JSONObject build(){
        try{
            uniqueKey = attrs.selectUnique;
            JSONObject connect = buildPost();
            if(connect!=null) {//if is http post
                JSONObject cnnParams = connect.optJSONObject("param");
                if(orderBy.length()>0) {
                    cnnParams.put("orderby",orderBy.toString());
                }
                // Here "ps" and "p" are always present, carrying "" when the index is not
                // positive.
                cnnParams.put("ps", attrs.firstIndex>0?attrs.firstIndex:"");
                cnnParams.put("p", attrs.lastIndex>0?attrs.lastIndex:"");
                return connect;
            }
            //if is not http post
            this.tableName = TextUtils.isEmpty(attrs.selectName)? attrs.nameAttr:attrs.selectName;
            JSONObject json = super.build();
            // Checked after super.build(), so a missing unique key or table name is reported
            // first.
            if(TextUtils.isEmpty(attrs.columnName)) throw new RuntimeException("列名不能为空");
            // Only when both indexes are positive; for example, primary key "id" yields "id desc".
            // This appends to orderBy itself, so a later build sees it as already set.
            if(attrs.firstIndex>0 && attrs.lastIndex>0 && orderBy.length()==0 ) {//alter for paging order by primary key desc if no order by added
                String orderAttr = attrs.getPrimaryKey();
                if(TextUtils.isEmpty(orderAttr)) throw new RuntimeException("在分页的情况下需要有orderby条件");
                this.addOrderBy(orderAttr,OrderBy.desc);
            }
            json.put("column",attrs.columnName);
            // Added to the maker's where on every build that reaches this line, before
            // buildWhere() merges the attrs conditions.
            if(!attrs.displayDelete) where.addCondition("","isdel","=",false);
            json.put("where", buildWhere());
            if(orderBy.length()>0){
                json.put("orderby",orderBy.toString());
            }
            if(!TextUtils.isEmpty(attrs.visibleTag)){
                json.put("groupby",attrs.visibleTag);
            }
            if(!TextUtils.isEmpty(attrs.extraTag)){
                json.put("pagingBy",attrs.extraTag);
            }
            json.put("ps",attrs.firstIndex>0?attrs.firstIndex:"");
            json.put("p",attrs.lastIndex>0?attrs.lastIndex:"");
            json.put("response",responseFlag?1:0);
            if(toParams.length()>0) {
                json.put("toparam",toParams);
            }
            return json;
        }catch(Exception ex){
            Logger.printException(SelectMaker.class, ex);
            throw new RuntimeException(ex);
        }
    }
    /**
     * Entries are comma-joined: ("a", desc) then ("b", asc) gives "a desc,b asc".
     */
    public SelectMaker addOrderBy(String attrName,OrderBy order){
        if(orderBy.length()>0) orderBy.append(",");
        orderBy.append(attrName+" "+order.toString());
        return this;
    }
    /**
     * Returns the maker unchanged; nothing is recorded.
     */
    public SelectMaker usePaging(){
        return this;
    }
    public SelectMaker useCount(){
        return this;
    }
    //重置某个属性,为了重新build
    public SelectMaker clearOrderBy() {
        // Replaces the builder, so the next build can apply the default paging order again.
        this.orderBy = new StringBuilder();
        return this;
    }
    public SelectMaker setTable(String tableName){
        attrs.selectUnique = tableName;
        return this;
    }
    @Override
    public BaseMaker setTableName(String attrName) {
        return this.setTable(attrName);
    }

    public static enum OrderBy{
        desc,
        asc
    }
}
