package server;

import org.json.JSONObject;

/** For tests: another member acting on the server stand-in, as their own device would send it. */
public final class OtherMember {
    private final Main server;
    public final JSONObject me;

    public OtherMember(Main server, String qqId) {
        this.server = server;
        this.me = server.store.makeMember("qq", qqId, 30);
    }

    public String id() {
        return me.optString("consumerid");
    }

    /** a system message (type 0) of a category for a member, as the operators send it */
    public static void systemMessage(Main server, String ownerid, String content, int category) {
        server.store.notify(ownerid, "", 0, "", content, category);
    }

    /** sends one request as this member; its answer (state, msg, data) */
    public JSONObject post(String unique, Object... params) {
        return new Api(server.store).run(Store.obj("unique", unique, "param", Store.obj(params)),
                server.store.user(id()), "http://127.0.0.1:" + server.port());
    }
}
