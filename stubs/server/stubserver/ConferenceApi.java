/*
 * Stand-in for the teleconference service (not the real one), as the app's two TeleConferenceManagers and the
 * bundled VoIP module call it. There are no phones here: when the service "calls" a member, the member answers at
 * once (type "online"); a hung-up member is "offline".
 * - /neas_sc/v1/teleconfs...: create (immediate type 0 starts running with status 1; booked type 1 at start_time,
 *   recurring type 2 with start_time = ms of the UTC day, start_date = its UTC midnight and point = weekdays
 *   0 Sunday..6 Saturday), list, detail, sign-in (a conference token), online detail, members add (call/redial) and
 *   hang-up, update and cancel of a booked one, end of a running one, the two-party call-back call; the creator is
 *   always among the members. A booked one-off conference starts when its time has come. The old group call
 *   sends members as "[p1,p2]" and gets the conference line ("phone") with the conference.
 * - /neas_sc/v1/corps/{corp}/statistics: teleconference minutes (free/paid from the seed's "teleconf_minutes",
 *   used = minutes of the corp's conferences times their members).
 * - /eas/joinConf, /eas/delPartners: the old group call's add/recall and kick.
 * - VoIP module: /imadapter/client/params (config per appkey, seed "voip_appkeys"), /conference/api/joinConf.action
 *   (create), checkStatus.action, clientEvent.action (a member's event from the SIP side, answered with the events
 *   queued for that member), operate_addMembers.action, operate_delMembers.action. VoIP users are account+appkey.
 * - the SIP registrar, as the SIP stand-in (SipJni) asks it over HTTP: /sip/register (user, expires), /sip/calls
 *   (POST caller, callee, category: a call to a registered user rings there, one to a user in a call is busy 486,
 *   any other number 404 is not ours; GET user: that user's calls not ended), /sip/calls/{id} (state answered or
 *   ended, by either side).
 * State in s.db: "teleconfs", "teleconf_calls", "voip_confs", "sip_users", "sip_calls".
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class ConferenceApi {
    private static final String T = "/neas_sc/v1/teleconfs";
    private static final String V = "/conference/api/";
    private static final long DAY = 24L * 3600 * 1000;
    /** the service's conference lines, the numbers members are called from */
    private static final String[] LINES = {"95013733712", "95013733713", "95013733714", "95013733715", "95013733716"};
    private static final String NOT_RUNNING = "会议不存在或未召开或已经结束";
    private static final String NOT_FOUND = "会议不存在.";
    private static final SecureRandom RANDOM = new SecureRandom();

    private ConferenceApi() {
    }

    static void install(final Server s) {
        s.route("GET", T + "/list/([^/]+)", r -> list(s, r));
        s.route("POST", T, r -> create(s, r));
        s.route("POST", T + "/signin/([^/]+)/([^/]+)", r -> signIn(s, r));
        s.route("GET", T + "/online/([^/]+)", r -> online(s, r, false));
        s.route("DELETE", T + "/online/([^/]+)", r -> online(s, r, true));
        s.route("POST", T + "/([^/]+)/members/?", r -> members(s, r, true));
        s.route("DELETE", T + "/([^/]+)/members/?", r -> members(s, r, false));
        s.route("POST", T + "/([^/]+)/display/([^/]+)/callee/([^/]+)", r -> twoParty(s, r));
        s.route("GET", T + "/([^/]+)", r -> detail(s, r));
        s.route("PUT", T + "/([^/]+)", r -> update(s, r));
        s.route("DELETE", T + "/([^/]+)", r -> delete(s, r));
        s.route("GET", "/neas_sc/v1/corps/([^/]+)/statistics", r -> statistics(s, r));
        s.route("POST", "/eas/joinConf", r -> easMembers(s, r, true));
        s.route("POST", "/eas/delPartners", r -> easMembers(s, r, false));
        s.route("GET", "/imadapter/client/params", r -> voipConfig(s, r));
        s.route("POST", V + "joinConf.action", r -> voipCreate(s, r));
        s.route("POST", V + "checkStatus.action", r -> voipStatus(s, r));
        s.route("POST", V + "clientEvent.action", r -> voipEvent(s, r));
        s.route("GET", V + "operate_addMembers.action", r -> voipInvite(s, r));
        s.route("GET", V + "operate_delMembers.action", r -> voipKick(s, r));
        s.route("POST", "/sip/register", r -> sipRegister(s, r));
        s.route("POST", "/sip/calls", r -> sipCall(s, r));
        s.route("GET", "/sip/calls", r -> r.ok(sipCalls(s, String.valueOf(r.p("user")))));
        s.route("POST", "/sip/calls/([^/]+)", r -> sipState(s, r));
    }

    // ------------------------------------------------------------------ teleconferences

    /** The caller's user, or null after answering 401. */
    private static JSONObject caller(Server s, Server.Req r) throws Exception {
        JSONObject u = ContactApi.user(s, r.userId());
        if (u == null) {
            r.error(401, "invalid_token", "unknown token");
        }
        return u;
    }

    private static JSONObject conf(Server s, String id) {
        for (Object o : s.table("teleconfs")) {
            if (((JSONObject) o).getString("conf_id").equals(id)) {
                return tick((JSONObject) o);
            }
        }
        return null;
    }

    /** A booked one-off conference starts when its time has come: every member is called. */
    private static JSONObject tick(JSONObject c) {
        if (c.getIntValue("status") == 0 && c.getIntValue("type") == 1
                && c.getLongValue("start_time") <= System.currentTimeMillis()) {
            start(c);
        }
        return c;
    }

    private static void start(JSONObject c) {
        c.put("status", 1);
        c.put("started", System.currentTimeMillis());
        for (Object m : c.getJSONArray("members")) {
            ((JSONObject) m).put("type", "online");
        }
    }

    private static boolean isMember(JSONObject c, String phone) {
        return member(c, phone) != null;
    }

    private static JSONObject member(JSONObject c, String phone) {
        for (Object m : c.getJSONArray("members")) {
            if (((JSONObject) m).getString("phone").equals(phone)) {
                return (JSONObject) m;
            }
        }
        return null;
    }

    private static void list(Server s, Server.Req r) throws Exception {
        if (caller(s, r) == null) return;
        String phone = r.g(1);
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.table("teleconfs")) {
            JSONObject c = tick((JSONObject) o);
            if (isMember(c, phone)) out.add(view(c));
        }
        out.sort((a, b) -> Long.compare(b.getLongValue("start_time"), a.getLongValue("start_time")));
        r.ok(out);
    }

    private static void detail(Server s, Server.Req r) throws Exception {
        JSONObject me = caller(s, r);
        if (me == null) return;
        JSONObject c = conf(s, r.g(1));
        if (c == null || !isMember(c, me.getString("phone"))) {
            r.error(404, "not_found", NOT_FOUND);
            return;
        }
        r.ok(view(c));
    }

    private static void create(Server s, Server.Req r) throws Exception {
        JSONObject me = caller(s, r);
        if (me == null) return;
        JSONObject c = new JSONObject();
        int seq = s.db.getIntValue("teleconf_seq") + 1;
        s.db.put("teleconf_seq", seq);
        c.put("conf_id", "tc" + (1000 + seq));
        c.put("creator", me.getString("phone"));
        c.put("creator_name", me.getString("name"));
        c.put("corp_id", corpOf(me));
        if (!fill(c, me, r)) return;
        c.put("phone", freeLine(s));
        c.put("tokens", new JSONArray());
        if (c.getIntValue("type") == 0) start(c);
        s.table("teleconfs").add(c);
        r.ok(view(c));
    }

    private static void update(Server s, Server.Req r) throws Exception {
        JSONObject me = caller(s, r);
        if (me == null) return;
        JSONObject c = conf(s, r.g(1));
        if (c == null) {
            r.error(404, "not_found", NOT_FOUND);
        } else if (!me.getString("phone").equals(c.getString("creator"))) {
            r.error(403, "access_denied", "只有会议创建者可以修改会议");
        } else if (c.getIntValue("status") != 0) {
            r.error(409, "conflict", "会议已开始或已结束，不能修改");
        } else {
            JSONObject changed = c.clone();
            if (fill(changed, me, r)) {
                c.putAll(changed);
                if (c.getIntValue("type") == 0) start(c);
                r.ok(view(c));
            }
        }
    }

    /** Members, name, type and start fields of a create or update; false after answering 400. */
    private static boolean fill(JSONObject c, JSONObject me, Server.Req r) throws Exception {
        JSONArray members = parseMembers(r.p("members"));
        if (members == null) {
            r.error(400, "invalid_request", "参会人格式不正确");
            return false;
        }
        String myPhone = me.getString("phone");
        if (!hasPhone(members, myPhone)) {
            JSONObject self = new JSONObject();
            self.put("phone", myPhone);
            self.put("name", me.getString("name"));
            self.put("email", me.getString("email"));
            members.add(0, self);
        }
        if (members.size() < 2) {
            r.error(400, "invalid_request", "请至少选择一位参会人");
            return false;
        }
        int type = r.p("type") == null ? 0 : Integer.parseInt(r.p("type"));
        if (type < 0 || type > 2) {
            r.error(400, "invalid_request", "会议类型不正确");
            return false;
        }
        if (type != 0 && r.p("start_time") == null) {
            r.error(400, "invalid_request", "请选择会议开始时间");
            return false;
        }
        for (Object m : members) {
            ((JSONObject) m).put("type", "offline");
        }
        String name = r.p("name");
        c.put("name", name == null || name.isEmpty() ? (type == 0 ? "即时会议" : type == 1 ? "预订会议" : "周期会议") : name);
        c.put("type", type);
        c.put("status", 0);
        c.put("members", members);
        c.remove("point");
        c.remove("start_date");
        if (type == 0) {
            c.put("start_time", System.currentTimeMillis());
        } else {
            c.put("start_time", Long.parseLong(r.p("start_time")));
        }
        if (type == 2) {
            c.put("start_date", r.p("start_date") == null ? utcMidnight(System.currentTimeMillis()) : Long.parseLong(r.p("start_date")));
            c.put("point", r.p("point") == null ? new JSONArray() : JSON.parseArray(r.p("point")));
        }
        return true;
    }

    /** The JSON array of {phone, name, email, ...} objects, or the old group call's "[p1,p2]"; null if neither. */
    private static JSONArray parseMembers(String text) {
        if (text == null) return null;
        JSONArray out = new JSONArray();
        String t = text.trim();
        if (t.startsWith("[{") || t.equals("[]")) {
            try {
                for (Object o : JSON.parseArray(t)) {
                    JSONObject m = (JSONObject) o;
                    String phone = m.getString("phone");
                    if (phone == null || phone.isEmpty() || hasPhone(out, phone)) continue;
                    JSONObject e = new JSONObject();
                    e.put("phone", phone);
                    e.put("name", m.getString("name"));
                    e.put("email", m.getString("email"));
                    out.add(e);
                }
            } catch (RuntimeException e) {
                return null;
            }
        } else if (t.startsWith("[") && t.endsWith("]")) {
            for (String p : t.substring(1, t.length() - 1).split(",")) {
                p = p.trim().replace("\"", "");
                if (p.isEmpty() || hasPhone(out, p)) continue;
                JSONObject e = new JSONObject();
                e.put("phone", p);
                out.add(e);
            }
        } else {
            return null;
        }
        return out;
    }

    private static boolean hasPhone(JSONArray members, String phone) {
        for (Object m : members) {
            if (phone.equals(((JSONObject) m).getString("phone"))) return true;
        }
        return false;
    }

    private static void signIn(Server s, Server.Req r) throws Exception {
        if (caller(s, r) == null) return;
        JSONObject c = conf(s, r.g(1));
        if (c == null || c.getIntValue("status") != 1) {
            r.error(404, "not_found", NOT_RUNNING);
        } else if (!isMember(c, r.g(2))) {
            r.error(403, "access_denied", "您不是该会议的参会人");
        } else {
            String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            c.getJSONArray("tokens").add(token);
            JSONObject o = new JSONObject();
            o.put("conferenceToken", token);
            r.ok(o);
        }
    }

    /** The running conference of the path whose token is valid, or null after answering. */
    private static JSONObject running(Server s, Server.Req r) throws Exception {
        JSONObject c = conf(s, r.g(1));
        if (c == null || c.getIntValue("status") != 1) {
            r.error(404, "not_found", NOT_RUNNING);
            return null;
        }
        String token = r.p("conference_token");
        if (token == null || !c.getJSONArray("tokens").contains(token)) {
            r.error(403, "invalid_conference_token", "会议凭证无效，请重新进入会议");
            return null;
        }
        return c;
    }

    private static void online(Server s, Server.Req r, boolean end) throws Exception {
        JSONObject me = caller(s, r);
        if (me == null) return;
        JSONObject c = running(s, r);
        if (c == null) return;
        if (!end) {
            r.ok(view(c));
        } else if (!me.getString("phone").equals(c.getString("creator"))) {
            r.error(403, "access_denied", "只有主持人可以结束会议");
        } else {
            end(c);
            r.ok(new JSONObject());
        }
    }

    private static void end(JSONObject c) {
        c.put("status", 2);
        c.put("ended", System.currentTimeMillis());
        for (Object m : c.getJSONArray("members")) {
            ((JSONObject) m).put("type", "offline");
        }
    }

    /** Calls (again) or hangs up members of a running conference: the creator anyone, a member himself. */
    private static void members(Server s, Server.Req r, boolean call) throws Exception {
        JSONObject me = caller(s, r);
        if (me == null) return;
        JSONObject c = running(s, r);
        if (c == null) return;
        JSONArray members = parseMembers(r.p("members"));
        if (members == null || members.isEmpty()) {
            r.error(400, "invalid_request", "请选择参会人");
            return;
        }
        String myPhone = me.getString("phone");
        boolean creator = myPhone.equals(c.getString("creator"));
        for (Object o : members) {
            JSONObject m = (JSONObject) o;
            if (!creator && !myPhone.equals(m.getString("phone"))) {
                r.error(403, "access_denied", "只有主持人可以操作其他参会人");
                return;
            }
            JSONObject known = member(c, m.getString("phone"));
            if (known == null && !call) {
                r.error(404, "not_found", m.getString("phone") + "不在会议中");
                return;
            }
        }
        for (Object o : members) {
            JSONObject m = (JSONObject) o;
            JSONObject known = member(c, m.getString("phone"));
            if (known == null) {
                known = m;
                c.getJSONArray("members").add(m);
            }
            known.put("type", call ? "online" : "offline");
        }
        r.ok(new JSONObject());
    }

    /** Cancels a booked conference; a running one is ended (the old group call's end by host). */
    private static void delete(Server s, Server.Req r) throws Exception {
        JSONObject me = caller(s, r);
        if (me == null) return;
        JSONObject c = conf(s, r.g(1));
        if (c == null) {
            r.error(404, "not_found", NOT_FOUND);
        } else if (!me.getString("phone").equals(c.getString("creator"))) {
            r.error(403, "access_denied", "只有会议创建者可以取消会议");
        } else {
            if (c.getIntValue("status") == 1) {
                end(c);
            } else {
                s.table("teleconfs").remove(c);
            }
            r.ok(new JSONObject());
        }
    }

    /** The service rings the caller's phone (showing display), then connects the callee. */
    private static void twoParty(Server s, Server.Req r) throws Exception {
        JSONObject me = caller(s, r);
        if (me == null) return;
        String callee = r.g(3);
        if (!me.getString("phone").equals(r.g(1))) {
            r.error(403, "access_denied", "只能用本人号码发起通话");
        } else if (callee.isEmpty() || callee.equals(r.g(1)) || !callee.matches("\\+?[0-9]{3,20}")) {
            r.error(400, "invalid_request", "被叫号码不正确");
        } else {
            JSONObject call = new JSONObject();
            call.put("call_id", "call" + (s.table("teleconf_calls").size() + 1));
            call.put("caller", r.g(1));
            call.put("display", r.g(2));
            call.put("callee", callee);
            call.put("time", System.currentTimeMillis());
            call.put("corp_id", corpOf(me));
            s.table("teleconf_calls").add(call);
            r.ok(call);
        }
    }

    private static void statistics(Server s, Server.Req r) throws Exception {
        JSONObject me = caller(s, r);
        if (me == null) return;
        String corp = r.g(1);
        if (!corp.equals(corpOf(me))) {
            r.error(403, "access_denied", "不是该团队成员");
            return;
        }
        JSONObject o = new JSONObject();
        o.put("teleconf_free", 0f);
        o.put("teleconf_paid", 0f);
        for (Object m : s.table("teleconf_minutes")) {
            JSONObject e = (JSONObject) m;
            if (corp.equals(e.getString("corp_id"))) {
                o.put("teleconf_free", e.getFloatValue("teleconf_free"));
                o.put("teleconf_paid", e.getFloatValue("teleconf_paid"));
            }
        }
        float used = 0;
        long now = System.currentTimeMillis();
        for (Object x : s.table("teleconfs")) {
            JSONObject c = (JSONObject) x;
            if (corp.equals(c.getString("corp_id")) && c.containsKey("started")) {
                long end = c.containsKey("ended") ? c.getLongValue("ended") : now;
                used += (float) Math.ceil((end - c.getLongValue("started")) / 60000.0) * c.getJSONArray("members").size();
            }
        }
        o.put("teleconf_used", used);
        r.ok(o);
    }

    /** The old group call: (re)calls the callees "[p1,p2]"/"p" into, or drops one from, the host's conference. */
    private static void easMembers(Server s, Server.Req r, boolean call) throws Exception {
        JSONObject c = r.p("conferenceId") == null ? null : conf(s, r.p("conferenceId"));
        if (c == null || c.getIntValue("status") != 1) {
            r.error(404, "not_found", NOT_RUNNING);
            return;
        }
        if (!String.valueOf(c.getString("creator")).equals(r.p("hostPhone"))) {
            r.error(403, "access_denied", "只有主持人可以操作参会人");
            return;
        }
        String callee = r.p("callee") == null ? "" : r.p("callee").trim();
        JSONArray phones = parseMembers(callee.startsWith("[") ? callee : "[" + callee + "]");
        if (phones == null || phones.isEmpty()) {
            r.error(400, "invalid_request", "请选择参会人");
            return;
        }
        for (Object o : phones) {
            String phone = ((JSONObject) o).getString("phone");
            JSONObject known = member(c, phone);
            if (call) {
                if (known == null) {
                    known = (JSONObject) o;
                    c.getJSONArray("members").add(known);
                }
                known.put("type", "online");
            } else if (known != null) {
                c.getJSONArray("members").remove(known);
            }
        }
        JSONObject o = new JSONObject();
        o.put("code", 0);
        r.ok(o);
    }

    /** What the app reads; a recurring conference's start_time is its current or next occurrence. */
    private static JSONObject view(JSONObject c) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"conf_id", "name", "type", "status", "creator", "creator_name", "start_time",
                "start_date", "point", "phone"}) {
            if (c.containsKey(k)) v.put(k, c.get(k));
        }
        if (c.getIntValue("type") == 2) {
            v.put("start_time", nextOccurrence(c));
        }
        JSONArray members = new JSONArray();
        int online = 0;
        for (Object o : c.getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            JSONObject e = new JSONObject(true);
            e.put("phone", m.getString("phone"));
            e.put("name", m.getString("name"));
            e.put("email", m.getString("email"));
            e.put("type", m.getString("type"));
            members.add(e);
            if ("online".equals(m.getString("type"))) online++;
        }
        v.put("members", members);
        v.put("number", members.size());
        v.put("online_number", online);
        return v;
    }

    private static long nextOccurrence(JSONObject c) {
        long timeOfDay = c.getLongValue("start_time") % DAY;
        long from = Math.max(c.getLongValue("start_date"), utcMidnight(System.currentTimeMillis()) - DAY);
        JSONArray point = c.getJSONArray("point");
        Calendar cal = Calendar.getInstance();
        for (int d = 0; d < 9; d++) {
            long at = utcMidnight(from) + d * DAY + timeOfDay;
            cal.setTimeInMillis(at);
            boolean day = point == null || point.isEmpty() || point.contains(cal.get(Calendar.DAY_OF_WEEK) - 1);
            if (day && at >= System.currentTimeMillis() - 3600 * 1000) return at;
        }
        return utcMidnight(from) + timeOfDay;
    }

    private static long utcMidnight(long t) {
        return t - Math.floorMod(t, DAY);
    }

    private static String freeLine(Server s) {
        for (String line : LINES) {
            boolean busy = false;
            for (Object o : s.table("teleconfs")) {
                JSONObject c = (JSONObject) o;
                if (c.getIntValue("status") == 1 && line.equals(c.getString("phone"))) busy = true;
            }
            if (!busy) return line;
        }
        return LINES[0];
    }

    private static String corpOf(JSONObject user) {
        JSONArray infos = user.getJSONArray("user_dept_info");
        return infos == null || infos.isEmpty() ? "" : infos.getJSONObject(0).getString("corp_id");
    }

    // ------------------------------------------------------------------ VoIP module

    /** The module's parameters for an appkey: this server as its SIP registrar and its conference service. */
    private static void voipConfig(Server s, Server.Req r) throws Exception {
        String appkey = r.p("appkey");
        String activate = "0";
        for (Object o : s.table("voip_appkeys")) {
            JSONObject k = (JSONObject) o;
            if (k.getString("appkey").equalsIgnoreCase(String.valueOf(appkey))) activate = k.getString("activate");
        }
        JSONObject o = new JSONObject(true);
        o.put("activate", activate);
        o.put("cmcc-im-service-voip", r.header("Host"));
        o.put("cmcc-im-service-conference", r.header("Host"));
        r.ok(o);
    }

    /** The first entry of a whose key reads value. */
    private static JSONObject find(JSONArray a, String key, String value) {
        for (Object o : a) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        }
        return null;
    }

    private static JSONObject voipConf(Server s, String key, String value) {
        return find(s.table("voip_confs"), key, value);
    }

    private static JSONObject voipMember(JSONObject c, String key, String value) {
        return find(c.getJSONArray("members"), key, value);
    }

    private static JSONObject code(int code) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        return o;
    }

    private static JSONObject addVoipMember(JSONObject c, String user, boolean creator) {
        JSONObject m = new JSONObject(true);
        m.put("phone", user);
        m.put("memberId", String.valueOf(c.getIntValue("confId") * 100 + c.getJSONArray("members").size() + 1));
        m.put("creator", creator ? "1" : "0");
        m.put("status", "1");
        m.put("queue", new JSONArray());
        c.getJSONArray("members").add(m);
        return m;
    }

    /** Queues a member's status event for every member of the conference. */
    private static void event(JSONObject c, JSONObject m) {
        JSONObject e = new JSONObject(true);
        e.put("type", "1");
        JSONObject content = new JSONObject(true);
        content.put("phone", m.getString("phone"));
        content.put("status", m.getString("status"));
        content.put("memberId", m.getString("memberId"));
        content.put("creator", m.getString("creator"));
        e.put("content", content);
        for (Object o : c.getJSONArray("members")) {
            ((JSONObject) o).getJSONArray("queue").add(e);
        }
    }

    private static void voipCreate(Server s, Server.Req r) throws Exception {
        String creator = r.p("creator");
        String subject = r.p("subject");
        int type = r.p("type") == null ? 1 : Integer.parseInt(r.p("type"));
        if (creator == null || creator.isEmpty()) {
            r.ok(code(5));
            return;
        }
        if (subject == null || subject.isEmpty() || subject.length() > 20) {
            r.ok(code(6));
            return;
        }
        String startTime = r.p("startTime");
        if (type == 2) {
            try {
                long at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(startTime).getTime();
                if (at < System.currentTimeMillis() - 60000) {
                    r.ok(code(8));
                    return;
                }
            } catch (Exception e) {
                r.ok(code(1000));
                return;
            }
        }
        JSONObject c = new JSONObject(true);
        int confId = s.table("voip_confs").size() + 1;
        c.put("confId", confId);
        String accessCode;
        do {
            accessCode = "8" + (100 + RANDOM.nextInt(900));
        } while (voipConf(s, "accessCode", accessCode) != null);
        c.put("accessCode", accessCode);
        c.put("pin", r.p("pin") != null ? r.p("pin") : String.format("%06d", RANDOM.nextInt(1000000)));
        c.put("subject", subject);
        c.put("type", type);
        c.put("startTime", startTime);
        c.put("timeout", r.p("timeout"));
        c.put("creator", creator);
        c.put("members", new JSONArray());
        addVoipMember(c, creator, true);
        for (String u : String.valueOf(r.p("member")).split("\\|")) {
            if (!u.isEmpty() && voipMember(c, "phone", u) == null) addVoipMember(c, u, false);
        }
        s.table("voip_confs").add(c);
        JSONObject o = code(0);
        o.put("accessCode", Integer.parseInt(accessCode));
        o.put("confId", confId);
        o.put("pin", c.getString("pin"));
        r.ok(o);
    }

    private static void voipStatus(Server s, Server.Req r) throws Exception {
        JSONObject c = voipConf(s, "confId", String.valueOf(r.p("confId")));
        if (c == null) {
            r.ok(code(1000));
            return;
        }
        JSONObject o = code(0);
        JSONArray members = new JSONArray();
        for (Object x : c.getJSONArray("members")) {
            JSONObject m = (JSONObject) x;
            JSONObject e = new JSONObject(true);
            e.put("phone", m.getString("phone"));
            e.put("memberId", m.getString("memberId"));
            e.put("status", m.getString("status"));
            members.add(e);
        }
        o.put("members", members);
        r.ok(o);
    }

    /**
     * A member's SIP side reports joining (event=join) or leaving (event=leave) the conference it called
     * (callee = accessCode+appkey); the answer is up to size events queued for that member.
     */
    private static void voipEvent(Server s, Server.Req r) throws Exception {
        String name = String.valueOf(r.p("name"));
        String callee = r.p("callee");
        if (callee != null && r.p("event") != null) {
            for (Object o : s.table("voip_confs")) {
                JSONObject c = (JSONObject) o;
                String ak = callee.startsWith(c.getString("accessCode")) ? callee.substring(4) : null;
                if (ak != null && name.endsWith(ak)) {
                    JSONObject m = voipMember(c, "phone", name);
                    if (m == null) m = addVoipMember(c, name, false);
                    m.put("status", "join".equals(r.p("event")) ? "2" : "3");
                    event(c, m);
                }
            }
        }
        int size = r.p("size") == null ? 1 : Integer.parseInt(r.p("size"));
        JSONArray events = new JSONArray();
        int margin = 0;
        for (Object o : s.table("voip_confs")) {
            JSONObject m = voipMember((JSONObject) o, "phone", name);
            if (m == null) continue;
            JSONArray queue = m.getJSONArray("queue");
            while (events.size() < size && !queue.isEmpty()) events.add(queue.remove(0));
            margin += queue.size();
        }
        JSONObject out = new JSONObject(true);
        out.put("margin", String.valueOf(margin));
        out.put("events", events);
        r.ok(out);
    }

    private static void voipInvite(Server s, Server.Req r) throws Exception {
        JSONObject c = voipConf(s, "accessCode", String.valueOf(r.p("accessCode")));
        String members = r.p("members");
        if (c == null || members == null || members.isEmpty()
                || voipMember(c, "phone", r.p("inviteMember")) == null) {
            r.ok(code(1000));
            return;
        }
        for (String u : members.split("\\|")) {
            if (u.isEmpty()) continue;
            JSONObject m = voipMember(c, "phone", u);
            if (m == null) m = addVoipMember(c, u, false);
            m.put("status", "1");
            event(c, m);
        }
        r.ok(code(0));
    }

    private static void voipKick(Server s, Server.Req r) throws Exception {
        JSONObject c = voipConf(s, "accessCode", String.valueOf(r.p("accessCode")));
        String ids = r.p("memberIds");
        if (c == null || ids == null || ids.isEmpty()) {
            r.ok(code(1000));
            return;
        }
        if (!c.getString("creator").equals(r.p("creator"))) {
            r.ok(code(1003));
            return;
        }
        List<JSONObject> kicked = new ArrayList<>();
        for (String id : ids.split("\\|")) {
            if (id.isEmpty()) continue;
            JSONObject m = voipMember(c, "memberId", id);
            if (m == null || "1".equals(m.getString("creator"))) {
                r.ok(code(1000));
                return;
            }
            kicked.add(m);
        }
        for (JSONObject m : kicked) {
            m.put("status", "3");
            event(c, m);
        }
        r.ok(code(0));
    }

    // ------------------------------------------------------------------ SIP registrar

    private static void sipRegister(Server s, Server.Req r) throws Exception {
        JSONObject u = find(s.table("sip_users"), "user", r.p("user"));
        if (u == null) {
            u = new JSONObject(true);
            u.put("user", r.p("user"));
            s.table("sip_users").add(u);
        }
        u.put("until", System.currentTimeMillis() + Long.parseLong(r.p("expires")) * 1000);
        r.ok(code(0));
    }

    private static void sipCall(Server s, Server.Req r) throws Exception {
        String callee = String.valueOf(r.p("callee"));
        JSONObject u = find(s.table("sip_users"), "user", callee);
        if (u == null || u.getLongValue("until") < System.currentTimeMillis()) {
            r.ok(code(404));
        } else if (!sipCalls(s, callee).isEmpty()) {
            r.ok(code(486));
        } else {
            JSONObject c = new JSONObject(true);
            c.put("id", "sip" + (s.table("sip_calls").size() + 1));
            c.put("caller", r.p("caller"));
            c.put("callee", callee);
            c.put("category", r.p("category"));
            c.put("state", "ringing");
            s.table("sip_calls").add(c);
            r.ok(c);
        }
    }

    private static JSONArray sipCalls(Server s, String user) {
        JSONArray out = new JSONArray();
        for (Object o : s.table("sip_calls")) {
            JSONObject c = (JSONObject) o;
            if (!"ended".equals(c.getString("state")) && (user.equals(c.getString("caller")) || user.equals(c.getString("callee")))) {
                out.add(c);
            }
        }
        return out;
    }

    /** A ringing call is answered; any call is ended. */
    private static void sipState(Server s, Server.Req r) throws Exception {
        JSONObject c = find(s.table("sip_calls"), "id", r.g(1));
        if (c == null) {
            r.ok(code(404));
            return;
        }
        if ("ended".equals(r.p("state")) || "answered".equals(r.p("state")) && "ringing".equals(c.getString("state"))) {
            c.put("state", r.p("state"));
        }
        r.ok(c);
    }
}
