package server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's records, kept in memory: one list of JSON rows a table, ids from one counter (the
 * client caches objects by the value of their key field alone, so ids must not repeat across
 * tables). It starts from the data file server/data.json (labels, categories, backgrounds,
 * config); every user, post, letter... is made through the app. The views here shape rows the
 * way the screens read them (author name/avatar, counts, the viewer's like/collect/follow flags).
 */
public final class Store {
    /** key field of each table's rows */
    static final Map<String, String> KEYS = Map.ofEntries(
            Map.entry("consumer", "consumerid"), Map.entry("private_user", "private_userid"),
            Map.entry("essay", "essayid"), Map.entry("eval", "evalid"), Map.entry("like", "likeid"),
            Map.entry("collection", "collectionid"), Map.entry("relation", "relationid"),
            Map.entry("msg", "msgid"), Map.entry("private", "privateid"), Map.entry("refuse", "refuseid"),
            Map.entry("private_collect", "collectid"), Map.entry("group", "groupid"),
            Map.entry("group_user", "group_userid"), Map.entry("record", "recordid"),
            Map.entry("leave", "leaveid"), Map.entry("feedback", "feedbackid"), Map.entry("bill", "billid"),
            Map.entry("oss_token", "accessKeyId"));
    /** essay kinds (reftype) */
    static final int DIARY = 1, RECOMMEND = 2, SECRET = 3, ACTIVITY = 4;

    final JSONObject data;
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    /** uploaded files: bucket/key -> bytes, and their content types */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, String> fileTypes = new LinkedHashMap<>();
    private long lastId = 100000;
    private static final SecureRandom RANDOM = new SecureRandom();

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/server/data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("server/data.json not readable", e);
        }
    }

    // ---------------------------------------------------------------- rows

    List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** adds a row under a new id (and crtime when absent) and returns it */
    JSONObject insert(String table, JSONObject row) {
        put(row, KEYS.get(table), newId());
        if (!row.has("crtime")) put(row, "crtime", now());
        table(table).add(row);
        return row;
    }

    JSONObject get(String table, String id) {
        if (id == null || id.isEmpty()) return null;
        String key = KEYS.get(table);
        for (JSONObject row : table(table)) if (id.equals(row.optString(key))) return row;
        return null;
    }

    List<JSONObject> select(String table, Predicate<JSONObject> where) {
        return table(table).stream().filter(where).collect(Collectors.toList());
    }

    JSONObject first(String table, Predicate<JSONObject> where) {
        for (JSONObject row : table(table)) if (where.test(row)) return row;
        return null;
    }

    int count(String table, Predicate<JSONObject> where) {
        return (int) table(table).stream().filter(where).count();
    }

    int remove(String table, Predicate<JSONObject> where) {
        int before = table(table).size();
        table(table).removeIf(where);
        return before - table(table).size();
    }

    /** every table: drops the rows that name the user in one of the user fields */
    void removeUserRows(String consumerid) {
        String[] fields = {"consumerid", "ownerid", "fromid", "toid", "refid", "like_consumer",
                "collection_consumer", "to_consumerid", "targetid"};
        for (String t : new ArrayList<>(tables.keySet())) {
            table(t).removeIf(r -> {
                for (String f : fields) if (consumerid.equals(r.optString(f))) return true;
                return false;
            });
        }
    }

    // ---------------------------------------------------------------- values

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String today() {
        return now().substring(0, 10);
    }

    static Date parse(String s) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(f).parse(s);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    static String randomText(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    static int random(int bound) {
        return RANDOM.nextInt(bound);
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) put(o, (String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    /** SQL LIKE: % any text, _ one character; an empty pattern matches everything */
    static boolean like(String value, String pattern) {
        if (pattern == null || pattern.isEmpty()) return true;
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '%') re.append(".*");
            else if (ch == '_') re.append('.');
            else re.append(Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE)
                .matcher(value == null ? "" : value).matches();
    }

    static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String s : (list == null ? "" : list).split("[,，]")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** text of an html fragment, for search and page titles */
    static String text(String html) {
        return (html == null ? "" : html).replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    // ---------------------------------------------------------------- data file

    List<JSONObject> categories(int type) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = data.optJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (c.optInt("type") == type) out.add(c);
        }
        return out;
    }

    /** the label category (type 11000) with that name or code */
    JSONObject label(String nameOrCode) {
        for (JSONObject c : categories(11000))
            if (nameOrCode.equals(c.optString("name")) || nameOrCode.equals(c.optString("code"))) return c;
        return null;
    }

    /** an address of this server from a path in the data file */
    static String url(String base, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    // ---------------------------------------------------------------- users

    JSONObject user(String consumerid) {
        return get("consumer", consumerid);
    }

    JSONObject privateUser(String consumerid) {
        return first("private_user", p -> consumerid.equals(p.optString("consumerid")));
    }

    String name(String consumerid) {
        JSONObject u = user(consumerid);
        return u == null ? "" : u.optString("name");
    }

    /** the anonymous nickname a user goes by in letters and chats */
    String nick(String consumerid) {
        JSONObject p = privateUser(consumerid);
        return p == null ? "" : p.optString("nickname");
    }

    boolean isMember(JSONObject u) {
        if (u.optInt("state") == 40 || u.optInt("state") == 50) return false;
        Date validity = parse(u.optString("validity"));
        return validity != null && validity.after(new Date());
    }

    /** a member whose time has run out is marked state 50 (buy again) */
    void checkValidity(JSONObject u) {
        if (u.optInt("state") == 10 && !isMember(u)) put(u, "state", 50);
    }

    /** grants membership for a number of days from now (or from the end of the current term) */
    void grantMembership(JSONObject u, int days) {
        Date validity = parse(u.optString("validity"));
        long from = validity != null && validity.after(new Date()) ? validity.getTime() : System.currentTimeMillis();
        put(u, "validity", date(from + days * 86400000L));
        put(u, "state", 10);
        if (u.optString("invite_code").isEmpty()) {
            String code = randomText(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            while (!inviteCodeFree(code)) code = randomText(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            put(u, "invite_code", code);
        }
    }

    private boolean inviteCodeFree(String code) {
        return first("consumer", o -> code.equals(o.optString("invite_code"))) == null;
    }

    /** finds the account for a sign-in token (or makes it, not a member), and gives it a new session token */
    JSONObject signIn(String provider, String accessToken, JSONObject profile) {
        String field = "access_token_" + provider;
        JSONObject u = first("consumer", o -> accessToken.equals(o.optString(field)));
        if (u == null) {
            u = insert("consumer", obj(field, accessToken, "state", 40, "validity", "",
                    "name", profile.optString("name"), "avatar", profile.optString("avatar"),
                    "city", profile.optString("city"), "signature", "", "area", ""));
            put(u, "tim_identifier", "tim" + u.optString("consumerid"));
            JSONObject bg = data.optJSONObject("backgrounds");
            for (String k : new String[]{"bg_url", "essay_url", "recommend_url", "private_url"}) put(u, k, bg.optString(k));
            insert("private_user", obj("consumerid", u.optString("consumerid"), "tim_identifier",
                    u.optString("tim_identifier"), "state", 100, "enable_view", true, "receive", true,
                    "private_times", data.optInt("private_times"), "identity", "", "image", ""));
        }
        // a member made beforehand (by test code) takes the name its first sign-in brings
        if (u.optString("name").isEmpty()) put(u, "name", profile.optString("name"));
        put(u, "token", randomText(16, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"));
        checkValidity(u);
        return u;
    }

    /**
     * For test code: the account for a sign-in token made a member for some days (a test
     * that needs a member makes one here; nothing in the data file is a member).
     */
    public synchronized JSONObject makeMember(String provider, String accessToken, int days) {
        JSONObject u = first("consumer", o -> accessToken.equals(o.optString("access_token_" + provider)));
        if (u == null) {
            u = signIn(provider, accessToken, new JSONObject());
            put(u, "token", "");
        }
        grantMembership(u, days);
        return copy(u);
    }

    /** For test code: a public diary (reftype 1) by a user, with labels; answers its essayid. */
    public synchronized String makeDiary(String consumerid, String content, String labels) {
        return insert("essay", obj("consumerid", consumerid, "refid", consumerid, "reftype", DIARY, "content", content,
                "labels", labels, "official_labels", "", "cryptonym", false, "version", 2, "groupid", "",
                "share_sum", 0, "photo_arr", new JSONArray())).optString("essayid");
    }

    /** For test code: an essay as its owner sees it (with its counts), or null when there is none. */
    public synchronized JSONObject essay(String essayid) {
        JSONObject e = get("essay", essayid);
        return e == null ? null : essayView(e, user(e.optString("consumerid")), "");
    }

    Set<String> following(String consumerid) {
        return relations(consumerid, "attention");
    }

    Set<String> blocked(String consumerid) {
        return relations(consumerid, "black");
    }

    private Set<String> relations(String ownerid, String type) {
        Set<String> out = new HashSet<>();
        for (JSONObject r : table("relation"))
            if (ownerid.equals(r.optString("ownerid")) && type.equals(r.optString("type"))) out.add(r.optString("consumerid"));
        return out;
    }

    boolean hasRelation(String ownerid, String consumerid, String type) {
        return first("relation", r -> ownerid.equals(r.optString("ownerid")) && consumerid.equals(r.optString("consumerid"))
                && type.equals(r.optString("type"))) != null;
    }

    // ---------------------------------------------------------------- views

    /** the signed-in user's own object (what the app caches as the login user) */
    JSONObject selfView(JSONObject u, String base) {
        JSONObject v = copy(u);
        for (String k : new String[]{"access_token_qq", "access_token_sina", "access_token_wx", "reject_categories"}) v.remove(k);
        put(v, "pk", "consumerid");
        for (String k : new String[]{"avatar", "bg_url", "essay_url", "recommend_url", "private_url"}) put(v, k, url(base, v.optString(k)));
        JSONObject p = privateUser(u.optString("consumerid"));
        if (p != null) {
            put(v, "private_user", privateView(p, null, base));
            if (p.has("nickname")) put(v, "nickname", p.optString("nickname"));
        }
        counts(v, u.optString("consumerid"));
        return v;
    }

    /** a user as another user sees them */
    JSONObject userView(JSONObject u, JSONObject viewer, String base) {
        String id = u.optString("consumerid");
        if (viewer != null && id.equals(viewer.optString("consumerid"))) return selfView(u, base);
        JSONObject v = obj("pk", "consumerid", "consumerid", id);
        for (String k : new String[]{"name", "avatar", "signature", "city", "area", "sex", "bg_url", "tim_identifier", "crtime"})
            put(v, k, k.endsWith("url") || k.equals("avatar") ? url(base, u.optString(k)) : u.optString(k));
        counts(v, id);
        if (viewer != null) {
            String me = viewer.optString("consumerid");
            put(v, "is_attention", hasRelation(me, id, "attention") ? 1 : 0);
            put(v, "is_black", hasRelation(me, id, "black") ? 1 : 0);
            put(v, "is_attention_me", hasRelation(id, me, "attention") ? 1 : 0);
        }
        return v;
    }

    private void counts(JSONObject v, String id) {
        put(v, "attention_sum", count("relation", r -> id.equals(r.optString("ownerid")) && "attention".equals(r.optString("type"))));
        put(v, "fans_sum", count("relation", r -> id.equals(r.optString("consumerid")) && "attention".equals(r.optString("type"))));
        put(v, "essay_sum", count("essay", e -> id.equals(e.optString("consumerid"))));
        put(v, "leave_sum", count("leave", l -> id.equals(l.optString("ownerid"))));
        put(v, "collection_sum", count("collection", c -> id.equals(c.optString("collection_consumer"))));
    }

    JSONObject privateView(JSONObject p, JSONObject viewer, String base) {
        JSONObject v = copy(p);
        put(v, "pk", "private_userid");
        put(v, "image", url(base, v.optString("image")));
        if (viewer != null) {
            String me = viewer.optString("consumerid"), other = p.optString("consumerid");
            put(v, "to_consumerid", other);
            put(v, "is_collect", first("private_collect", c -> me.equals(c.optString("consumerid"))
                    && other.equals(c.optString("to_consumerid"))) != null ? 1 : 0);
            put(v, "is_refuse", refuses(me, other) ? 1 : 0);
            put(v, "is_receive", refuses(other, me) ? 0 : 1);
        }
        return v;
    }

    boolean refuses(String refuser, String sender) {
        return first("refuse", r -> refuser.equals(r.optString("consumerid")) && sender.equals(r.optString("targetid"))) != null;
    }

    JSONObject essayView(JSONObject e, JSONObject viewer, String base) {
        JSONObject v = copy(e);
        String id = e.optString("essayid"), author = e.optString("consumerid");
        put(v, "pk", "essayid");
        put(v, "ownerid", author);
        JSONObject u = user(author);
        put(v, "name", u == null ? "" : u.optString("name"));
        put(v, "avatar", u == null ? "" : url(base, u.optString("avatar")));
        if (e.optInt("reftype") == SECRET) put(v, "secretid", id);
        put(v, "like_sum", count("like", l -> id.equals(l.optString("essayid"))));
        put(v, "eval_sum", count("eval", c -> id.equals(c.optString("essayid"))));
        put(v, "collection_sum", count("collection", c -> id.equals(c.optString("essayid"))));
        JSONArray labels = new JSONArray();
        for (String label : split(e.optString("labels"))) {
            JSONObject cat = e.optInt("reftype") == ACTIVITY ? null : label(label);
            labels.put(obj("name", cat == null ? label : cat.optString("name"), "type", cat == null ? "" : "11000"));
        }
        for (String name : split(e.optString("official_labels"))) labels.put(obj("name", name, "type", "13000"));
        put(v, "label_arr", labels);
        JSONArray photos = new JSONArray();
        Matcher img = Pattern.compile("<img[^>]*?src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE).matcher(e.optString("content"));
        while (img.find()) photos.put(obj("photo", img.group(1)));
        if (e.optJSONArray("photo_arr") != null && e.optJSONArray("photo_arr").length() > 0) photos = e.optJSONArray("photo_arr");
        put(v, "photo_arr", photos);
        put(v, "photo", photos.length() > 0 ? photos.optJSONObject(0).optString("photo") : "");
        List<JSONObject> evals = select("eval", c -> id.equals(c.optString("essayid")) && c.optString("replyid").isEmpty());
        JSONArray latest = new JSONArray();
        for (JSONObject c : evals.subList(Math.max(0, evals.size() - 3), evals.size())) latest.put(evalView(c, viewer, base));
        put(v, "eval_arr", latest);
        if (viewer != null) {
            String me = viewer.optString("consumerid");
            put(v, "is_like", first("like", l -> id.equals(l.optString("essayid")) && me.equals(l.optString("like_consumer"))) != null ? 1 : 0);
            put(v, "is_collect", first("collection", c -> id.equals(c.optString("essayid")) && me.equals(c.optString("collection_consumer"))) != null ? 1 : 0);
            put(v, "is_attention", hasRelation(me, author, "attention") ? 1 : 0);
        }
        return v;
    }

    JSONObject evalView(JSONObject c, JSONObject viewer, String base) {
        JSONObject v = copy(c);
        String id = c.optString("evalid");
        put(v, "pk", "evalid");
        JSONObject u = user(c.optString("consumerid"));
        boolean anonymous = c.optBoolean("cryptonym");
        put(v, "name", anonymous ? c.optString("nick") : u == null ? "" : u.optString("name"));
        put(v, "avatar", anonymous || u == null ? "" : url(base, u.optString("avatar")));
        JSONObject replied = get("eval", c.optString("reply_eval"));
        if (replied != null) put(v, "re_name", replied.optBoolean("cryptonym") ? replied.optString("nick") : name(replied.optString("consumerid")));
        put(v, "like_sum", count("like", l -> id.equals(l.optString("evalid"))));
        if (viewer != null) {
            String me = viewer.optString("consumerid");
            put(v, "is_like", first("like", l -> id.equals(l.optString("evalid")) && me.equals(l.optString("like_consumer"))) != null ? 1 : 0);
        }
        return v;
    }

    JSONObject letterView(JSONObject l, String base) {
        JSONObject v = copy(l);
        put(v, "pk", "privateid");
        String from = l.optString("fromid"), to = l.optString("toid");
        JSONObject pf = privateUser(from), pt = privateUser(to);
        put(v, "from_name", pf == null ? "" : pf.optString("nickname"));
        put(v, "to_name", pt == null ? "" : pt.optString("nickname"));
        put(v, "nickname", v.optString("from_name"));
        put(v, "from_image", pf == null ? "" : url(base, pf.optString("image")));
        put(v, "to_image", pt == null ? "" : url(base, pt.optString("image")));
        put(v, "from_private_userid", pf == null ? "" : pf.optString("private_userid"));
        put(v, "private_userid", pt == null ? "" : pt.optString("private_userid"));
        return v;
    }

    JSONObject groupView(JSONObject g, JSONObject viewer, String base) {
        JSONObject v = copy(g);
        String id = g.optString("groupid");
        put(v, "pk", "groupid");
        JSONObject creator = user(g.optString("consumerid"));
        put(v, "name", creator == null ? "" : creator.optString("name"));
        put(v, "avatar", creator == null ? "" : url(base, creator.optString("avatar")));
        put(v, "user_sum", count("group_user", m -> id.equals(m.optString("groupid"))));
        put(v, "essay_sum", count("essay", e -> id.equals(e.optString("groupid"))));
        if (viewer != null) {
            String me = viewer.optString("consumerid");
            put(v, "is_add", first("group_user", m -> id.equals(m.optString("groupid")) && me.equals(m.optString("consumerid"))) != null ? "1" : "0");
        }
        return v;
    }

    /** a message, with the name and picture of who caused it (their anonymous ones for letters) */
    JSONObject msgView(JSONObject m, String base) {
        JSONObject v = copy(m);
        put(v, "pk", "msgid");
        String actor = m.optString("consumerid");
        int type = m.optInt("type");
        if (type >= 70 && type <= 80) {
            JSONObject p = privateUser(actor);
            put(v, "name", p == null ? "" : p.optString("nickname"));
            put(v, "avatar", p == null ? "" : url(base, p.optString("image")));
        } else {
            JSONObject u = user(actor);
            put(v, "name", u == null ? "" : u.optString("name"));
            put(v, "avatar", u == null ? "" : url(base, u.optString("avatar")));
        }
        return v;
    }

    /** a notice for a user (not sent to the one who caused it) */
    void notify(String ownerid, String actor, int type, String target, String content, int category) {
        if (ownerid == null || ownerid.isEmpty() || ownerid.equals(actor)) return;
        JSONObject owner = user(ownerid);
        if (owner == null) return;
        JSONArray rejected = owner.optJSONArray("reject_categories");
        if (category != 0 && rejected != null && rejected.toString().contains("\"" + category + "\"")) return;
        insert("msg", obj("ownerid", ownerid, "consumerid", actor, "type", type, "target", target,
                "content", content, "category", category, "state", 0));
    }
}
