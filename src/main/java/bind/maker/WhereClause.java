/*
 * Collects where conditions as JSON objects with relation, column, symbol and numbered values v1,
 * v2 and so on. It also keeps the latest values per column in a map. serializeClauses() flattens
 * the list into one delimited string and can store it on a BindAttrs.
 */
package bind.maker;

import android.text.TextUtils;

import bind.obj.BindAttrs;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Logger;

public class WhereClause {
    /**
     * Keyed by column, so a second condition on the same column replaces the stored values while
     * clauses keeps both.
     */
    public HashMap<String,Object[]> conditionMap = new HashMap<String,Object[]>();
    public JSONArray clauses = new JSONArray();
    public WhereClause() {
    }
    /**
     * Values are numbered from 1: ("and", "age", "between", 18, 30) gives v1=18, v2=30. A null
     * values array or a failing put returns null.
     */
    public static JSONObject buildClause(String relation,String column,String symbol,Object... values){
        try {
            JSONObject json = new JSONObject();
            json.put("relation",relation);
            json.put("column",column);
            json.put("symbol",symbol);
            if(values!=null){
                int cnt=1;
                for(Object value:values) {
                    json.put("v" + cnt++, value);
                }
                return json;
            }
        }catch(Exception ex){
            Logger.printException(WhereClause.class, ex);
        }
        return null;
    }
    public WhereClause addCondition(String relation, String column, String symbol, Object value){
        addConditionValues(relation, column, symbol, new Object[] {value});
        return this;
    }
    public WhereClause addConditionValues(String relation, String column, String symbol, Object[] value){
        // Conditions without a column or symbol are dropped silently.
        if(TextUtils.isEmpty(column) || TextUtils.isEmpty(symbol)) return this;
        // Only "or" is kept; null or any other relation becomes "and".
        relation =relation==null?"and":relation.equals("or")?"or":"and";
        try {
            JSONObject clause = buildClause(relation, column, symbol, value);
            if(clause!=null){
                clauses.put(clause);
                conditionMap.put(column,value);
            }
        }catch(Exception ex){
            Logger.printException(WhereClause.class, ex);
        }
        return this;
    }

    /**
     * format delimiter to |
     * @return the joined clause
     */
    public String serializeClauses(BindAttrs attrs){
        String clause = null;
        try {
            int cnt = clauses.length();
            String[] ins = new String[cnt];
            StringBuilder whereBuilder = new StringBuilder();
            for (int i = 0; i < cnt; i++) {
                JSONObject json = clauses.getJSONObject(i);
                whereBuilder.append("|");
                whereBuilder.append(json.getString("relation") + ",");
                whereBuilder.append(json.getString("column") + ",");
                whereBuilder.append(json.getString("symbol") + ",");
                for (int j = 1; json.has("v" + j); j++) {
                    whereBuilder.append(json.get("v" + j) + ",");
                }
            }
            clause = whereBuilder.substring(1);
            if (attrs != null) {
                attrs.whereClause = clause;
            }
            return clause;
        } catch (Exception ex) {
            Logger.printException(WhereClause.class, ex);
            return clause;
        }
    }
}
