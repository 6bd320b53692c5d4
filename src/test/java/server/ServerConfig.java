package server;

import org.json.JSONObject;

/** For tests: the server stand-in's config entries, as its operators would set them. */
public final class ServerConfig {
    /** the update info (config 90001): versionCode, info, url, isForce; change it in place */
    public static JSONObject updateInfo(Main server) {
        return server.store.data.optJSONObject("config").optJSONObject("90001");
    }
}
