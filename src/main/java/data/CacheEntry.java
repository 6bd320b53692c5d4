package data;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One object held by JsonCache, with the monitor keys of the models that read it.
 */
public class CacheEntry {
    public JSONObject json;
    public Set<String> monitorKeys = new CopyOnWriteArraySet<>();

    public CacheEntry(JSONObject json) {
        this.json = json;
    }
}
