/*
 * Builds a generic request whose unique key depends on executeType. If uniqueKey is unset, the
 * matching attrs unique is picked, with executeUnique as the last fallback. A post-form result
 * gets optional ordering and paging entries in its "param" object. Otherwise the request goes to
 * the fixed "execute" table, and params is stored back on the attrs as default data. Failures are
 * logged and then rethrown.
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import org.json.JSONObject;

import utils.Logger;

public class ExecuteMaker extends BaseMaker {

    /**
     * setExecuteType() changes both this and actionType, so the key choice and the "action" sent
     * stay in step.
     */
    public ActionType executeType = ActionType.post;//总之设置成这个好了

    public StringBuilder orderBy = new StringBuilder();

    public ExecuteMaker() {
        this(null);
    }

    public ExecuteMaker(BindAttrs attrs) {
        super(ActionType.post,attrs);
    }

    //alter for http post
    @Override
    public JSONObject build(){
        try {
            if(executeType==null){
                 throw new Exception("no execute type");
            }
            // Only used when no key was set beforehand; for example, executeType update picks
            // attrs.updateUnique. The none type has no case and leaves the key empty.
            if (TextUtils.isEmpty(uniqueKey)) {
                switch (executeType) {
                    case select:
                        uniqueKey = attrs.selectUnique;
                        break;
                    case update:
                        uniqueKey = attrs.updateUnique;
                        break;
                    case insert:
                        uniqueKey = attrs.insertUnique;
                        break;
                    case delete:
                        uniqueKey = attrs.deleteUnique;
                        break;
                    case execute:
                        uniqueKey = attrs.executeUnique;
                        break;
                    case post:
                        uniqueKey = attrs.postUnique;
                        break;
                }
            }
            // Still empty, for example with type none or an unset attrs field, falls back to
            // executeUnique.
            uniqueKey = TextUtils.isEmpty(uniqueKey)?attrs.executeUnique:uniqueKey;
            JSONObject connect = buildPost();
            if (connect != null) {//if is http post
                // "param" is always present here because buildPost() puts params in it.
                JSONObject cnnParams = connect.optJSONObject("param");
                if (orderBy.length() > 0) {
                    cnnParams.put("orderby", orderBy.toString());
                }
                // Unlike SelectMaker, "ps" and "p" are left out entirely when not positive,
                // instead of being sent as "".
                if (attrs.firstIndex > 0) {
                    cnnParams.put("ps", attrs.firstIndex);
                }
                if (attrs.lastIndex > 0) {
                    cnnParams.put("p", attrs.lastIndex);
                }
                return connect;
            } else {
                //if is not http post
                String primaryAttr = attrs.getPrimaryKey();
                // When params carry a value under the primary key name, that value is written to
                // the attrs once before building.
                if(params.has(primaryAttr)) attrs.setValueOnce(params.optString(primaryAttr));
                // A fixed name so buildRequest()'s empty table check passes.
                this.tableName = "execute";
                JSONObject json = super.build();
                // After build, the attrs hold the same params object, including the keys merged
                // from the execute JSON.
                attrs.defaultData = params;
                return json;
            }

        }catch(Exception ex){
            Logger.printException(ExecuteMaker.class, ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public BaseMaker setTableName(String attrName) {
        return this.setPostName(attrName);
    }

    public ExecuteMaker setExecuteType(ActionType actionType){
        executeType = actionType;
        this.actionType = actionType;
        return this;
    }

    public ExecuteMaker setPostName(String unique){
        attrs.postUnique = unique;
        return this;
    }
}
