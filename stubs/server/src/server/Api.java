/*
 * Answers the app's batch requests from the Store's tables. The constructor registers each request
 * name with its handler in TABLE, marking some as served without a session (open) and some as
 * allowed for non-members (member). run looks up a maker's handler and checks the session and the
 * membership. It then turns the handler's result, or a Fail, into one answer element with stamp,
 * action, state, msg, show, total and data. Handlers read params through Call, which trims values
 * and reads a JSON null as empty. Most list handlers end in page.
 */
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import static server.Store.ACTIVITY;
import static server.Store.DIARY;
import static server.Store.RECOMMEND;
import static server.Store.SECRET;
import static server.Store.obj;
import static server.Store.put;

/**
 * The request names the app sends (ExecuteMaker's "unique"), each with its handler, in one table
 * ({@link #TABLE}). A handler reads the maker's params and the signed-in account (the actor is
 * always the session's account, whatever id a param names) and returns the answer's data.
 * Lists page with p (from 1) and ps and report the total.
 */
final class Api {
    interface Handler {
        Object run(Call c) throws Exception;
    }

    /** a request: its name, params, the signed-in account (or null) and this server's address */
    static final class Call {
        final String name;
        final JSONObject p, me;
        final String base;

        Call(String name, JSONObject p, JSONObject me, String base) {
            this.name = name;
            this.p = p;
            this.me = me;
            this.base = base;
        }

        String s(String key) {
            Object v = p.opt(key);
            return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
        }

        boolean b(String key) {
            String v = s(key);
            return v.equals("true") || v.equals("1");
        }

        int i(String key, int otherwise) {
            try {
                return Integer.parseInt(s(key).replaceAll("\\.0+$", ""));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        String me() {
            return me.optString("consumerid");
        }
    }

    /** an answer other than a plain success (data and total from the handler) */
    static final class Reply {
        int state = 1;
        Object data = new JSONArray();
        String msg = "", action;
        boolean show;
        int total = -1;
    }

    static final class Fail extends RuntimeException {
        final int state;

        Fail(int state, String msg) {
            super(msg);
            this.state = state;
        }
    }

    static Fail fail(String msg) {
        return new Fail(0, msg);
    }

    private static final Set<String> ACTIONS = Set.of("select", "update", "insert", "delete", "execute", "none", "post");
    /** requests served without a session */
    private final Set<String> open = new HashSet<>();
    /** requests an account that is not a member may send (sign in, the membership screen, leaving) */
    private final Set<String> forNonMembers = new HashSet<>();
    final Map<String, Handler> TABLE = new LinkedHashMap<>();
    private final Store st;
    /** the OSS endpoint: the HTTPS port by name, as the SDK takes an IP only over http, and OssUploader's addresses are https */
    String ossEndpoint;
    private final String paySecret = Store.randomText(32, "0123456789abcdef");

    Api(Store store) {
        st = store;
        // ------------------------------------------------------------ config, sign-in, membership
        open("project_config_select", c -> {
            JSONObject config = Store.copy(st.data.optJSONObject("config"));
            for (String k : new String[]{"10003", "10004", "10005", "10008", "10009"}) put(config, k, Store.url(c.base, config.optString(k)));
            put(config, "90001", config.optJSONObject("90001").toString());
            return list(config);
        });
        open("api_login", this::signIn);
        member("api_consumer_get", c -> list(st.selfView(c.me, c.base)));
        member("api_consumer_update", this::updateConsumer);
        member("api_invite_into", c -> {
            String code = c.s("invite_code").toUpperCase();
            JSONObject owner = code.isEmpty() ? null : st.first("consumer", u -> code.equals(u.optString("invite_code")));
            if (owner == null || owner == c.me || !st.isMember(owner)) throw fail("邀请码无效");
            st.grantMembership(c.me, st.data.optJSONObject("membership").optInt("invite_days"));
            st.notify(owner.optString("consumerid"), c.me(), 0, c.me(), "有新的格友通过你的邀请码加入了", 1);
            st.notify(c.me(), owner.optString("consumerid"), 0, c.me(), "会员已开通，有效期至 " + c.me.optString("validity"), 0);
            return list(st.selfView(c.me, c.base));
        });
        member("api_create_pay", this::createPay);
        table("complex_order_cancel", c -> {
            JSONObject bill = myBill(c);
            if (!"unpaid".equals(bill.optString("state"))) throw fail("订单不能取消");
            put(bill, "state", "cancel");
            return list(bill);
        });
        table("complex_order_finish", c -> {
            JSONObject bill = myBill(c);
            if (!"paid".equals(bill.optString("state"))) throw fail("订单未支付");
            put(bill, "state", "finish");
            return list(bill);
        });
        member("api_user_cancellation", c -> {
            st.removeUserRows(c.me());
            st.remove("consumer", u -> u.optString("consumerid").equals(c.me()));
            return new JSONArray();
        });
        // ValidCodeLogic's code request (nothing in the app uses it): a code for the mobile, valid
        // 10 minutes; no SMS gateway here, so only a test request (test=true) gets the code back
        open("extra_sms_send_reset_pass", c -> {
            if (!c.s("mobile").matches("1\\d{10}")) throw fail("手机号格式不正确");
            String code = Store.randomText(6, "0123456789");
            st.remove("sms", x -> c.s("mobile").equals(x.optString("mobile")));
            st.table("sms").add(obj("mobile", c.s("mobile"), "logintype", c.s("logintype"), "code", code,
                    "expiration", Store.date(System.currentTimeMillis() + 600000L)));
            return c.b("test") ? list(obj("mobile", c.s("mobile"), "code", code)) : new JSONArray();
        });
        table("extra_oss_get_token", c -> {
            JSONObject oss = st.data.optJSONObject("oss");
            // The key id, secret and token are random text made here, not credentials issued by
            // Alibaba Cloud STS. Only an endpoint that does not check them against STS can accept
            // them.
            JSONObject sts = obj("accessKeyId", "STS." + Store.randomText(16, "ABCDEFGHJKLMNPQRSTUVWXYZ0123456789"),
                    "accessKeySecret", Store.randomText(30, "abcdefghijkmnpqrstuvwxyz0123456789"),
                    "securityToken", Store.randomText(64, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"),
                    "expiration", Store.date(System.currentTimeMillis() + oss.optInt("token_minutes") * 60000L),
                    "endpoint", ossEndpoint, "bucket", oss.optString("bucket"), "consumerid", c.me());
            st.table("oss_token").add(sts);
            return list(sts);
        });

        // ------------------------------------------------------------ users and relations
        table("api_consumer_info_v2", c -> list(st.userView(need(c, "consumer", "ownerid"), c.me, c.base)));
        table("api_consumer_home", c -> list(st.userView(c.s("ownerid").isEmpty() ? c.me : need(c, "consumer", "ownerid"), c.me, c.base)));
        table("api_relation_attention_v4", c -> {
            String target = need(c, "consumer", "consumerid").optString("consumerid");
            if (target.equals(c.me())) throw fail("不能关注自己");
            if (!st.hasRelation(c.me(), target, "attention")) {
                st.insert("relation", obj("ownerid", c.me(), "consumerid", target, "type", "attention", "content", c.s("content")));
                st.notify(target, c.me(), 30, c.me(), c.s("content"), 0);
            }
            return new JSONArray();
        });
        table("api_relation_attention_delete", c -> relationDelete(c, "attention"));
        table("api_relation_black", c -> {
            String target = need(c, "consumer", "consumerid").optString("consumerid");
            if (target.equals(c.me())) throw fail("不能屏蔽自己");
            if (!st.hasRelation(c.me(), target, "black")) st.insert("relation", obj("ownerid", c.me(), "consumerid", target, "type", "black"));
            return new JSONArray();
        });
        table("api_relation_black_delete", c -> relationDelete(c, "black"));
        table("api_relation_delete", c -> relationDelete(c, null));
        table("api_relation_attention_list", c -> users(c, st.select("relation", r -> c.me().equals(r.optString("ownerid"))
                && "attention".equals(r.optString("type"))), "consumerid"));
        table("api_relation_attention_me_list", c -> users(c, st.select("relation", r -> c.me().equals(r.optString("consumerid"))
                && "attention".equals(r.optString("type"))), "ownerid"));
        table("api_relation_black_list", c -> users(c, st.select("relation", r -> c.me().equals(r.optString("ownerid"))
                && "black".equals(r.optString("type"))), "consumerid"));
        table("api_user_card_list", c -> {
            Set<String> blocked = st.blocked(c.me());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : newestFirst(st.select("consumer", u -> !u.optString("consumerid").equals(c.me())
                    && !blocked.contains(u.optString("consumerid"))))) rows.add(st.userView(u, c.me, c.base));
            return page(c, rows);
        });

        // ------------------------------------------------------------ categories
        table("api_category_get", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cat : st.categories(c.i("type", 0))) rows.add(categoryView(cat, c.base));
            return page(c, rows);
        });
        table("api_category_diary_get", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cat : st.categories(11000)) rows.add(put(categoryView(cat, c.base), "labels", cat.optString("name")));
            return page(c, rows);
        });

        // ------------------------------------------------------------ essays: feeds and owners' lists
        Handler diaries = c -> essays(c, e -> feed(c, e) && (e.optInt("reftype") == DIARY || e.optInt("reftype") == ACTIVITY)
                && labels(e, c.s("labels")) && cryptonym(c, e), null);
        for (String name : new String[]{"api_essay_list_new", "api_essay_list_v4", "api_essay_list_v5", "api_essay_list_v6"}) table(name, diaries);
        table("api_recommend_list_new", c -> recommends(c, null));
        table("api_recommend_list", c -> recommends(c, Comparator.comparingInt((JSONObject e) -> st.count("like",
                l -> e.optString("essayid").equals(l.optString("essayid")))).reversed()));
        table("api_activity_list", c -> essays(c, e -> feed(c, e) && e.optInt("reftype") == ACTIVITY && labels(e, c.s("labels")), null));
        table("api_essay_attention_list", c -> {
            Set<String> following = st.following(c.me());
            return essays(c, e -> feed(c, e) && following.contains(e.optString("consumerid")) && e.optInt("reftype") != SECRET, null);
        });
        table("api_essay_search", c -> essays(c, e -> feed(c, e) && e.optInt("reftype") != SECRET
                && (Store.like(Store.text(e.optString("content")), search(c)) || Store.like(st.name(e.optString("consumerid")), search(c))), null));
        table("api_owner_essay_v4", c -> ownerEssays(c, c.s("consumerid")));
        table("api_owner_essay_v5", c -> ownerEssays(c, c.s("ownerid")));
        table("api_essay_collection_list", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject col : newestFirst(st.select("collection", x -> c.me().equals(x.optString("collection_consumer"))))) {
                JSONObject e = st.get("essay", col.optString("essayid"));
                if (e != null && visible(c, e)) rows.add(st.essayView(e, c.me, c.base));
            }
            return page(c, rows);
        });
        table("api_secret_list", c -> essays(c, e -> feed(c, e) && e.optInt("reftype") == SECRET, null));

        // ------------------------------------------------------------ essays: one essay
        table("api_essay_create", c -> createEssay(c, c.i("reftype", DIARY), true));
        table("api_activity_release", c -> createEssay(c, ACTIVITY, false));
        table("api_question_create", c -> createEssay(c, SECRET, false));
        table("api_group_essay_create", c -> {
            JSONObject g = need(c, "group", "groupid");
            if (!isGroupMember(g.optString("groupid"), c.me())) throw fail("请先加入小组");
            return createEssay(c, DIARY, false);
        });
        table("api_essay_detail", c -> list(st.essayView(visibleEssay(c, c.s("essayid")), c.me, c.base)));
        table("api_secret_detail", c -> list(st.essayView(visibleEssay(c, c.s("secretid")), c.me, c.base)));
        table("api_essay_update", c -> {
            JSONObject e = ownEssay(c, c.s("essayid"));
            for (String k : new String[]{"content", "labels", "crtime"}) if (c.p.has(k)) put(e, k, c.s(k));
            if (c.p.has("cryptonym")) put(e, "cryptonym", c.b("cryptonym"));
            if (Store.text(e.optString("content")).isEmpty() && !e.optString("content").contains("<img")) throw fail("内容不能为空");
            put(e, "uptime", Store.now());
            return list(st.essayView(e, c.me, c.base));
        });
        table("api_essay_delete", c -> {
            String id = ownEssay(c, c.s("essayid")).optString("essayid");
            st.remove("essay", e -> id.equals(e.optString("essayid")));
            for (JSONObject ev : st.select("eval", ev -> id.equals(ev.optString("essayid"))))
                st.remove("like", l -> ev.optString("evalid").equals(l.optString("evalid")));
            for (String t : new String[]{"eval", "like", "collection"}) st.remove(t, r -> id.equals(r.optString("essayid")));
            st.remove("msg", m -> m.optString("target").equals(id) || m.optString("target").contains("\"" + id + "\""));
            return new JSONArray();
        });
        table("api_essay_share", c -> {
            JSONObject e = visibleEssay(c, c.s("essayid"));
            put(e, "share_sum", e.optInt("share_sum") + 1);
            return new JSONArray();
        });
        table("api_essay_like", c -> {
            JSONObject e = visibleEssay(c, c.s("essayid"));
            if (st.first("like", l -> e.optString("essayid").equals(l.optString("essayid")) && c.me().equals(l.optString("like_consumer"))) == null) {
                st.insert("like", obj("essayid", e.optString("essayid"), "like_consumer", c.me()));
                st.notify(e.optString("consumerid"), c.me(), essayMsgType(e), e.optString("essayid"), "赞了你的帖子", 0);
            }
            return new JSONArray();
        });
        table("api_essay_like_delete", c -> {
            st.remove("like", l -> c.s("essayid").equals(l.optString("essayid")) && c.me().equals(l.optString("like_consumer")));
            return new JSONArray();
        });
        table("api_essay_collection", c -> {
            JSONObject e = visibleEssay(c, c.s("essayid"));
            if (st.first("collection", x -> e.optString("essayid").equals(x.optString("essayid")) && c.me().equals(x.optString("collection_consumer"))) == null)
                st.insert("collection", obj("essayid", e.optString("essayid"), "collection_consumer", c.me()));
            return new JSONArray();
        });
        table("api_essay_collection_delete", c -> {
            st.remove("collection", x -> c.s("essayid").equals(x.optString("essayid")) && c.me().equals(x.optString("collection_consumer")));
            return new JSONArray();
        });

        // ------------------------------------------------------------ comments
        table("api_eval_list", c -> {
            JSONObject e = visibleEssay(c, c.s("essayid"));
            Set<String> blocked = st.blocked(c.me());
            return evals(c, newestFirst(st.select("eval", ev -> e.optString("essayid").equals(ev.optString("essayid"))
                    && ev.optString("replyid").isEmpty() && !blocked.contains(ev.optString("consumerid")))));
        });
        table("api_eval_create", c -> createEval(c, null));
        table("api_eval_reply", c -> createEval(c, need(c, "eval", "reply_eval")));
        table("api_eval_delete", c -> {
            JSONObject ev = need(c, "eval", "evalid");
            JSONObject e = st.get("essay", ev.optString("essayid"));
            if (!c.me().equals(ev.optString("consumerid")) && (e == null || !c.me().equals(e.optString("consumerid")))) throw fail("只能删除自己的评论");
            st.remove("eval", x -> x == ev);
            st.remove("like", l -> ev.optString("evalid").equals(l.optString("evalid")));
            return new JSONArray();
        });
        table("api_eval_like", c -> {
            JSONObject ev = need(c, "eval", "evalid");
            if (st.first("like", l -> ev.optString("evalid").equals(l.optString("evalid")) && c.me().equals(l.optString("like_consumer"))) == null)
                st.insert("like", obj("evalid", ev.optString("evalid"), "like_consumer", c.me()));
            return new JSONArray();
        });
        table("api_eval_like_delete", c -> {
            st.remove("like", l -> c.s("evalid").equals(l.optString("evalid")) && c.me().equals(l.optString("like_consumer")));
            return new JSONArray();
        });
        table("api_secret_eval_create", c -> {
            JSONObject s = visibleEssay(c, c.s("secretid"));
            String owner = s.optString("consumerid"), thread = c.s("replyid").isEmpty() ? c.me() : c.s("replyid");
            if (!c.me().equals(owner) && !c.me().equals(thread)) throw fail("不能参与别人的对话");
            if (owner.equals(thread)) throw fail("不能回复自己哦！");
            if (c.s("content").isEmpty()) throw fail("内容不能为空");
            JSONObject ev = st.insert("eval", obj("essayid", s.optString("essayid"), "secretid", s.optString("essayid"),
                    "consumerid", c.me(), "ownerid", owner, "replyid", thread, "content", c.s("content")));
            st.notify(c.me().equals(owner) ? thread : owner, c.me(), 90,
                    obj("replyid", thread, "secretid", s.optString("essayid")).toString(), c.s("content"), 0);
            return list(st.evalView(ev, c.me, c.base));
        });
        table("api_secret_eval_list", c -> {
            JSONObject s = visibleEssay(c, c.s("secretid"));
            String thread = c.s("replyid").isEmpty() ? c.me() : c.s("replyid");
            if (!c.me().equals(s.optString("consumerid")) && !c.me().equals(thread)) throw fail("不能查看别人的对话");
            List<JSONObject> rows = st.select("eval", ev -> s.optString("essayid").equals(ev.optString("essayid")) && thread.equals(ev.optString("replyid")));
            return evals(c, rows);
        });

        // ------------------------------------------------------------ anonymous identity, letters
        Handler identity = c -> {
            if (c.s("nickname").isEmpty()) throw fail("请填写昵称");
            JSONObject p = myPrivate(c);
            for (String k : new String[]{"nickname", "image", "identity"}) if (c.p.has(k)) put(p, k, c.s(k));
            if (c.p.has("state")) put(p, "state", c.i("state", 100));
            if (c.p.has("enable_view")) put(p, "enable_view", c.b("enable_view"));
            return list(st.privateView(p, null, c.base));
        };
        table("api_private_user_create", identity);
        table("api_private_user_update", identity);
        Handler nick = c -> {
            if (c.s("nickname").isEmpty()) throw fail("昵称不能为空");
            JSONObject p = myPrivate(c);
            put(p, "nickname", c.s("nickname"));
            if (!c.s("image").isEmpty()) put(p, "image", c.s("image"));
            return list(st.privateView(p, null, c.base));
        };
        table("api_chat_nick", nick);
        table("api_consumer_nick_update", nick);
        table("api_private_update", c -> {
            JSONObject p = myPrivate(c);
            if (c.p.has("receive")) put(p, "receive", c.b("receive"));
            if (c.p.has("private_times")) {
                int times = c.i("private_times", 0);
                if (times <= 0) throw fail("次数需大于0");
                put(p, "private_times", times);
            }
            return list(st.privateView(p, null, c.base));
        });
        table("api_private_user_list_v4", c -> privateUsers(c, st.select("private_user", p -> true)));
        table("api_private_user_list_v3", c -> privateUsers(c, st.select("private_user", p -> identity(p.optString("identity"), c.s("identity")))));
        table("api_private_collect_list", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject col : newestFirst(st.select("private_collect", x -> c.me().equals(x.optString("consumerid"))))) {
                JSONObject p = st.privateUser(col.optString("to_consumerid"));
                if (p != null && identity(p.optString("identity"), c.s("identity"))) rows.add(st.privateView(p, c.me, c.base));
            }
            return page(c, rows);
        });
        Handler collect = c -> {
            String other = privateTarget(c).optString("consumerid");
            if (other.equals(c.me())) throw fail("不能收藏自己");
            if (st.first("private_collect", x -> c.me().equals(x.optString("consumerid")) && other.equals(x.optString("to_consumerid"))) == null)
                st.insert("private_collect", obj("consumerid", c.me(), "to_consumerid", other));
            return new JSONArray();
        };
        Handler uncollect = c -> {
            String other = privateTarget(c).optString("consumerid");
            st.remove("private_collect", x -> c.me().equals(x.optString("consumerid")) && other.equals(x.optString("to_consumerid")));
            return new JSONArray();
        };
        table("api_collect_private", collect);
        table("api_collect_private_v5", collect);
        table("api_collect_private_delete", uncollect);
        table("api_collect_private_delete_v5", uncollect);
        table("api_private_user_info_v5", c -> list(st.privateView(privateTarget(c), c.me, c.base)));
        table("api_private_consumer_one", c -> {
            List<JSONObject> rows = receivers(c);
            if (rows.isEmpty()) throw fail("暂时没有可以交换秘密的格友");
            return list(st.privateView(rows.get(Store.random(rows.size())), c.me, c.base));
        });
        table("api_refuse_private", c -> {
            String other = otherParty(c);
            if (!st.refuses(c.me(), other)) st.insert("refuse", obj("consumerid", c.me(), "targetid", other));
            return new JSONArray();
        });
        table("api_refuse_private_delete", c -> {
            String other = otherParty(c);
            st.remove("refuse", r -> c.me().equals(r.optString("consumerid")) && other.equals(r.optString("targetid")));
            return new JSONArray();
        });
        table("api_refuse_private_v5", c -> {
            String other = otherParty(c);
            if (!st.refuses(c.me(), other)) st.insert("refuse", obj("consumerid", c.me(), "targetid", other));
            st.remove("private", l -> between(l, c.me(), other));
            return new JSONArray();
        });
        table("api_refuse_private_state", c -> {
            JSONObject p = c.s("private_userid").isEmpty() ? null : st.get("private_user", c.s("private_userid"));
            String refuser = p == null ? c.me() : p.optString("consumerid");
            return list(obj("is_receive", st.refuses(refuser, c.s("consumerid")) ? 0 : 1));
        });
        table("api_private_create", c -> sendLetter(c, need(c, "consumer", "toid"), null, 70));
        table("api_private_reply", c -> sendLetter(c, need(c, "consumer", "toid"), need(c, "private", "replyid"), 71));
        table("api_private_send_one", c -> {
            List<JSONObject> rows = receivers(c);
            if (rows.isEmpty()) throw fail("暂时没有可以交换秘密的格友");
            return insertedId(sendLetter(c, st.user(rows.get(Store.random(rows.size())).optString("consumerid")), null, 80), "privateid");
        });
        // CommunicationFgm takes the new letter's id from the answer (an insert whose data is the id)
        table("api_private_send_one_r", c -> insertedId(sendLetter(c, need(c, "consumer", "toid"), null, 80), "privateid"));
        table("api_private_detail", c -> {
            JSONObject l = need(c, "private", "privateid");
            if (!between(l, c.me(), null)) throw fail("内容不存在");
            if (c.me().equals(l.optString("toid"))) put(l, "state", 100);
            return list(st.letterView(l, c.base));
        });
        table("api_private_from", c -> conversations(c, l -> c.me().equals(l.optString("toid"))));
        table("api_private_from_v5", c -> conversations(c, l -> between(l, c.me(), null)));
        table("api_private_list_receive_v2", c -> {
            String from = c.s("fromid"), to = c.s("toid");
            if (!c.me().equals(from) && !c.me().equals(to)) throw fail("不能查看别人的信件");
            return letters(c, l -> from.equals(l.optString("fromid")) && to.equals(l.optString("toid")));
        });
        table("api_private_communication_list", c -> {
            String other = c.s("toid");
            return letters(c, l -> between(l, c.me(), other.isEmpty() ? null : other));
        });
        table("api_private_delete", c -> {
            JSONObject l = need(c, "private", "privateid");
            if (!between(l, c.me(), null)) throw fail("内容不存在");
            String other = c.me().equals(l.optString("fromid")) ? l.optString("toid") : l.optString("fromid");
            st.remove("private", x -> between(x, c.me(), other));
            return new JSONArray();
        });

        // ------------------------------------------------------------ messages
        // one list a kind of message (the list screen sends only consumerid): system 0; comments and
        // likes on diaries 10 and recommendations 20; follows 30; message board 60 (new) / 61 (reply);
        // letters 70 (new) / 71 (reply) and exchanges 80; secret-post comments 90. api_msg_list takes type.
        table("api_msg_list", c -> msgs(c, m -> types(c, m)));
        table("api_sys_msg_list", c -> msgs(c, m -> m.optInt("type") == 0));
        table("api_msg_essay_list", c -> msgs(c, m -> m.optInt("type") == 10 || m.optInt("type") == 20));
        table("api_msg_attention_list", c -> msgs(c, m -> m.optInt("type") == 30));
        table("api_msg_leave_list", c -> msgs(c, m -> m.optInt("type") == 60 || m.optInt("type") == 61));
        table("api_msg_private_list", c -> msgs(c, m -> m.optInt("type") >= 70 && m.optInt("type") <= 80));
        table("api_msg_secret_list", c -> msgs(c, m -> m.optInt("type") == 90));
        table("api_msg_unread", c -> {
            Map<Integer, Integer> counts = new TreeMap<>();
            for (JSONObject m : st.select("msg", m -> c.me().equals(m.optString("ownerid")) && m.optInt("state") != 100))
                counts.merge(m.optInt("type"), 1, Integer::sum);
            JSONArray rows = new JSONArray();
            counts.forEach((type, n) -> rows.put(obj("type", type, "count", n)));
            return rows;
        });
        table("api_msg_read", c -> read(c, m -> c.s("target").equals(m.optString("target"))));
        table("api_msg_read_all", c -> read(c, m -> types(c, m)));
        table("api_sys_msg_read", c -> read(c, m -> c.s("msgid").equals(m.optString("msgid"))));
        table("api_msg_delete_all", c -> deleteMsgs(c, m -> types(c, m)));
        table("api_msg_delete_all_read", c -> deleteMsgs(c, m -> types(c, m) && m.optInt("state") == 100));
        table("api_sys_msg_delete", c -> {
            JSONArray ids = c.p.optJSONArray("msgid");
            Set<String> set = new HashSet<>();
            for (int i = 0; ids != null && i < ids.length(); i++) set.add(ids.optString(i));
            if (ids == null) set.add(c.s("msgid"));
            return deleteMsgs(c, m -> set.contains(m.optString("msgid")));
        });
        table("api_reject_msg", c -> {
            JSONArray rejected = c.me.optJSONArray("reject_categories");
            if (rejected == null) put(c.me, "reject_categories", rejected = new JSONArray());
            if (!rejected.toString().contains("\"" + c.s("category") + "\"")) rejected.put(c.s("category"));
            return new JSONArray();
        });

        // ------------------------------------------------------------ groups
        // joining and leaving answer no group: the screens count the member themselves (SocialRequestHelper.setGroupMember)
        table("api_group_list", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : newestFirst(st.table("group"))) rows.add(st.groupView(g, c.me, c.base));
            return page(c, rows);
        });
        table("api_group_create", c -> {
            if (c.s("content").isEmpty()) throw fail("请填写小组介绍");
            if (c.s("content").length() > 150) throw fail("小组介绍不能超过150字");
            JSONObject g = st.insert("group", obj("consumerid", c.me(), "content", c.s("content")));
            st.insert("group_user", obj("groupid", g.optString("groupid"), "consumerid", c.me()));
            return list(st.groupView(g, c.me, c.base));
        });
        table("api_group_user_add", c -> {
            JSONObject g = need(c, "group", "groupid");
            if (!isGroupMember(g.optString("groupid"), c.me())) st.insert("group_user", obj("groupid", g.optString("groupid"), "consumerid", c.me()));
            return new JSONArray();
        });
        table("api_group_user_delete", c -> {
            JSONObject g = need(c, "group", "groupid");
            st.remove("group_user", m -> g.optString("groupid").equals(m.optString("groupid")) && c.me().equals(m.optString("consumerid")));
            return new JSONArray();
        });
        table("api_group_user_list", c -> users(c, newestFirst(st.select("group_user", m -> c.s("groupid").equals(m.optString("groupid")))), "consumerid"));
        table("api_group_essay_list", c -> essays(c, e -> c.s("groupid").equals(e.optString("groupid")) && visible(c, e)
                && !st.blocked(c.me()).contains(e.optString("consumerid")), null));

        // ------------------------------------------------------------ mood records
        table("api_record_create", c -> {
            String day = c.s("record_time").length() >= 10 ? c.s("record_time").substring(0, 10) : Store.today();
            JSONObject r = st.first("record", x -> c.me().equals(x.optString("consumerid")) && day.equals(x.optString("record_time")));
            if (r == null) r = st.insert("record", obj("consumerid", c.me(), "record_time", day));
            for (String k : new String[]{"feeling", "depression_hour", "sleep_hour", "activity_hour"}) if (c.p.has(k)) put(r, k, c.p.opt(k));
            put(r, "uptime", Store.now());
            return list(put(Store.copy(r), "pk", "recordid"));
        });
        table("api_record_list", c -> {
            String from = c.s("from"), to = c.s("to");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : st.select("record", x -> c.me().equals(x.optString("consumerid"))
                    && (from.isEmpty() || x.optString("record_time").compareTo(from.substring(0, Math.min(10, from.length()))) >= 0)
                    && (to.isEmpty() || x.optString("record_time").compareTo(to.substring(0, Math.min(10, to.length()))) < 0)))
                rows.add(put(Store.copy(r), "pk", "recordid"));
            rows.sort(Comparator.comparing(r -> r.optString("record_time")));
            return page(c, rows);
        });

        // ------------------------------------------------------------ message board, feedback
        table("api_leave_msg_list", c -> {
            String owner = c.s("ownerid").isEmpty() ? c.me() : c.s("ownerid");
            Set<String> blocked = st.blocked(c.me());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : newestFirst(st.select("leave", x -> owner.equals(x.optString("ownerid")) && !blocked.contains(x.optString("consumerid")))))
                rows.add(leaveView(l, c.base));
            return page(c, rows);
        });
        table("api_leave_create", c -> {
            JSONObject owner = need(c, "consumer", "ownerid");
            if (c.s("content").isEmpty()) throw fail("内容不能为空");
            JSONObject replied = c.s("replyid").isEmpty() ? null : need(c, "leave", "replyid");
            JSONObject l = st.insert("leave", obj("ownerid", owner.optString("consumerid"), "consumerid", c.me(),
                    "content", c.s("content"), "replyid", c.s("replyid")));
            if (replied == null) st.notify(owner.optString("consumerid"), c.me(), 60, owner.optString("consumerid"), c.s("content"), 0);
            else st.notify(replied.optString("consumerid"), c.me(), 61, owner.optString("consumerid"), c.s("content"), 0);
            return list(leaveView(l, c.base));
        });
        table("api_leave_delete", c -> {
            JSONObject l = need(c, "leave", "leaveid");
            if (!c.me().equals(l.optString("consumerid")) && !c.me().equals(l.optString("ownerid"))) throw fail("只能删除自己的留言");
            st.remove("leave", x -> x == l);
            return new JSONArray();
        });
        table("api_feedback_create", c -> {
            if (c.s("content").isEmpty()) throw fail("请填写反馈内容");
            JSONObject f = Store.copy(c.p);
            put(f, "consumerid", c.me());
            st.insert("feedback", f);
            return new JSONArray();
        });
    }

    private void table(String name, Handler h) {
        if (TABLE.put(name, h) != null) throw new IllegalStateException("twice: " + name);
    }

    private void open(String name, Handler h) {
        table(name, h);
        open.add(name);
        forNonMembers.add(name);
    }

    private void member(String name, Handler h) {
        table(name, h);
        forNonMembers.add(name);
    }

    /** one element of the answer for one maker of the batch */
    JSONObject run(JSONObject maker, JSONObject me, String base) {
        String name = maker.optString("unique"), action = maker.optString("action");
        JSONObject param = maker.optJSONObject("param") == null ? new JSONObject() : maker.optJSONObject("param");
        JSONObject out = obj("stamp", maker.optInt("stamp"), "action", ACTIONS.contains(action) ? action : "post",
                "state", 1, "msg", "", "show", false, "total", 0, "data", new JSONArray());
        try {
            Handler h = TABLE.get(name);
            if (h == null) throw fail("未知请求：" + name);
            if (me == null && !open.contains(name)) throw new Fail(100, "请先登录");
            if (me != null) st.checkValidity(me);
            if (me != null && !st.isMember(me) && !forNonMembers.contains(name)) {
                put(out, "data", list(st.selfView(me, base)));
                throw new Fail(me.optInt("state") == 50 ? 50 : 40, "请先开通会员");
            }
            Object r = h.run(new Call(name, param, me, base));
            Reply reply = r instanceof Reply ? (Reply) r : new Reply();
            if (!(r instanceof Reply)) reply.data = r;
            put(out, "state", reply.state);
            put(out, "data", reply.data);
            put(out, "msg", reply.msg);
            put(out, "show", reply.show);
            put(out, "total", reply.total >= 0 ? reply.total : reply.data instanceof JSONArray ? ((JSONArray) reply.data).length() : 1);
            if (reply.action != null) put(out, "action", reply.action);
        } catch (Fail f) {
            put(out, "state", f.state);
            put(out, "msg", f.getMessage());
            put(out, "show", true);
        } catch (Exception e) {
            e.printStackTrace();
            put(out, "state", 0);
            put(out, "msg", "服务器错误：" + e);
            put(out, "show", true);
        }
        return out;
    }

    // ==================================================================== helpers

    static JSONArray list(JSONObject... rows) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(r);
        return a;
    }

    /** the page p (from 1) of ps rows, with the total; without ps every row */
    static Reply page(Call c, List<JSONObject> rows) {
        int ps = c.i("ps", 0), p = Math.max(1, c.i("p", 1));
        Reply r = new Reply();
        r.total = rows.size();
        JSONArray a = new JSONArray();
        int from = ps > 0 ? (p - 1) * ps : 0, to = ps > 0 ? Math.min(rows.size(), from + ps) : rows.size();
        for (int i = from; i < to; i++) a.put(rows.get(i));
        r.data = a;
        return r;
    }

    /** newest first: by crtime, then the later made first (rows come in the order they were made) */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        out.sort(Comparator.comparing((JSONObject r) -> r.optString("crtime")).reversed());
        return out;
    }

    /** a row named by a param (its id), or a failure */
    JSONObject need(Call c, String table, String param) {
        JSONObject row = st.get(table, c.s(param));
        if (row == null) throw fail("内容不存在或已删除");
        return row;
    }

    private JSONObject categoryView(JSONObject cat, String base) {
        JSONObject v = Store.copy(cat);
        put(v, "pk", "categoryid");
        if (v.has("url")) put(v, "url", Store.url(base, v.optString("url")));
        return v;
    }

    // ------------------------------------------------------------ sign-in and the account

    /** the login the layout posts: access_token_qq / _sina / _wx (the visitor and hidden-token logins send theirs as _sina) */
    private Object signIn(Call c) {
        String provider = null;
        for (String p : new String[]{"qq", "sina", "wx"}) if (!c.s("access_token_" + p).isEmpty()) provider = p;
        if (provider == null) throw fail("登录失败，请重试");
        JSONObject u = st.signIn(provider, c.s("access_token_" + provider), c.p);
        Reply r = new Reply();
        r.data = list(st.selfView(u, c.base));
        if (!st.isMember(u)) {
            r.state = u.optInt("state") == 50 ? 50 : 40;
            r.msg = "请先开通会员";
        }
        return r;
    }

    private Object updateConsumer(Call c) {
        JSONObject bg = st.data.optJSONObject("backgrounds");
        for (String k : new String[]{"name", "signature", "city", "area", "avatar", "sex", "birthday", "bg_url", "essay_url", "recommend_url", "private_url"}) {
            if (!c.p.has(k)) continue;
            String v = c.s(k);
            if (k.equals("name") && v.isEmpty()) continue;
            put(c.me, k, bg.has(k) && v.equals("-") ? bg.optString(k) : v);
        }
        return list(st.selfView(c.me, c.base));
    }

    /** a WeChat pay order; the credential is what the WeChat SDK would need. No payment ever arrives here. */
    private Object createPay(Call c) throws Exception {
        int type = c.i("bill_type", 0);
        double price;
        try {
            price = Double.parseDouble(c.s("pay_price"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0 || !List.of(10, 21, 22, 23).contains(type)) throw fail("订单信息有误");
        JSONObject bill = st.insert("bill", obj("consumerid", c.me(), "pay_price", price, "product", c.s("product"), "bill_type", type, "state", "unpaid"));
        JSONObject wx = st.data.optJSONObject("wechat");
        // WeChat Pay gives the prepayid from its own unified-order call. Here it is built locally
        // from the bill id and random digits, so no WeChat order stands behind it.
        TreeMap<String, String> fields = new TreeMap<>(Map.of("appid", wx.optString("appid"), "partnerid", wx.optString("partnerid"),
                "prepayid", "wx" + bill.optString("billid") + Store.randomText(10, "0123456789"), "package", "Sign=WXPay",
                "noncestr", Store.randomText(16, "abcdefghijklmnopqrstuvwxyz0123456789"),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        StringBuilder plain = new StringBuilder();
        fields.forEach((k, v) -> plain.append(k).append('=').append(v).append('&'));
        // The MD5 sign uses paySecret, which is random for each Api instance rather than a
        // merchant key registered with WeChat. Outside this server, only the recipe (sorted
        // fields, then key=) matches WeChat's, not the value.
        String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((plain + "key=" + paySecret).getBytes(StandardCharsets.UTF_8))));
        JSONObject credential = new JSONObject(fields);
        put(credential, "sign", sign);
        put(bill, "prepayid", fields.get("prepayid"));
        Reply r = new Reply();
        // data that is not an array: BatchRequest decrypts it with the token and keeps it in redirectUrl
        r.data = Main.encrypt(c.me.optString("token"), obj("billid", bill.optString("billid"), "credential", credential).toString());
        return r;
    }

    private JSONObject myBill(Call c) {
        JSONObject bill = need(c, "bill", "orderid");
        if (!c.me().equals(bill.optString("consumerid"))) throw fail("订单不存在");
        return bill;
    }

    // ------------------------------------------------------------ relations and user lists

    private Object relationDelete(Call c, String type) {
        String target = c.s("consumerid");
        st.remove("relation", r -> c.me().equals(r.optString("ownerid")) && target.equals(r.optString("consumerid"))
                && (type == null || type.equals(r.optString("type"))));
        return new JSONArray();
    }

    /** users named in a field of some rows (relations, group members), as the viewer sees them */
    private Reply users(Call c, List<JSONObject> rows, String field) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : newestFirst(rows)) {
            JSONObject u = st.user(r.optString(field));
            if (u == null) continue;
            JSONObject v = st.userView(u, c.me, c.base);
            if (field.equals("ownerid")) put(v, "ownerid", u.optString("consumerid"));
            put(v, "relation_time", r.optString("crtime"));
            out.add(v);
        }
        return page(c, out);
    }

    // ------------------------------------------------------------ essays

    boolean visible(Call c, JSONObject e) {
        return !e.optBoolean("cryptonym") || c.me().equals(e.optString("consumerid"));
    }

    /** in the public feeds: not private, not in a group, not by someone the viewer blocked */
    private boolean feed(Call c, JSONObject e) {
        return !e.optBoolean("cryptonym") && e.optString("groupid").isEmpty() && !st.blocked(c.me()).contains(e.optString("consumerid"));
    }

    private boolean cryptonym(Call c, JSONObject e) {
        return !c.p.has("cryptonym") || c.s("cryptonym").isEmpty() || e.optBoolean("cryptonym") == c.b("cryptonym");
    }

    /**
     * a labels filter: a LIKE pattern on the essay's labels, or labels (a comma list, as an essay's
     * own labels, by name or code) of which the essay has one, or a label group ("1", "2")
     */
    private boolean labels(JSONObject e, String filter) {
        if (filter.isEmpty() || filter.equals("%")) return true;
        if (filter.contains("%") || filter.contains("_")) return Store.like(e.optString("labels"), filter);
        List<String> wanted = Store.split(filter);
        for (String label : Store.split(e.optString("labels"))) {
            JSONObject cat = st.label(label);
            if (wanted.contains(label) || cat != null && (wanted.contains(cat.optString("name"))
                    || wanted.contains(cat.optString("code")) || wanted.contains(cat.optString("parent")))) return true;
        }
        return false;
    }

    private static String search(Call c) {
        String s = c.s("search");
        return s.contains("%") ? s : "%" + s + "%";
    }

    private Reply essays(Call c, Predicate<JSONObject> where, Comparator<JSONObject> order) {
        List<JSONObject> rows = newestFirst(st.select("essay", where));
        if (order != null) rows.sort(order);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : rows) out.add(st.essayView(e, c.me, c.base));
        return page(c, out);
    }

    private Reply recommends(Call c, Comparator<JSONObject> order) {
        String official = c.p.has("official_labels") ? c.s("official_labels") : c.s("officialLabels");
        return essays(c, e -> feed(c, e) && (e.optInt("reftype") == RECOMMEND || e.optInt("reftype") == DIARY)
                && labels(e, c.s("labels")) && (official.isEmpty() || Store.like(e.optString("official_labels"), official)), order);
    }

    /** one user's essays: the private ones only for themselves; label and time filters */
    private Reply ownerEssays(Call c, String owner) {
        String from = c.s("stime"), to = c.s("etime");
        return essays(c, e -> owner.equals(e.optString("consumerid")) && visible(c, e) && cryptonym(c, e)
                && e.optString("groupid").isEmpty() && labels(e, c.s("labels"))
                && (from.isEmpty() || e.optString("crtime").compareTo(from) >= 0)
                && (to.isEmpty() || e.optString("crtime").compareTo(to) < 0), null);
    }

    private JSONObject visibleEssay(Call c, String id) {
        JSONObject e = st.get("essay", id);
        if (e == null || !visible(c, e)) throw fail("内容不存在或已删除");
        return e;
    }

    private JSONObject ownEssay(Call c, String id) {
        JSONObject e = visibleEssay(c, id);
        if (!c.me().equals(e.optString("consumerid"))) throw fail("只能修改自己的内容");
        return e;
    }

    /** a new essay; the answer is the essay, or (asId) an insert whose data is the new essay's id */
    private Object createEssay(Call c, int reftype, boolean asId) {
        String content = c.s("content");
        if (Store.text(content).isEmpty() && !content.contains("<img")) throw fail("内容不能为空");
        JSONObject e = st.insert("essay", obj("consumerid", c.me(), "refid", c.s("refid").isEmpty() ? c.me() : c.s("refid"),
                "reftype", reftype, "content", content, "labels", c.s("labels"), "official_labels", "",
                "cryptonym", c.b("cryptonym"), "version", 2, "groupid", c.s("groupid"), "share_sum", 0, "photo_arr", new JSONArray()));
        for (String k : new String[]{"title", "city", "address", "stime", "etime"}) if (c.p.has(k)) put(e, k, c.s(k));
        return asId ? insertedId(list(e), "essayid") : list(st.essayView(e, c.me, c.base));
    }

    private static Reply insertedId(JSONArray rows, String key) {
        Reply r = new Reply();
        r.action = "insert";
        r.data = new JSONArray().put(rows.optJSONObject(0).optString(key));
        return r;
    }

    private static int essayMsgType(JSONObject e) {
        return e.optInt("reftype") == RECOMMEND ? 20 : 10;
    }

    private Object createEval(Call c, JSONObject replied) {
        JSONObject e = visibleEssay(c, c.s("essayid"));
        if (c.s("content").isEmpty()) throw fail("评论内容不能为空");
        int type = c.i("type", essayMsgType(e));
        JSONObject ev = st.insert("eval", obj("essayid", e.optString("essayid"), "consumerid", c.me(), "ownerid", e.optString("consumerid"),
                "content", c.s("content"), "type", type, "cryptonym", c.b("cryptonym"), "nick", c.s("nick"),
                "reply_eval", replied == null ? "" : replied.optString("evalid"), "replyid", ""));
        String what = c.b("cryptonym") ? c.s("nick") + "：" + c.s("content") : c.s("content");
        if (replied != null) st.notify(replied.optString("consumerid"), c.me(), type == 20 ? 20 : 10, e.optString("essayid"), what, 0);
        if (replied == null || !replied.optString("consumerid").equals(e.optString("consumerid")))
            st.notify(e.optString("consumerid"), c.me(), type == 20 ? 20 : 10, e.optString("essayid"), what, 0);
        return list(st.evalView(ev, c.me, c.base));
    }

    private Reply evals(Call c, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ev : rows) out.add(st.evalView(ev, c.me, c.base));
        return page(c, out);
    }

    private boolean isGroupMember(String groupid, String consumerid) {
        return st.first("group_user", m -> groupid.equals(m.optString("groupid")) && consumerid.equals(m.optString("consumerid"))) != null;
    }

    // ------------------------------------------------------------ anonymous identity and letters

    private JSONObject myPrivate(Call c) {
        JSONObject p = st.privateUser(c.me());
        if (p == null) throw fail("账号信息有误");
        return p;
    }

    /** "＃全部" (or nothing) matches every identity; an identity is a type-12000 category by name (with or without ＃) or code */
    private boolean identity(String identity, String filter) {
        String f = identityName(filter);
        return f.isEmpty() || f.equals("全部") || identityName(identity).equals(f);
    }

    private String identityName(String s) {
        for (JSONObject cat : st.categories(12000)) if (s.equals(cat.optString("code"))) s = cat.optString("name");
        return s.replace("＃", "").replace("#", "").trim();
    }

    private Reply privateUsers(Call c, List<JSONObject> rows) {
        Set<String> blocked = st.blocked(c.me());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : newestFirst(rows))
            if (!p.optString("nickname").isEmpty() && !p.optString("consumerid").equals(c.me()) && !blocked.contains(p.optString("consumerid")))
                out.add(st.privateView(p, c.me, c.base));
        return page(c, out);
    }

    /** the profile a request names by tim_identifier or private_userid */
    private JSONObject privateTarget(Call c) {
        JSONObject p = !c.s("private_userid").isEmpty() ? st.get("private_user", c.s("private_userid"))
                : st.first("private_user", x -> c.s("tim_identifier").equals(x.optString("tim_identifier")));
        if (p == null) throw fail("该用户不存在");
        return p;
    }

    /** the other user of a refuse request: whichever of consumerid, toid or private_userid's owner is not the caller */
    private String otherParty(Call c) {
        JSONObject p = c.s("private_userid").isEmpty() ? null : st.get("private_user", c.s("private_userid"));
        for (String id : new String[]{c.s("consumerid"), c.s("toid"), p == null ? "" : p.optString("consumerid")})
            if (!id.isEmpty() && !id.equals(c.me()) && st.user(id) != null) return id;
        throw fail("该用户不存在");
    }

    /** profiles that take letters from the caller now (a partner for the secret exchange) */
    private List<JSONObject> receivers(Call c) {
        Set<String> blocked = st.blocked(c.me());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : st.table("private_user")) {
            String id = p.optString("consumerid");
            if (!id.equals(c.me()) && !p.optString("nickname").isEmpty() && p.optBoolean("receive") && !blocked.contains(id)
                    && !st.refuses(id, c.me()) && !st.blocked(id).contains(c.me()) && underLimit(p)) out.add(p);
        }
        return out;
    }

    private boolean underLimit(JSONObject p) {
        String day = Store.today();
        return st.count("private", l -> p.optString("consumerid").equals(l.optString("toid")) && l.optString("crtime").startsWith(day))
                < Math.max(1, p.optInt("private_times"));
    }

    private JSONArray sendLetter(Call c, JSONObject to, JSONObject replied, int msgType) {
        String toid = to.optString("consumerid");
        if (toid.equals(c.me())) throw fail("不能写给自己");
        if (c.s("content").isEmpty()) throw fail("内容不能为空");
        if (replied != null && !between(replied, c.me(), toid)) throw fail("内容不存在或已删除");
        JSONObject p = st.privateUser(toid);
        if (st.refuses(toid, c.me()) || st.blocked(toid).contains(c.me())) throw fail("对方已拒收你的消息");
        if (p == null || !p.optBoolean("receive")) throw fail("对方已关闭秘密交换");
        if (!underLimit(p)) throw fail("对方今天收到的信已满，明天再来吧");
        JSONObject mine = myPrivate(c);
        if (mine.optString("nickname").isEmpty() && !c.s("nickname").isEmpty()) put(mine, "nickname", c.s("nickname"));
        JSONObject l = st.insert("private", obj("fromid", c.me(), "toid", toid, "content", c.s("content"),
                "replyid", replied == null ? "" : replied.optString("privateid"), "state", 0));
        st.notify(toid, c.me(), msgType, l.optString("privateid"), c.s("content"), 0);
        return list(st.letterView(l, c.base));
    }

    /** a letter between a user and another (any other when null) */
    private static boolean between(JSONObject l, String me, String other) {
        String from = l.optString("fromid"), to = l.optString("toid");
        return me.equals(from) && (other == null || other.equals(to)) || me.equals(to) && (other == null || other.equals(from));
    }

    private Reply letters(Call c, Predicate<JSONObject> where) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : newestFirst(st.select("private", where))) out.add(st.letterView(l, c.base));
        return page(c, out);
    }

    /** the newest letter of each conversation the rows belong to */
    private Reply conversations(Call c, Predicate<JSONObject> where) {
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        for (JSONObject l : newestFirst(st.select("private", where))) {
            String other = c.me().equals(l.optString("fromid")) ? l.optString("toid") : l.optString("fromid");
            latest.putIfAbsent(other, l);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : latest.values()) {
            JSONObject v = st.letterView(l, c.base);
            String other = c.me().equals(l.optString("fromid")) ? l.optString("toid") : l.optString("fromid");
            put(v, "unread_sum", st.count("private", x -> other.equals(x.optString("fromid")) && c.me().equals(x.optString("toid")) && x.optInt("state") != 100));
            out.add(v);
        }
        return page(c, out);
    }

    // ------------------------------------------------------------ messages

    /** the type param: one type or a comma list; none means all */
    private static boolean types(Call c, JSONObject m) {
        List<String> types = Store.split(c.s("type"));
        return types.isEmpty() || types.contains(m.optString("type"));
    }

    private Reply msgs(Call c, Predicate<JSONObject> where) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : newestFirst(st.select("msg", m -> c.me().equals(m.optString("ownerid")) && where.test(m)))) out.add(st.msgView(m, c.base));
        return page(c, out);
    }

    private Object read(Call c, Predicate<JSONObject> where) {
        for (JSONObject m : st.select("msg", m -> c.me().equals(m.optString("ownerid")) && where.test(m))) put(m, "state", 100);
        return new JSONArray();
    }

    private Object deleteMsgs(Call c, Predicate<JSONObject> where) {
        st.remove("msg", m -> c.me().equals(m.optString("ownerid")) && where.test(m));
        return new JSONArray();
    }

    private JSONObject leaveView(JSONObject l, String base) {
        JSONObject v = Store.copy(l);
        put(v, "pk", "leaveid");
        JSONObject u = st.user(l.optString("consumerid"));
        put(v, "name", u == null ? "" : u.optString("name"));
        put(v, "avatar", u == null ? "" : Store.url(base, u.optString("avatar")));
        JSONObject replied = st.get("leave", l.optString("replyid"));
        if (replied != null) put(v, "re_name", st.name(replied.optString("consumerid")));
        return v;
    }
}
