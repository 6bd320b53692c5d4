package data;

import org.json.JSONObject;

/**
 * Reads an object through JsonCache: the cached instance, cached first when new.
 */
public class JsonHelper {
    public static final JsonHelper instance = new JsonHelper();

    public static JSONObject convert(Object model, JSONObject obj) {
        return JsonCache.instance.getByPath(model, obj);
    }

    public JSONObject resolveObject(Object model, JSONObject obj) {
        return JsonCache.instance.getByPath(model, obj);
    }
}
