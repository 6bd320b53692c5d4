/*
 * Holds the request method and entity-kind enums, together with builders for the fallback error
 * payload that the HTTP sender returns when a request fails.
 */
package net;

import com.belmero.clibrary.R;

import obj.CApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

public class NetParams {
    public enum HttpMethod {
        Post, Get
    }

    public enum EntityType {
        Object,
        List,
        Map,
        JSONObject,
        JSONArray,
        None
    }

    /**
     * Produces {state:-1, show:true, msg:<network error string>}, or null if building the JSON
     * fails.
     */
    public static JSONObject createErrorJson() {
        try {
            return new JSONObject()
                    .put("state", -1)
                    .put("show", true)
                    .put("msg", CApplication.appContext.getString(R.string.str_net_error));
        } catch (JSONException e) {
            Logger.printException(NetParams.class, e);
        }
        return null;
    }

    /**
     * Wraps that error object in an array with one element.
     */
    public static JSONArray createErrorJsonArray() {
        try {
            JSONArray array = new JSONArray();
            array.put(createErrorJson());
            return array;
        } catch (Exception e) {
            Logger.printException(NetParams.class, e);
        }
        return null;
    }
}
