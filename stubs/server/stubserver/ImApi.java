/*
 * Stand-in backend (see Server): the IM relay that the com.littlec stand-in SDK talks to (paths under /im/), its file
 * store for pictures and voice, the app's group REST calls (saved groups) and the jimao (urgent letter) service.
 * IM identities are "<userId>_<corpId>"; pushes may also be addressed to a bare user id (all of its identities).
 * Other areas push through the static entry points: push(...) for TASKGROUP_NOTIFY_PUSH JSON, pushSystem(...) for
 * the other system push types (EEC_DEVTEAM_NOTIFY_PUSH, ECIRCLE_SC_NOTIFY_PUSH, NOTICE_/APPROVE_YQX_SC_NOTIFY_PUSH).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public final class ImApi {
    private ImApi() {
    }

    /** The IM password the server gives every IM account (what the app's IM login passes). */
    static final String IM_PASSWORD = "123456";
    private static final Map<Server, Map<String, byte[]>> FILES = Collections.synchronizedMap(new WeakHashMap<>());

    // ------------------------------------------------------------------ entry points for other areas

    /** A TASKGROUP_NOTIFY_PUSH whose &lt;text&gt; holds json (module task, contact, admin, im_jimao ...). */
    public static void push(Server s, String toUserId, String json) {
        synchronized (s) {
            pushSystem(s, toUserId, "TASKGROUP_NOTIFY_PUSH", "",
                    "<message><text>" + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</text></message>");
        }
    }

    /** A system push of the given type; content as that type carries it (JSON for most). */
    public static void pushSystem(Server s, String toUserId, String type, String title, String content) {
        synchronized (s) {
            JSONObject e = new JSONObject();
            e.put("kind", "system");
            e.put("type", type);
            e.put("title", title);
            e.put("content", content);
            e.put("recipients", list(toUserId));
            store(s, e);
        }
    }

    // ------------------------------------------------------------------ endpoints

    static void install(Server s) {
        s.route("POST", "/im/login", r -> {
            JSONObject b = body(r);
            String name = b.getString("name");
            if (name == null || !name.contains("_") || !inCorp(findUser(s, name.substring(0, name.indexOf('_'))), name.substring(name.indexOf('_') + 1))) {
                r.error(404, "no_account", "unknown IM account " + name);
                return;
            }
            if (!IM_PASSWORD.equals(b.getString("password"))) {
                r.error(403, "bad_password", "wrong IM password");
                return;
            }
            for (Object o : s.table("im_sessions")) {
                JSONObject old = (JSONObject) o;
                if (name.equals(old.getString("name")) && "active".equals(old.getString("state"))) old.put("state", "replaced");
            }
            JSONObject session = new JSONObject();
            session.put("session", UUID.randomUUID().toString());
            session.put("name", name);
            session.put("state", "active");
            session.put("fresh", true);
            s.table("im_sessions").add(session);
            s.notifyAll();
            r.ok(one("session", session.getString("session")));
        });
        s.route("POST", "/im/logout", r -> {
            JSONObject session = session(r);
            if (session != null) session.put("state", "ended");
            s.notifyAll();
            r.ok(new JSONObject());
        });
        s.route("GET", "/im/poll", r -> {
            long until = System.currentTimeMillis() + Math.min(30000, parseLong(r.p("wait"), 10000));
            while (true) {
                JSONObject session = session(r);
                if (session == null || "ended".equals(session.getString("state"))) {
                    r.error(401, "no_session", "not logged in");
                    return;
                }
                if ("replaced".equals(session.getString("state"))) {
                    r.error(409, "conflict", "logged in elsewhere");
                    return;
                }
                JSONArray events = collect(s, session);
                long left = until - System.currentTimeMillis();
                if (!events.isEmpty() || left <= 0) {
                    r.ok(one("events", events));
                    return;
                }
                s.wait(left);
            }
        });
        s.route("POST", "/im/send", r -> {
            String me = me(r);
            if (me == null) return;
            JSONObject m = body(r);
            m.put("from", me);
            m.put("kind", "msg");
            int chatType = m.getIntValue("chatType");
            if (chatType == 2) {
                // a business message to a gateway (the team feed's reply): kept for that service
                JSONObject reply = new JSONObject();
                reply.put("from", me);
                reply.put("gateway", m.getString("to"));
                reply.put("type", m.getString("bizType"));
                reply.put("content", m.getJSONObject("body").getString("content"));
                reply.put("time", System.currentTimeMillis());
                s.table("im_biz_messages").add(reply);
            } else if (chatType == 1) {
                JSONObject g = group(s, m.getString("to"));
                if (g == null) {
                    r.error(404, "no_group", m.getString("to"));
                    return;
                }
                if (!isMember(g, me)) {
                    r.error(403, "not_member", m.getString("to"));
                    return;
                }
                m.put("recipients", memberIdsExcept(g, me));
            } else {
                m.put("recipients", list(m.getString("to")));
            }
            m.put("guid", UUID.randomUUID().toString());
            m.put("time", System.currentTimeMillis());
            if (chatType != 2) store(s, m);
            JSONObject reply = new JSONObject();
            reply.put("from", me);
            reply.put("guid", m.getString("guid"));
            reply.put("time", m.getLongValue("time"));
            r.ok(reply);
        });
        s.route("GET", "/im/history", r -> {
            String me = me(r);
            if (me == null) return;
            int type = (int) parseLong(r.p("type"), 0);
            String id = r.p("id");
            long before = Long.MAX_VALUE;
            for (Object o : s.table("im_messages")) {
                JSONObject m = (JSONObject) o;
                if (r.p("guid") != null && r.p("guid").equals(m.getString("guid"))) before = m.getLongValue("seq");
            }
            List<JSONObject> found = new ArrayList<>();
            for (Object o : s.table("im_messages")) {
                JSONObject m = (JSONObject) o;
                if (!"msg".equals(m.getString("kind")) || m.getIntValue("chatType") != type || m.getLongValue("seq") >= before) continue;
                boolean mine = me.equals(m.getString("from")) || addressed(m, me);
                boolean inConversation = type == 1 ? id.equals(m.getString("to"))
                        : (me.equals(m.getString("from")) && id.equals(m.getString("to"))) || id.equals(m.getString("from"));
                if (mine && inConversation) found.add(m);
            }
            Collections.reverse(found); // newest first
            int count = (int) parseLong(r.p("count"), 20);
            List<JSONObject> page = found.subList(0, Math.max(0, Math.min(count, found.size())));
            page = new ArrayList<>(page);
            if (!"true".equals(r.p("inverse"))) Collections.reverse(page);
            JSONArray out = new JSONArray();
            for (JSONObject m : page) out.add(event(m));
            r.ok(out);
        });

        // ---- groups
        s.route("POST", "/im/groups", r -> {
            String me = me(r);
            if (me == null) return;
            JSONObject b = body(r);
            JSONObject g = new JSONObject();
            g.put("id", "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            g.put("name", b.getString("name"));
            g.put("description", b.getString("description"));
            JSONArray members = new JSONArray();
            members.add(member(me, b.getString("nick")));
            g.put("members", members);
            addMembers(g, b.getJSONArray("members"));
            s.table("im_groups").add(g);
            JSONObject notice = one("kind", "create");
            notice.put("group", g);
            notice(s, g, me, notice, memberIdsExcept(g, me));
            r.ok(g);
        });
        s.route("GET", "/im/groups", r -> {
            String me = me(r);
            if (me == null) return;
            JSONArray out = new JSONArray();
            for (Object o : s.table("im_groups")) if (isMember((JSONObject) o, me)) out.add(o);
            r.ok(out);
        });
        s.route("GET", "/im/groups/([^/]+)", r -> {
            if (me(r) == null) return;
            JSONObject g = group(s, r.g(1));
            if (g == null) r.error(404, "no_group", r.g(1));
            else r.ok(g);
        });
        s.route("POST", "/im/groups/([^/]+)/(members|exit|kick|name)", r -> {
            String me = me(r);
            if (me == null) return;
            JSONObject g = group(s, r.g(1));
            if (g == null) {
                r.error(404, "no_group", r.g(1));
                return;
            }
            if (!isMember(g, me)) {
                r.error(403, "not_member", r.g(1));
                return;
            }
            JSONObject b = body(r);
            String op = r.g(2);
            if ("members".equals(op)) {
                JSONArray added = addMembers(g, b.getJSONArray("members"));
                JSONObject notice = one("kind", "add");
                notice.put("members", added);
                notice(s, g, me, notice, memberIdsExcept(g, me));
            } else if ("exit".equals(op)) {
                removeMember(g, me);
                notice(s, g, me, one("kind", "exit"), memberIdsExcept(g, me));
                if (g.getJSONArray("members").isEmpty()) s.table("im_groups").remove(g);
            } else if ("kick".equals(op)) {
                if (!me.equals(g.getJSONArray("members").getJSONObject(0).getString("id"))) {
                    r.error(403, "not_owner", "only the owner removes members");
                    return;
                }
                JSONObject kicked = removeMember(g, b.getString("member"));
                if (kicked == null) {
                    r.error(404, "no_member", b.getString("member"));
                    return;
                }
                JSONObject notice = one("kind", "kick");
                notice.put("member", kicked);
                JSONArray to = memberIdsExcept(g, me);
                to.add(kicked.getString("id"));
                notice(s, g, me, notice, to);
            } else {
                g.put("name", b.getString("name"));
                JSONObject notice = one("kind", "name");
                notice.put("name", b.getString("name"));
                notice(s, g, me, notice, memberIdsExcept(g, me));
            }
            r.ok(g);
        });

        // ---- files (pictures, voice) of the IM messages
        s.route("POST", "/im/files", r -> {
            if (me(r) == null) return;
            String id = UUID.randomUUID().toString().replace("-", "");
            String name = r.p("name") == null ? id : r.p("name");
            files(s).put(id, r.body);
            JSONObject reply = new JSONObject();
            reply.put("path", "im/files/" + id + "/" + name);
            reply.put("name", name);
            reply.put("small", "im/files/" + id + "/" + name + "?size=200");
            reply.put("middle", "im/files/" + id + "/" + name + "?size=600");
            BufferedImage img = read(r.body);
            if (img != null) {
                reply.put("width", img.getWidth());
                reply.put("height", img.getHeight());
            }
            r.ok(reply);
        });
        s.route("GET", "/im/files/([^/]+)(/.*)?", r -> {
            byte[] data = files(s).get(r.g(1));
            if (data == null) {
                r.error(404, "no_file", r.g(1));
                return;
            }
            if (r.p("size") != null) data = scaled(data, (int) parseLong(r.p("size"), 600));
            r.ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            r.ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            try (OutputStream os = r.ex.getResponseBody()) {
                os.write(data);
            }
            r.ex.close();
        });

        // ---- the app's REST calls for saved groups
        s.route("GET", "/neas_sc/v1/user/groups", r -> {
            String uid = r.userId();
            if (uid == null) {
                r.error(401, "invalid_token", "no token");
                return;
            }
            JSONArray ids = new JSONArray();
            for (Object o : s.table("im_saved_groups")) {
                JSONObject e = (JSONObject) o;
                if (uid.equals(e.getString("user"))) ids.add(e.getString("group"));
            }
            r.ok(ids);
        });
        s.route("POST", "/neas_sc/v1/groups/([^/]+)", r -> saveGroup(s, r, true));
        s.route("DELETE", "/neas_sc/v1/groups/([^/]+)", r -> saveGroup(s, r, false));

        // ---- jimao (urgent letter): create, read (a member's read marks it read and tells the sender)
        s.route("POST", "/neas_sc/v1/msgs/jimao", r -> {
            String uid = r.userId();
            if (uid == null) {
                r.error(401, "invalid_token", "no token");
                return;
            }
            JSONArray members;
            JSONObject content;
            try {
                members = JSON.parseArray(r.p("members"));
                content = JSON.parseObject(r.p("content"));
            } catch (Exception e) {
                r.error(400, "invalid_request", "members and content must be JSON");
                return;
            }
            if (members == null || members.isEmpty() || content == null) {
                r.error(400, "invalid_request", "members and content are required");
                return;
            }
            JSONObject j = new JSONObject();
            j.put("jid", s.table("jimao").size() + 1L);
            j.put("from", uid);
            j.put("module", r.p("module"));
            j.put("members", members);
            j.put("read", new JSONArray());
            j.put("type", content.getString("type"));
            j.put("content", content.getString("content"));
            j.put("duration", content.getIntValue("duration"));
            j.put("create_time", System.currentTimeMillis());
            s.table("jimao").add(j);
            r.ok(jimaoView(j));
        });
        s.route("GET", "/neas_sc/v1/msgs/jimao/(\\d+)", r -> {
            String uid = r.userId();
            if (uid == null) {
                r.error(401, "invalid_token", "no token");
                return;
            }
            JSONObject j = null;
            for (Object o : s.table("jimao")) if (r.g(1).equals(((JSONObject) o).getString("jid"))) j = (JSONObject) o;
            if (j == null) {
                r.error(404, "not_found", "jimao " + r.g(1));
                return;
            }
            JSONArray read = j.getJSONArray("read");
            if (j.getJSONArray("members").contains(uid) && !read.contains(uid)) {
                read.add(uid);
                JSONObject info = new JSONObject();
                info.put("module", j.getString("module"));
                info.put("action", "read");
                info.put("res_id", j.getString("jid"));
                info.put("from", uid);
                push(s, j.getString("from"), info.toJSONString());
            }
            r.ok(jimaoView(j));
        });
    }

    // ------------------------------------------------------------------ helpers

    private static void saveGroup(Server s, Server.Req r, boolean save) throws IOException {
        String uid = r.userId();
        if (uid == null) {
            r.error(401, "invalid_token", "no token");
            return;
        }
        String gid = r.g(1);
        JSONArray saved = s.table("im_saved_groups");
        saved.removeIf(o -> uid.equals(((JSONObject) o).getString("user")) && gid.equals(((JSONObject) o).getString("group")));
        if (save) {
            JSONObject e = new JSONObject();
            e.put("user", uid);
            e.put("group", gid);
            saved.add(e);
        }
        r.ok(one("group_id", gid));
    }

    private static JSONObject jimaoView(JSONObject j) {
        JSONObject v = new JSONObject();
        v.put("jid", j.getLongValue("jid"));
        v.put("from", j.getString("from"));
        v.put("module", j.getString("module"));
        v.put("type", j.getString("type"));
        v.put("content", j.getString("content"));
        v.put("duration", j.getIntValue("duration"));
        v.put("create_time", j.getLongValue("create_time"));
        JSONArray unread = new JSONArray();
        for (Object m : j.getJSONArray("members")) if (!j.getJSONArray("read").contains(m)) unread.add(m);
        v.put("unread_members", unread);
        v.put("read_members", j.getJSONArray("read"));
        v.put("action", 0);
        return v;
    }

    static JSONObject findUser(Server s, String uid) {
        for (Object o : s.table("users")) {
            JSONObject u = (JSONObject) o;
            for (String k : new String[]{"user_id", "uid", "id", "userId"}) {
                if (uid.equals(u.getString(k))) return u;
            }
        }
        return null;
    }

    /** The user is a member of the corp (one of its user_dept_info entries names it). */
    private static boolean inCorp(JSONObject user, String corpId) {
        if (user == null) return false;
        JSONArray depts = user.getJSONArray("user_dept_info");
        if (depts == null) return false;
        for (Object o : depts) if (corpId.equals(((JSONObject) o).getString("corp_id"))) return true;
        return false;
    }

    private static JSONObject body(Server.Req r) {
        JSONObject o = r.body.length == 0 ? null : JSON.parseObject(new String(r.body, StandardCharsets.UTF_8));
        return o == null ? new JSONObject() : o;
    }

    private static JSONObject session(Server.Req r) {
        String id = r.header("X-IM-Session");
        if (id == null) return null;
        for (Object o : r.server.table("im_sessions")) {
            if (id.equals(((JSONObject) o).getString("session"))) return (JSONObject) o;
        }
        return null;
    }

    /** The IM identity of an active session, or null after answering 401/409. */
    private static String me(Server.Req r) throws IOException {
        JSONObject session = session(r);
        if (session == null || "ended".equals(session.getString("state"))) {
            r.error(401, "no_session", "not logged in");
            return null;
        }
        if ("replaced".equals(session.getString("state"))) {
            r.error(409, "conflict", "logged in elsewhere");
            return null;
        }
        return session.getString("name");
    }

    private static void store(Server s, JSONObject e) {
        JSONArray all = s.table("im_messages");
        e.put("seq", all.size() + 1L);
        all.add(e);
        s.notifyAll();
    }

    private static boolean addressed(JSONObject m, String identity) {
        JSONArray to = m.getJSONArray("recipients");
        if (to == null) return false;
        for (Object o : to) {
            String t = String.valueOf(o);
            if (t.equals(identity) || identity.startsWith(t + "_")) return true;
        }
        return false;
    }

    /** The events a session has not had yet; a session's first poll gets the missed chat as pull events. */
    private static JSONArray collect(Server s, JSONObject session) {
        String me = session.getString("name");
        JSONObject cursor = null;
        for (Object o : s.table("im_cursors")) if (me.equals(((JSONObject) o).getString("name"))) cursor = (JSONObject) o;
        if (cursor == null) {
            cursor = one("name", me);
            cursor.put("seq", 0L);
            s.table("im_cursors").add(cursor);
        }
        long since = cursor.getLongValue("seq");
        boolean fresh = session.getBooleanValue("fresh");
        session.put("fresh", false);
        JSONArray events = new JSONArray();
        Map<String, JSONObject> pulls = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        long last = since;
        for (Object o : s.table("im_messages")) {
            JSONObject m = (JSONObject) o;
            if (m.getLongValue("seq") <= since || !addressed(m, me)) continue;
            last = Math.max(last, m.getLongValue("seq"));
            if (fresh && "msg".equals(m.getString("kind"))) {
                String key = m.getIntValue("chatType") == 1 ? "g:" + m.getString("to") : "u:" + m.getString("from");
                pulls.remove(key);
                pulls.put(key, m);
                counts.merge(key, 1, Integer::sum);
            } else {
                events.add(event(m));
            }
        }
        for (Map.Entry<String, JSONObject> p : pulls.entrySet()) {
            JSONObject e = one("kind", "pull");
            e.put("message", event(p.getValue()));
            e.put("count", counts.get(p.getKey()));
            events.add(e);
        }
        if (last > since) {
            cursor.put("seq", last);
            s.notifyAll();
        }
        return events;
    }

    /** A stored message as the client sees it (without the recipient list). */
    private static JSONObject event(JSONObject m) {
        JSONObject e = m.clone();
        e.remove("recipients");
        return e;
    }

    private static void notice(Server s, JSONObject g, String actor, JSONObject notice, JSONArray to) {
        JSONObject m = new JSONObject();
        m.put("kind", "msg");
        m.put("chatType", 1);
        m.put("from", actor);
        m.put("to", g.getString("id"));
        m.put("contentType", 4);
        m.put("notice", notice);
        m.put("body", one("type", "text"));
        m.put("guid", UUID.randomUUID().toString());
        m.put("packetId", UUID.randomUUID().toString());
        m.put("time", System.currentTimeMillis());
        m.put("recipients", to);
        store(s, m);
    }

    private static JSONObject group(Server s, String id) {
        for (Object o : s.table("im_groups")) if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        return null;
    }

    private static boolean isMember(JSONObject g, String identity) {
        for (Object o : g.getJSONArray("members")) if (identity.equals(((JSONObject) o).getString("id"))) return true;
        return false;
    }

    private static JSONArray memberIdsExcept(JSONObject g, String identity) {
        JSONArray out = new JSONArray();
        for (Object o : g.getJSONArray("members")) {
            String id = ((JSONObject) o).getString("id");
            if (!id.equals(identity)) out.add(id);
        }
        return out;
    }

    private static JSONArray addMembers(JSONObject g, JSONArray members) {
        JSONArray added = new JSONArray();
        if (members == null) return added;
        for (Object o : members) {
            JSONObject m = (JSONObject) o;
            if (m.getString("id") == null || isMember(g, m.getString("id"))) continue;
            JSONObject copy = member(m.getString("id"), m.getString("nick"));
            g.getJSONArray("members").add(copy);
            added.add(copy);
        }
        return added;
    }

    private static JSONObject removeMember(JSONObject g, String identity) {
        JSONArray members = g.getJSONArray("members");
        for (int i = 0; i < members.size(); i++) {
            if (identity.equals(members.getJSONObject(i).getString("id"))) return (JSONObject) members.remove(i);
        }
        return null;
    }

    private static JSONObject member(String id, String nick) {
        JSONObject m = one("id", id);
        m.put("nick", nick);
        return m;
    }

    private static JSONObject one(String k, Object v) {
        JSONObject o = new JSONObject();
        o.put(k, v);
        return o;
    }

    private static JSONArray list(String v) {
        JSONArray a = new JSONArray();
        a.add(v);
        return a;
    }

    private static long parseLong(String v, long d) {
        try {
            return v == null ? d : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return d;
        }
    }

    private static Map<String, byte[]> files(Server s) {
        return FILES.computeIfAbsent(s, k -> Collections.synchronizedMap(new HashMap<>()));
    }

    private static BufferedImage read(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A picture no larger than max on its longer side (other files unchanged). */
    private static byte[] scaled(byte[] data, int max) {
        BufferedImage img = read(data);
        if (img == null || Math.max(img.getWidth(), img.getHeight()) <= max) return data;
        double f = (double) max / Math.max(img.getWidth(), img.getHeight());
        int w = Math.max(1, (int) (img.getWidth() * f)), h = Math.max(1, (int) (img.getHeight() * f));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(out, "jpg", bytes);
        } catch (IOException e) {
            return data;
        }
        return bytes.toByteArray();
    }
}
