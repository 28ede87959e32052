/*
 * Stand-in for the task service (not the real one): tasks ("待办") with their members and timeline ("statuses"),
 * as TaskMgr calls them. State in s.db "tasks" and "task_statuses". Star and mute (category bits 1, 2) belong to
 * each user; completed (bit 4) to the task. Changes the other members should see are pushed to them over the IM
 * relay as TASKGROUP_NOTIFY_PUSH {module, from, res_id}.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class TaskApi {
    static final String BASE = "/neas_sc/v1/";
    /** System status contents (status_type 1), as the client names them. */
    static final String EDIT_NAME = "0", ADD_DESC = "1", EDIT_DESC = "2", EDIT_MEMBERS = "3", EXIT = "4",
            EDIT_DEADLINE = "5", ARCHIVE = "6", ADD_DEADLINE = "7";

    private static long lastTime;

    /** A clock that never gives the same value twice, so If-Modified-Since never misses a change. */
    static synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static void install(Server s) {
        s.route("GET", BASE + "user/tasks", r -> list(s, r));
        s.route("POST", BASE + "user/tasks", r -> create(s, r));
        s.route("PUT", BASE + "tasks/(\\d+)", r -> update(s, r));
        s.route("DELETE", BASE + "tasks/(\\d+)", r -> delete(s, r));
        s.route("GET", BASE + "tasks/(\\d+)/statuses", r -> statuses(s, r));
        s.route("POST", BASE + "tasks/(\\d+)/statuses", r -> postStatus(s, r));
    }

    static JSONObject find(Server s, long id) {
        for (Object o : s.table("tasks")) {
            JSONObject t = (JSONObject) o;
            if (t.getLongValue("task_id") == id) return t;
        }
        return null;
    }

    static List<String> members(JSONObject t) {
        return JSON.parseArray(t.getString("members"), String.class);
    }

    static JSONObject perUser(JSONObject t, String key, String uid) {
        JSONObject m = t.getJSONObject(key);
        if (m == null) {
            m = new JSONObject();
            t.put(key, m);
        }
        return m;
    }

    static long lastStatusId(Server s, long taskId) {
        long max = 0;
        for (Object o : s.table("task_statuses")) {
            JSONObject st = (JSONObject) o;
            if (st.getLongValue("task_id") == taskId) max = Math.max(max, st.getLongValue("status_id"));
        }
        return max;
    }

    static List<JSONObject> statusesOf(Server s, long taskId) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.table("task_statuses")) {
            JSONObject st = (JSONObject) o;
            if (st.getLongValue("task_id") == taskId) out.add(st);
        }
        return out;
    }

    /** The task as user uid sees it. */
    static JSONObject view(Server s, JSONObject t, String uid) {
        JSONObject v = new JSONObject();
        long id = t.getLongValue("task_id");
        v.put("task_id", id);
        v.put("name", t.getString("name"));
        v.put("creator_id", t.getString("creator_id"));
        v.put("comment", t.getString("comment"));
        v.put("create_time", t.getLongValue("create_time"));
        v.put("deadline", t.getLongValue("deadline"));
        v.put("update_time", t.getLongValue("update_time"));
        int cat = perUser(t, "user_category", uid).getIntValue(uid) & 3;
        if (t.getBooleanValue("completed")) cat |= 4;
        v.put("category", cat);
        List<JSONObject> sts = statusesOf(s, id);
        v.put("status_cnt", sts.size());
        v.put("last_read", perUser(t, "last_read", uid).getLongValue(uid));
        v.put("members", t.getString("members"));
        v.put("quote", t.getString("quote") == null ? "" : t.getString("quote"));
        JSONArray latest = new JSONArray();
        for (int i = Math.max(0, sts.size() - 3); i < sts.size(); i++) latest.add(sts.get(i));
        v.put("latest_status", latest);
        return v;
    }

    static void changed(Server s, JSONObject t) {
        t.put("update_time", now());
    }

    static JSONObject addStatus(Server s, JSONObject t, String uid, String content, String type, int statusType,
                                String packetId) {
        JSONObject st = new JSONObject();
        // server ids stay clear of the small local ids a phone gives the updates it is still sending
        long id = Math.max(s.db.getLongValue("task_status_seq") + 1, 100000000L);
        s.db.put("task_status_seq", id);
        st.put("status_id", id);
        st.put("task_id", t.getLongValue("task_id"));
        st.put("create_time", now());
        st.put("content", content);
        st.put("content_type", type);
        st.put("creator_id", uid);
        st.put("status_type", statusType);
        if (packetId != null) st.put("packet_id", packetId);
        s.table("task_statuses").add(st);
        changed(s, t);
        return st;
    }

    /** Tells the other members of t (and any extra users) that the task or its timeline changed. */
    static void notifyOthers(Server s, JSONObject t, String from, String module, List<String> extra) {
        List<String> to = new ArrayList<>(members(t));
        if (extra != null) for (String u : extra) if (!to.contains(u)) to.add(u);
        JSONObject msg = new JSONObject();
        msg.put("module", module);
        msg.put("from", from);
        msg.put("res_id", t.getLongValue("task_id"));
        for (String u : to) {
            if (!u.equals(from)) push(s, u, msg.toJSONString());
        }
    }

    /** Hands a TASKGROUP_NOTIFY_PUSH to the IM relay. */
    static void push(Server s, String toUserId, String json) {
        ImApi.push(s, toUserId, json);
    }

    static boolean overLimit(Server s, String uid) {
        if (!s.db.containsKey("task_limit")) return false;
        int active = 0;
        for (Object o : s.table("tasks")) {
            JSONObject t = (JSONObject) o;
            if (!t.getBooleanValue("deleted") && !t.getBooleanValue("completed") && uid.equals(t.getString("creator_id"))) active++;
        }
        return active >= s.db.getIntValue("task_limit");
    }

    static void list(Server s, Server.Req r) throws Exception {
        String uid = r.userId();
        if (uid == null) {
            r.error(401, "invalid_token", "no token");
            return;
        }
        long since = 0;
        try {
            since = Long.parseLong(r.header("If-Modified-Since"));
        } catch (Exception ignored) {
        }
        JSONArray out = new JSONArray();
        long stamp = since;
        for (Object o : s.table("tasks")) {
            JSONObject t = (JSONObject) o;
            long up = t.getLongValue("update_time");
            boolean member = members(t).contains(uid);
            boolean gone = t.getBooleanValue("deleted") || !member;
            boolean knew = member || perUser(t, "left", uid).containsKey(uid);
            if (!knew || up <= since) continue;
            stamp = Math.max(stamp, up);
            if (gone) {
                if (since > 0) {
                    JSONObject d = new JSONObject();
                    d.put("task_id", t.getLongValue("task_id"));
                    d.put("action_type", 2);
                    out.add(d);
                }
            } else {
                out.add(view(s, t, uid));
            }
        }
        r.ex.getResponseHeaders().set("Last-Modified", String.valueOf(stamp));
        r.ok(out);
    }

    static void create(Server s, Server.Req r) throws Exception {
        String uid = r.userId();
        String name = r.p("name");
        if (uid == null) {
            r.error(401, "invalid_token", "no token");
            return;
        }
        if (name == null || name.trim().isEmpty()) {
            r.error(400, "invalid_request", "name is required");
            return;
        }
        if (overLimit(s, uid)) {
            r.error(403, "task_exceed_limit", "too many tasks");
            return;
        }
        JSONObject t = new JSONObject();
        long id = s.db.getLongValue("task_seq") + 1;
        s.db.put("task_seq", id);
        long now = now();
        t.put("task_id", id);
        t.put("name", name);
        t.put("creator_id", uid);
        t.put("comment", "");
        t.put("create_time", now);
        t.put("deadline", 0L);
        t.put("update_time", now);
        t.put("members", JSON.toJSONString(new String[]{uid}));
        t.put("quote", r.p("quote") == null ? "" : r.p("quote"));
        s.table("tasks").add(t);
        r.ok(view(s, t, uid));
    }

    static void update(Server s, Server.Req r) throws Exception {
        String uid = r.userId();
        JSONObject t = find(s, Long.parseLong(r.g(1)));
        if (t == null || t.getBooleanValue("deleted") || uid == null || !members(t).contains(uid)) {
            r.error(404, "not_found", "no such task");
            return;
        }
        List<String> before = members(t);
        List<String> systemStatuses = new ArrayList<>();
        String name = r.p("name");
        if (name != null && !name.equals(t.getString("name"))) {
            if (name.trim().isEmpty()) {
                r.error(400, "invalid_request", "name is empty");
                return;
            }
            t.put("name", name);
            systemStatuses.add(EDIT_NAME);
        }
        String comment = r.p("comment");
        if (comment != null && !comment.equals(t.getString("comment"))) {
            systemStatuses.add(t.getString("comment") == null || t.getString("comment").isEmpty() ? ADD_DESC : EDIT_DESC);
            t.put("comment", comment);
        }
        String members = r.p("members");
        if (members != null) {
            List<String> list = JSON.parseArray(members, String.class);
            if (!list.contains(t.getString("creator_id"))) list.add(0, t.getString("creator_id"));
            if (!list.equals(before)) {
                for (String u : before) if (!list.contains(u)) perUser(t, "left", u).put(u, true);
                t.put("members", JSON.toJSONString(list));
                systemStatuses.add(EDIT_MEMBERS);
            }
        }
        String deadline = r.p("deadline");
        if (deadline != null && Long.parseLong(deadline) != t.getLongValue("deadline")) {
            systemStatuses.add(t.getLongValue("deadline") > 0 ? EDIT_DEADLINE : ADD_DEADLINE);
            t.put("deadline", Long.parseLong(deadline));
        }
        String category = r.p("category");
        boolean personal = false;
        if (category != null) {
            int cat = Integer.parseInt(category);
            boolean complete = (cat & 4) != 0;
            if (complete != t.getBooleanValue("completed")) {
                if (!complete && overLimit(s, t.getString("creator_id"))) {
                    r.error(403, "task_exceed_limit", "too many tasks");
                    return;
                }
                t.put("completed", complete);
                if (complete) systemStatuses.add(ARCHIVE);
                else changed(s, t);
            }
            JSONObject mine = perUser(t, "user_category", uid);
            if (mine.getIntValue(uid) != (cat & 3)) {
                mine.put(uid, cat & 3);
                personal = true;
            }
        }
        // one change is one system status; several in one update are one batch status (its codes joined)
        if (!systemStatuses.isEmpty()) addStatus(s, t, uid, String.join("", systemStatuses), "text", 1, null);
        if (personal) changed(s, t);
        if (!systemStatuses.isEmpty()) {
            List<String> removed = new ArrayList<>(before);
            removed.removeAll(members(t));
            notifyOthers(s, t, uid, "task", removed);
        }
        r.ok(view(s, t, uid));
    }

    static void delete(Server s, Server.Req r) throws Exception {
        String uid = r.userId();
        JSONObject t = find(s, Long.parseLong(r.g(1)));
        if (t == null || t.getBooleanValue("deleted") || uid == null || !members(t).contains(uid)) {
            r.error(404, "not_found", "no such task");
            return;
        }
        if (uid.equals(t.getString("creator_id"))) {
            t.put("deleted", true);
            changed(s, t);
            notifyOthers(s, t, uid, "task", null);
        } else {
            List<String> list = members(t);
            list.remove(uid);
            t.put("members", JSON.toJSONString(list));
            perUser(t, "left", uid).put(uid, true);
            addStatus(s, t, uid, EXIT, "text", 1, null);
            notifyOthers(s, t, uid, "task", null);
        }
        r.reply(204, null);
    }

    static void statuses(Server s, Server.Req r) throws Exception {
        String uid = r.userId();
        JSONObject t = find(s, Long.parseLong(r.g(1)));
        if (t == null || uid == null || !(members(t).contains(uid) || perUser(t, "left", uid).containsKey(uid))) {
            r.error(404, "not_found", "no such task");
            return;
        }
        long since = 0;
        try {
            since = Long.parseLong(r.header("If-Modified-Since"));
        } catch (Exception ignored) {
        }
        JSONArray out = new JSONArray();
        long stamp = since;
        List<JSONObject> all = statusesOf(s, t.getLongValue("task_id"));
        for (JSONObject st : all) {
            long time = st.getLongValue("create_time");
            if (time > since) {
                out.add(st);
                stamp = Math.max(stamp, time);
            }
        }
        perUser(t, "last_read", uid).put(uid, lastStatusId(s, t.getLongValue("task_id")));
        r.ex.getResponseHeaders().set("Last-Modified", String.valueOf(stamp));
        r.ex.getResponseHeaders().set("X-Status-Cnt", String.valueOf(all.size()));
        r.ok(out);
    }

    static void postStatus(Server s, Server.Req r) throws Exception {
        String uid = r.userId();
        JSONObject t = find(s, Long.parseLong(r.g(1)));
        if (t == null || t.getBooleanValue("deleted") || uid == null || !members(t).contains(uid)) {
            r.error(404, "not_found", "no such task");
            return;
        }
        String content = r.p("content");
        String type = r.p("content_type");
        if (content == null || content.isEmpty() || type == null) {
            r.error(400, "invalid_request", "content and content_type are required");
            return;
        }
        JSONObject st = addStatus(s, t, uid, content, type, 0, r.p("packet_id"));
        perUser(t, "last_read", uid).put(uid, st.getLongValue("status_id"));
        notifyOthers(s, t, uid, "task_status", null);
        JSONObject out = new JSONObject();
        out.put("status_id", st.getLongValue("status_id"));
        out.put("create_time", st.getLongValue("create_time"));
        out.put("content", content);
        r.ok(out);
    }
}
