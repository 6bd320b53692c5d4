package data;

import org.json.JSONObject;

/**
 * Reads an object through JsonCache and records the model as its watcher.
 */
public class Monitor {
    public static final Monitor instant = new Monitor();

    public JSONObject getJSONObject(Object model, JSONObject obj) {
        return JsonCache.instance.getByPath(model, obj);
    }
}
