/*
 * Stand-in backend (see Server): the work circle ("ecircle") and its picture upload.
 * - /ecircle_sc/service/moment/*.json: timelines (company, one person), comments, likes, notifications
 *   and the unread count, creating/deleting moments and comments, like/unlike. The caller is the uid
 *   (and corp gid) the client sends; answers are 200 with a "result" code (1 ok, 1006 moment gone, 1007
 *   comment gone), never an auth challenge.
 * The pictures go up through the file service's batch upload (FileApi), whose links the moment keeps.
 * Each new notification (comment on a moment, reply to a comment, like) is also pushed to its user through the IM
 * relay as an ECIRCLE_SC_NOTIFY_PUSH (ImApi.pushSystem), as the app's red dot expects.
 * State: tables "moments" (with their "comments" and "likes") and "moment_notifies".
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class MomentApi {
    private static final String M = "/ecircle_sc/service/moment/";

    private MomentApi() {
    }

    interface Op {
        Object run(Server.Req r) throws Exception;
    }

    private static void get(final Server s, String name, final Op op) {
        s.route("GET", M + name + "\\.json", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                r.ok(op.run(r));
            }
        });
    }

    private static void post(final Server s, String name, final Op op) {
        s.route("POST", M + name + "\\.json", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                r.ok(op.run(r));
            }
        });
    }

    static void install(final Server s) {
        get(s, "get_public_timeline", new Op() {
            public Object run(Server.Req r) {
                List<JSONObject> list = new ArrayList<>();
                for (Object o : s.table("moments")) {
                    JSONObject m = (JSONObject) o;
                    if (m.getString("gid").equals(r.p("gid"))) list.add(m);
                }
                return timeline(s, r, list);
            }
        });
        get(s, "get_user_timeline", new Op() {
            public Object run(Server.Req r) {
                List<JSONObject> list = new ArrayList<>();
                for (Object o : s.table("moments")) {
                    JSONObject m = (JSONObject) o;
                    if (m.getString("uid").equals(r.p("blogger"))) list.add(m);
                }
                return timeline(s, r, list);
            }
        });
        get(s, "get_comment", new Op() {
            public Object run(Server.Req r) {
                JSONObject m = moment(s, r.p("moment_id"));
                if (m == null) return result(1006);
                List<JSONObject> page = page(r, m.getJSONArray("comments"), "comment_id");
                JSONArray out = new JSONArray();
                for (JSONObject c : page) out.add(commentJson(s, m, c));
                JSONObject o = counts(m);
                o.put("comments", out);
                return o;
            }
        });
        get(s, "get_like", new Op() {
            public Object run(Server.Req r) {
                JSONObject m = moment(s, r.p("moment_id"));
                if (m == null) return result(1006);
                JSONArray out = new JSONArray();
                for (JSONObject l : page(r, m.getJSONArray("likes"), "like_id")) out.add(likeJson(s, m, l));
                JSONObject o = counts(m);
                o.put("likers", out);
                return o;
            }
        });
        get(s, "get_unread_num", new Op() {
            public Object run(Server.Req r) {
                int comments = 0, likes = 0;
                for (Object o : s.table("moment_notifies")) {
                    JSONObject n = (JSONObject) o;
                    if (n.getString("to_uid").equals(r.p("uid")) && !n.getBooleanValue("read")) {
                        if (n.getIntValue("notify_type") == 4) likes++;
                        else comments++;
                    }
                }
                JSONObject o = result(1);
                o.put("comment_unread", comments);
                o.put("like_unread", likes);
                return o;
            }
        });
        get(s, "get_notify", new Op() {
            public Object run(Server.Req r) {
                boolean unread = "1".equals(r.p("unread"));
                List<JSONObject> mine = new ArrayList<>();
                for (Object o : s.table("moment_notifies")) {
                    JSONObject n = (JSONObject) o;
                    if (n.getString("to_uid").equals(r.p("uid")) && n.getBooleanValue("read") != unread) mine.add(n);
                }
                JSONArray sorted = new JSONArray();
                sorted.addAll(mine);
                JSONArray out = new JSONArray();
                for (JSONObject n : page(r, sorted, "id")) {
                    JSONObject m = moment(s, n.getString("moment_id"));
                    if (m == null) continue;
                    JSONObject o = new JSONObject();
                    o.put("notify_type", n.getIntValue("notify_type"));
                    o.put("moment", momentJson(s, m, r.p("uid")));
                    if (n.getIntValue("notify_type") == 4) {
                        JSONObject l = find(m.getJSONArray("likes"), "like_id", n.getString("id"));
                        if (l == null) continue;
                        o.put("like", likeJson(s, m, l));
                    } else {
                        JSONObject c = find(m.getJSONArray("comments"), "comment_id", n.getString("id"));
                        if (c == null) continue;
                        o.put("comment", commentJson(s, m, c));
                        JSONObject replied = find(m.getJSONArray("comments"), "comment_id", c.getString("father_id"));
                        if (replied != null) o.put("reply_comment", commentJson(s, m, replied));
                    }
                    if (unread) n.put("read", true);
                    out.add(o);
                }
                JSONObject o = result(1);
                o.put("notifyList", out);
                return o;
            }
        });
        post(s, "create_moment", new Op() {
            public Object run(Server.Req r) {
                String content = r.p("content") == null ? "" : r.p("content").trim();
                String img = r.p("img") == null ? "" : r.p("img");
                if (content.isEmpty() && (img.isEmpty() || "[]".equals(img))) return result(0);
                JSONObject m = new JSONObject();
                m.put("moment_id", nextId(s));
                m.put("gid", r.p("gid"));
                m.put("uid", r.p("uid"));
                m.put("content", content);
                m.put("img", img);
                m.put("create_time", now());
                m.put("top", false);
                m.put("comments", new JSONArray());
                m.put("likes", new JSONArray());
                s.table("moments").add(m);
                return result(1);
            }
        });
        post(s, "delete_moment", new Op() {
            public Object run(Server.Req r) {
                JSONObject m = moment(s, r.p("moment_id"));
                if (m == null) return result(1006);
                if (!m.getString("uid").equals(r.p("uid"))) return result(0);
                s.table("moments").remove(m);
                return result(1);
            }
        });
        post(s, "create_comment", new Op() {
            public Object run(Server.Req r) {
                JSONObject m = moment(s, r.p("moment_id"));
                if (m == null) return result(1006);
                String content = r.p("content") == null ? "" : r.p("content").trim();
                if (content.isEmpty()) return result(0);
                String fatherId = r.p("father_id");
                JSONObject replied = null;
                if (fatherId != null && !fatherId.equals(m.getString("moment_id"))) {
                    replied = find(m.getJSONArray("comments"), "comment_id", fatherId);
                    if (replied == null) return result(1007);
                }
                JSONObject c = new JSONObject();
                c.put("comment_id", nextId(s));
                c.put("uid", r.p("uid"));
                c.put("gid", r.p("gid"));
                c.put("content", content);
                c.put("father_id", replied == null ? m.getString("moment_id") : fatherId);
                c.put("create_time", now());
                m.getJSONArray("comments").add(c);
                String me = r.p("uid"), owner = m.getString("uid");
                if (replied == null) {
                    if (!owner.equals(me)) MomentApi.notify(s, owner, 1, m, c.getString("comment_id"));
                } else {
                    String repliedUid = replied.getString("uid");
                    if (!repliedUid.equals(me)) MomentApi.notify(s, repliedUid, 3, m, c.getString("comment_id"));
                    if (!owner.equals(me) && !owner.equals(repliedUid)) MomentApi.notify(s, owner, 2, m, c.getString("comment_id"));
                }
                return result(1);
            }
        });
        post(s, "delete_comment", new Op() {
            public Object run(Server.Req r) {
                JSONObject m = moment(s, r.p("moment_id"));
                if (m == null) return result(1006);
                JSONObject c = find(m.getJSONArray("comments"), "comment_id", r.p("comment_id"));
                if (c == null) return result(1007);
                if (!c.getString("uid").equals(r.p("uid"))) return result(0);
                m.getJSONArray("comments").remove(c);
                dropNotifies(s, c.getString("comment_id"));
                return result(1);
            }
        });
        post(s, "like", new Op() {
            public Object run(Server.Req r) {
                JSONObject m = moment(s, r.p("moment_id"));
                if (m == null) return result(1006);
                JSONObject mine = find(m.getJSONArray("likes"), "uid", r.p("uid"));
                if ("1".equals(r.p("like"))) {
                    if (mine == null) {
                        JSONObject l = new JSONObject();
                        l.put("like_id", nextId(s));
                        l.put("uid", r.p("uid"));
                        l.put("gid", r.p("gid"));
                        l.put("create_time", now());
                        m.getJSONArray("likes").add(l);
                        if (!m.getString("uid").equals(r.p("uid"))) MomentApi.notify(s, m.getString("uid"), 4, m, l.getString("like_id"));
                    }
                } else if (mine != null) {
                    m.getJSONArray("likes").remove(mine);
                    dropNotifies(s, mine.getString("like_id"));
                }
                return result(1);
            }
        });
    }

    // ---- helpers

    static String nextId(Server s) {
        int n = s.db.getIntValue("moment_seq") + 1;
        s.db.put("moment_seq", n);
        return String.valueOf(n);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject result(int code) {
        JSONObject o = new JSONObject();
        o.put("result", code);
        return o;
    }

    static JSONObject find(JSONArray a, String key, String value) {
        if (a == null || value == null) return null;
        for (Object o : a) {
            JSONObject j = (JSONObject) o;
            if (value.equals(j.getString(key))) return j;
        }
        return null;
    }

    static JSONObject moment(Server s, String id) {
        return find(s.table("moments"), "moment_id", id);
    }

    static JSONObject counts(JSONObject m) {
        JSONObject o = result(1);
        o.put("comment_num", m.getJSONArray("comments").size());
        o.put("like_num", m.getJSONArray("likes").size());
        return o;
    }

    static void notify(Server s, String toUid, int type, JSONObject m, String id) {
        JSONObject n = new JSONObject();
        n.put("id", id);
        n.put("to_uid", toUid);
        n.put("notify_type", type);
        n.put("moment_id", m.getString("moment_id"));
        n.put("read", false);
        s.table("moment_notifies").add(n);
        // the IM relay tells the user's app at once (it then refetches the unread count)
        JSONObject push = new JSONObject();
        push.put("notify_type", type);
        push.put("moment_id", m.getString("moment_id"));
        ImApi.pushSystem(s, toUid, "ECIRCLE_SC_NOTIFY_PUSH", "", push.toJSONString());
    }

    static void dropNotifies(Server s, String id) {
        JSONArray all = s.table("moment_notifies");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (id.equals(all.getJSONObject(i).getString("id"))) all.remove(i);
        }
    }

    /** Newest first; since_id (when not 0) keeps newer items, max_id (when not 0) older ones; rows per page. */
    static List<JSONObject> page(Server.Req r, JSONArray items, String idKey) {
        long since = num(r.p("since_id")), max = num(r.p("max_id"));
        int rows = r.p("rows") == null ? 10 : Integer.parseInt(r.p("rows"));
        List<JSONObject> out = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0 && out.size() < rows; i--) {
            JSONObject j = items.getJSONObject(i);
            long id = num(j.getString(idKey));
            if (since > 0 && id <= since) continue;
            if (max > 0 && id >= max) continue;
            out.add(j);
        }
        return out;
    }

    static long num(String v) {
        try {
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject timeline(Server s, Server.Req r, List<JSONObject> list) {
        JSONArray items = new JSONArray();
        items.addAll(list);
        JSONArray out = new JSONArray();
        for (JSONObject m : page(r, items, "moment_id")) out.add(momentJson(s, m, r.p("uid")));
        JSONObject o = result(1);
        o.put("moments", out);
        return o;
    }

    static JSONObject user(Server s, String uid) {
        return find(s.table("users"), "user_id", uid);
    }

    /** The user as the work circle describes one: id is "uid_gid". */
    static JSONObject userJson(Server s, String uid, String gid) {
        JSONObject u = user(s, uid);
        JSONObject o = new JSONObject();
        o.put("id", uid + "_" + gid);
        o.put("uid", uid);
        o.put("gid", gid);
        o.put("name", u == null ? uid : u.getString("name"));
        o.put("phone", u == null ? "" : u.getString("phone"));
        o.put("email", u == null ? "" : u.getString("email"));
        o.put("shortnum", "");
        o.put("avatar", "");
        o.put("leaderPhoneVisibility", 1);
        JSONArray orgs = new JSONArray();
        JSONObject corp = find(s.table("corps"), "corp_id", gid);
        orgs.add(corp == null ? "" : corp.getString("corp_name"));
        o.put("orgname", orgs);
        return o;
    }

    static JSONObject commentJson(Server s, JSONObject m, JSONObject c) {
        JSONObject o = new JSONObject();
        o.put("comment_id", c.getString("comment_id"));
        o.put("moment_id", m.getString("moment_id"));
        o.put("content", c.getString("content"));
        o.put("create_time", c.getString("create_time"));
        o.put("userinfo", userJson(s, c.getString("uid"), c.getString("gid")));
        o.put("owner_id", c.getString("uid") + "_" + c.getString("gid"));
        o.put("father_id", c.getString("father_id"));
        JSONObject replied = find(m.getJSONArray("comments"), "comment_id", c.getString("father_id"));
        if (replied != null) {
            o.put("replyUserinfo", userJson(s, replied.getString("uid"), replied.getString("gid")));
            o.put("father_owner_id", replied.getString("uid") + "_" + replied.getString("gid"));
        } else {
            o.put("father_owner_id", m.getString("uid") + "_" + m.getString("gid"));
        }
        return o;
    }

    static JSONObject likeJson(Server s, JSONObject m, JSONObject l) {
        JSONObject o = new JSONObject();
        o.put("like_id", l.getString("like_id"));
        o.put("create_time", l.getString("create_time"));
        o.put("userinfo", userJson(s, l.getString("uid"), l.getString("gid")));
        return o;
    }

    static JSONObject momentJson(Server s, JSONObject m, String viewer) {
        JSONObject o = new JSONObject();
        o.put("moment_id", m.getString("moment_id"));
        o.put("content", m.getString("content"));
        o.put("img", m.getString("img"));
        o.put("father_id", "");
        o.put("avatar", "");
        o.put("owner_id", m.getString("uid") + "_" + m.getString("gid"));
        JSONArray comments = m.getJSONArray("comments"), likes = m.getJSONArray("likes");
        o.put("comment_num", comments.size());
        o.put("like_num", likes.size());
        o.put("create_time", m.getString("create_time"));
        o.put("liked", find(likes, "uid", viewer) == null ? "0" : "1");
        o.put("userinfo", userJson(s, m.getString("uid"), m.getString("gid")));
        JSONArray cs = new JSONArray();
        for (int i = comments.size() - 1; i >= 0; i--) cs.add(commentJson(s, m, comments.getJSONObject(i)));
        o.put("comments", cs.toJSONString());
        JSONArray ls = new JSONArray();
        for (int i = likes.size() - 1; i >= 0; i--) ls.add(likeJson(s, m, likes.getJSONObject(i)));
        o.put("likes", ls.toJSONString());
        o.put("top", m.getBooleanValue("top"));
        return o;
    }
}
