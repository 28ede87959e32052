/*
 * Stand-in for the attendance service (not the real one), as SignInMgr (attend/*) and the first version's
 * AttendanceMgr (rule/, signin/, statistics/) call it. State in s.db: "attend_groups" (groups with their rule,
 * members and manager), "attend_avail" (user -> the group chosen as his), "attend_signs" (punches), "attend_logs"
 * (work logs), "attend_admins" (attendance administrators, optional seed key), "att1_rules" (first version's rules
 * per corp, stored as sent), "att1_signins" (first version's sign-ins).
 * Punch states: 1 normal, 2 late, 3 early, 4 overtime (a rest day), +4 when out of the area, 9 missed.
 * attend_period is kept as the client sends it (weekday characters 一..日); user_type of select_group_list is
 * what the client sends: 1 admin, 2 attendance admin, 4 member.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class AttendanceApi {
    static final String A = "/neas_sc/v1/attend/";
    static final String V1 = "/neas_sc/v1/";

    static void install(Server s) {
        s.route("GET", A + "sign/user_type", r -> userType(s, r));
        s.route("GET", A + "sign/select", r -> select(s, r));
        s.route("POST", A + "sign/sign", r -> sign(s, r));
        s.route("GET", A + "log/log", r -> logs(s, r));
        s.route("POST", A + "log/insert_log", r -> insertLog(s, r));
        s.route("POST", A + "log/update_log", r -> updateLog(s, r));
        s.route("POST", A + "log/delete_log", r -> deleteLog(s, r));
        s.route("POST", A + "sum/get_group", r -> sumGroups(s, r));
        s.route("POST", A + "sum/get_user", r -> sumUsers(s, r));
        s.route("POST", A + "sum/get_attend", r -> sumAttend(s, r));
        s.route("GET", A + "group/select_group_list", r -> groupList(s, r));
        s.route("POST", A + "group/change_avail_group", r -> changeAvail(s, r));
        s.route("POST", A + "group/delete_group", r -> deleteGroup(s, r));
        s.route("POST", A + "group/change_group_member", r -> changeMembers(s, r));
        s.route("POST", A + "group/create_group", r -> createGroup(s, r));
        s.route("GET", A + "rule/get_rule", r -> getRule(s, r));
        s.route("POST", A + "rule/insert_rule", r -> insertRule(s, r));
        // first version
        s.route("GET", V1 + "rule/get", r -> v1GetRule(s, r));
        s.route("POST", V1 + "rule/set", r -> v1SetRule(s, r));
        s.route("POST", V1 + "signin/action", r -> v1Sign(s, r));
        s.route("GET", V1 + "signin/record", r -> v1Records(s, r));
        s.route("GET", V1 + "statistics/person", r -> v1Person(s, r));
        s.route("GET", V1 + "statistics/group", r -> v1Group(s, r));
        s.route("GET", V1 + "statistics/stateList", r -> v1StateList(s, r));
    }

    // ------------------------------------------------------------------ helpers

    static String me(Server.Req r) {
        return r.userId();
    }

    static boolean denied(Server.Req r) throws Exception {
        if (r.userId() == null) {
            r.error(401, "invalid_token", "no token");
            return true;
        }
        return false;
    }

    static void fail(Server.Req r, String description) throws Exception {
        r.error(400, "invalid_request", description);
    }

    static JSONObject user(Server s, String uid) {
        for (Object o : s.table("users")) {
            JSONObject u = (JSONObject) o;
            if (uid != null && uid.equals(u.getString("user_id"))) return u;
        }
        return null;
    }

    static String name(Server s, String uid) {
        JSONObject u = user(s, uid);
        return u == null ? uid : u.getString("name");
    }

    static boolean corpAdmin(Server s, String corpId, String uid) {
        for (Object o : s.table("corps")) {
            JSONObject c = (JSONObject) o;
            if (String.valueOf(c.get("corp_id")).equals(corpId)) {
                String admins = c.getString("admins");
                return admins != null && JSON.parseArray(admins, String.class).contains(uid);
            }
        }
        return false;
    }

    static boolean attendAdmin(Server s, String uid) {
        return s.table("attend_admins").contains(uid);
    }

    static JSONObject group(Server s, String groupId) {
        for (Object o : s.table("attend_groups")) {
            JSONObject g = (JSONObject) o;
            if (g.getString("groupID").equals(groupId)) return g;
        }
        return null;
    }

    static List<String> members(JSONObject g) {
        return g.getJSONArray("members").toJavaList(String.class);
    }

    /** The user's group: the one he chose, else the first he belongs to. */
    static JSONObject myGroup(Server s, String corpId, String uid) {
        JSONObject avail = s.db.getJSONObject("attend_avail");
        if (avail != null && avail.getString(uid) != null) {
            JSONObject g = group(s, avail.getString(uid));
            if (g != null && members(g).contains(uid)) return g;
        }
        for (Object o : s.table("attend_groups")) {
            JSONObject g = (JSONObject) o;
            if (g.getString("corpID").equals(corpId) && members(g).contains(uid)) return g;
        }
        return null;
    }

    static Calendar day(String yyyyMMdd) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd));
        return c;
    }

    /** 0 when the rule makes the date a workday, else 1. */
    static int workDay(JSONObject rule, Calendar date) {
        int dow = date.get(Calendar.DAY_OF_WEEK);
        if (rule.getIntValue("attendType") == 2) {
            String chars = "日一二三四五六";
            String period = rule.getString("attendPeriod");
            return period != null && period.indexOf(chars.charAt(dow - 1)) >= 0 ? 0 : 1;
        }
        return dow == Calendar.SATURDAY || dow == Calendar.SUNDAY ? 1 : 0;
    }

    static int minutes(String hhmm) {
        if (hhmm == null || !hhmm.contains(":")) return -1;
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    static JSONObject punch(Server s, String uid, String date, int slot) {
        for (Object o : s.table("attend_signs")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("userID").equals(uid) && p.getString("date").equals(date) && p.getIntValue("slot") == slot) return p;
        }
        return null;
    }

    static JSONObject ruleOf(JSONObject g) {
        JSONObject rule = g.getJSONObject("rule");
        return rule == null ? new JSONObject() : rule;
    }

    // ------------------------------------------------------------------ attend/sign

    static void userType(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String uid = r.p("user_id");
        int type = corpAdmin(s, r.p("corp_id"), uid) ? 1 : attendAdmin(s, uid) ? 2 : 0;
        JSONObject inner = new JSONObject();
        inner.put("userType", type);
        JSONObject out = new JSONObject();
        out.put("adminResponse", inner);
        r.ok(out);
    }

    static void select(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String uid = r.p("user_id"), corpId = r.p("corp_id"), date = r.p("time");
        JSONObject g = myGroup(s, corpId, uid);
        JSONObject rule = new JSONObject();
        JSONObject sign = new JSONObject();
        sign.put("corpID", corpId);
        sign.put("userID", uid);
        sign.put("userName", name(s, uid));
        sign.put("userType", corpAdmin(s, corpId, uid) ? 1 : attendAdmin(s, uid) ? 2 : 0);
        sign.put("group", g == null ? 0 : 1);
        if (g != null) {
            JSONObject gr = ruleOf(g);
            for (String k : new String[]{"workTime1", "offWorkTime1", "workTime2", "offWorkTime2", "attendLocal", "attendWifi"}) {
                rule.put(k, gr.getString(k) == null ? "" : gr.getString(k));
            }
            rule.put("timeNum", gr.getIntValue("timeNum"));
            rule.put("rule", 1);
            rule.put("attendOut", gr.getIntValue("attendOut"));
            rule.put("attendArea", gr.getIntValue("attendArea"));
            rule.put("workDay", workDay(gr, day(date)));
            sign.put("groupID", g.getString("groupID"));
            sign.put("groupName", g.getString("groupName"));
        }
        int done = 0;
        String[] times = {"onTime1", "offTime1", "onTime2", "offTime2"};
        String[] addrs = {"onAddr1", "offAddr1", "onAddr2", "offAddr2"};
        for (int slot = 1; slot <= 4; slot++) {
            JSONObject p = punch(s, uid, date, slot);
            sign.put("state" + slot, p == null ? 0 : p.getIntValue("state"));
            sign.put(times[slot - 1], p == null ? "" : p.getString("time"));
            sign.put(addrs[slot - 1], p == null ? "" : p.getString("time") + " " + p.getString("addr"));
            if (p != null) done = slot;
        }
        sign.put("state", done);
        JSONObject resp = new JSONObject();
        resp.put("res_code", 200);
        resp.put("res_msg", "ok");
        resp.put("res_time", String.valueOf(System.currentTimeMillis()));
        resp.put("signRecordResponseRule", rule);
        resp.put("signRecordResponseSign", sign);
        JSONObject out = new JSONObject();
        out.put("signRecordResponse", resp);
        r.ok(out);
    }

    static void sign(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String uid = r.p("user_id"), corpId = r.p("corp_id"), date = r.p("time");
        JSONObject g = myGroup(s, corpId, uid);
        if (g == null) {
            fail(r, "不在任何考勤组");
            return;
        }
        int slot = Integer.parseInt(r.p("state"));
        int timeNum = ruleOf(g).getIntValue("timeNum") == 1 ? 2 : 4;
        if (slot < 1 || slot > timeNum || punch(s, uid, date, slot) != null) {
            fail(r, "该时段已打卡");
            return;
        }
        long at = r.p("shijian") != null ? Long.parseLong(r.p("shijian")) : System.currentTimeMillis();
        String time = new SimpleDateFormat("HH:mm").format(new Date(at));
        JSONObject rule = ruleOf(g);
        int state;
        if (workDay(rule, day(date)) != 0) {
            state = 4;
        } else {
            int now = minutes(time);
            boolean on = slot % 2 == 1;
            String[] keys = {"workTime1", "offWorkTime1", "workTime2", "offWorkTime2"};
            int limit = minutes(rule.getString(keys[slot - 1]));
            if (on) {
                state = limit < 0 || now <= limit + rule.getIntValue("workInterval") ? 1 : 2;
            } else {
                state = limit < 0 || now >= limit - rule.getIntValue("offInterval") ? 1 : 3;
            }
        }
        boolean out = "1".equals(r.p("out"));
        if (out) state += 4;
        String addr = r.p("address") != null ? r.p("address") : (r.p("wifi_name") == null ? "" : r.p("wifi_name"));
        JSONObject p = new JSONObject();
        p.put("userID", uid);
        p.put("corpID", corpId);
        p.put("groupID", g.getString("groupID"));
        p.put("date", date);
        p.put("slot", slot);
        p.put("state", state);
        p.put("time", time);
        p.put("addr", addr);
        p.put("wifi", r.p("wifi_name"));
        p.put("dev", r.p("dev"));
        s.table("attend_signs").add(p);
        JSONObject inner = new JSONObject();
        inner.put("diZhiHeShiJian", time + " " + addr);
        inner.put("stateResonse", state);
        JSONObject outer = new JSONObject();
        outer.put("signResonse", inner);
        r.ok(outer);
    }

    // ------------------------------------------------------------------ attend/log

    static void logs(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String uid = r.p("user_id"), date = r.p("time");
        JSONArray list = new JSONArray();
        for (Object o : s.table("attend_logs")) {
            JSONObject l = (JSONObject) o;
            if (l.getString("userID").equals(uid) && l.getString("date").equals(date)) {
                JSONObject v = new JSONObject();
                v.put("id", l.getIntValue("id"));
                v.put("type", l.getIntValue("type"));
                v.put("logDate", l.getLongValue("logDate"));
                v.put("log", l.getString("log"));
                list.add(v);
            }
        }
        JSONObject g = myGroup(s, r.p("corp_id"), uid);
        JSONObject inner = new JSONObject();
        inner.put("weekDay", workDay(g == null ? new JSONObject() : ruleOf(g), day(date)));
        inner.put("logs", list);
        JSONObject out = new JSONObject();
        out.put("LogResponse", inner);
        r.ok(out);
    }

    static JSONObject log(Server s, String id) {
        for (Object o : s.table("attend_logs")) {
            JSONObject l = (JSONObject) o;
            if (String.valueOf(l.getIntValue("id")).equals(id)) return l;
        }
        return null;
    }

    static void insertLog(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String text = r.p("log");
        if (text == null || text.trim().isEmpty()) {
            fail(r, "日志内容不能为空");
            return;
        }
        JSONObject l = new JSONObject();
        int id = s.db.getIntValue("attend_log_seq") + 1;
        s.db.put("attend_log_seq", id);
        l.put("id", id);
        l.put("userID", r.p("user_id"));
        l.put("corpID", r.p("corp_id"));
        l.put("type", Integer.parseInt(r.p("type") == null ? "0" : r.p("type")));
        l.put("log", text);
        l.put("date", r.p("time"));
        l.put("logDate", System.currentTimeMillis());
        s.table("attend_logs").add(l);
        r.ok(new JSONObject());
    }

    static void updateLog(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        JSONObject l = log(s, r.p("id"));
        String text = r.p("log");
        if (l == null || !r.userId().equals(l.getString("userID"))) {
            r.error(404, "not_found", "no such log");
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            fail(r, "日志内容不能为空");
            return;
        }
        l.put("log", text);
        l.put("logDate", System.currentTimeMillis());
        r.ok(new JSONObject());
    }

    static void deleteLog(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        JSONObject l = log(s, r.p("id"));
        if (l == null || !r.userId().equals(l.getString("userID"))) {
            r.error(404, "not_found", "no such log");
            return;
        }
        s.table("attend_logs").remove(l);
        r.ok(new JSONObject());
    }

    // ------------------------------------------------------------------ attend/sum

    static JSONObject userMap(Object msg) {
        JSONObject m = new JSONObject();
        m.put("flag", 1);
        m.put("msg", msg);
        JSONObject out = new JSONObject();
        out.put("userMap", m);
        return out;
    }

    static void sumGroups(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String uid = r.p("user_id"), corpId = r.p("corp_id"), type = r.p("type");
        JSONArray list = new JSONArray();
        for (Object o : s.table("attend_groups")) {
            JSONObject g = (JSONObject) o;
            if (!g.getString("corpID").equals(corpId)) continue;
            boolean mine = uid.equals(g.getString("managerID")) || members(g).contains(uid);
            if ("1".equals(type) || "2".equals(type) || mine) {
                JSONObject v = new JSONObject();
                v.put("name", g.getString("groupName"));
                v.put("corpID", corpId);
                v.put("groupID", g.getString("groupID"));
                list.add(v);
            }
        }
        r.ok(userMap(list));
    }

    static void sumUsers(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        JSONObject g = group(s, r.p("group_id"));
        JSONArray list = new JSONArray();
        if (g != null) {
            for (String uid : members(g)) {
                JSONObject u = user(s, uid);
                JSONObject v = new JSONObject();
                v.put("userName", u == null ? uid : u.getString("name"));
                v.put("phone", u == null ? "" : u.getString("phone"));
                v.put("userId", uid);
                list.add(v);
            }
        }
        r.ok(userMap(list));
    }

    /** One month of a user's punches, day by day up to today. */
    static void sumAttend(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String uid = r.p("user_id"), corpId = r.p("corp_id");
        JSONObject g = myGroup(s, corpId, uid);
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM").parse(r.p("date")));
        int month = c.get(Calendar.MONTH);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String since = g == null ? today : g.getString("createDate");
        JSONArray list = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (; c.get(Calendar.MONTH) == month; c.add(Calendar.DATE, 1)) {
            String date = f.format(c.getTime());
            if (date.compareTo(today) > 0) break;
            JSONObject d = new JSONObject();
            d.put("date", date);
            boolean any = false;
            for (int slot = 1; slot <= 4; slot++) any |= punch(s, uid, date, slot) != null;
            JSONObject rule = g == null ? new JSONObject() : ruleOf(g);
            boolean work = g != null && workDay(rule, c) == 0 && date.compareTo(since) >= 0;
            if (!any && !(work && date.compareTo(today) < 0)) {
                d.put("ifOnDay", 0);
            } else {
                d.put("ifOnDay", work ? 1 : 2);
                int dayNum = rule.getIntValue("timeNum") == 1 ? 1 : 2;
                d.put("dayNum", dayNum);
                String[] st = {"onState1", "offState1", "onState2", "offState2"};
                String[] tm = {"onTime1", "offTime1", "onTime2", "offTime2"};
                for (int slot = 1; slot <= 4; slot++) {
                    JSONObject p = punch(s, uid, date, slot);
                    boolean due = slot <= dayNum * 2 && work && date.compareTo(today) < 0;
                    d.put(st[slot - 1], p != null ? p.getIntValue("state") : due ? 9 : 0);
                    d.put(tm[slot - 1], p != null ? date + " " + p.getString("time") + ":00" : "");
                }
            }
            list.add(d);
        }
        r.ok(userMap(list));
    }

    // ------------------------------------------------------------------ attend/group

    static void groupList(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String uid = r.p("user_id"), corpId = r.p("corp_id"), type = r.p("user_type");
        JSONObject mine = myGroup(s, corpId, uid);
        JSONArray list = new JSONArray();
        for (Object o : s.table("attend_groups")) {
            JSONObject g = (JSONObject) o;
            if (!g.getString("corpID").equals(corpId)) continue;
            boolean in = members(g).contains(uid);
            boolean manager = uid.equals(g.getString("managerID"));
            if (!("1".equals(type) || "2".equals(type) || in || manager)) continue;
            JSONObject rule = ruleOf(g);
            JSONObject v = new JSONObject();
            v.put("groupID", g.getString("groupID"));
            v.put("groupName", g.getString("groupName"));
            v.put("userNum", members(g).size());
            v.put("mangagerName", name(s, g.getString("managerID")));
            v.put("managerID", g.getString("managerID"));
            v.put("timeFomat", g.getString("createTime"));
            v.put("attendLocal", rule.getString("attendLocal"));
            v.put("attendWifi", rule.getString("attendWifi"));
            v.put("availState", mine == g ? 1 : 0);
            v.put("isIn", in ? 1 : 0);
            v.put("isManager", manager || "1".equals(type) ? 1 : 0);
            list.add(v);
        }
        JSONObject out = new JSONObject();
        out.put("groupListResponses", list);
        r.ok(out);
    }

    static void changeAvail(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        JSONObject g = group(s, r.p("group_id"));
        if (g == null || !members(g).contains(r.p("user_id"))) {
            fail(r, "不是该考勤组成员");
            return;
        }
        JSONObject avail = s.db.getJSONObject("attend_avail");
        if (avail == null) {
            avail = new JSONObject();
            s.db.put("attend_avail", avail);
        }
        avail.put(r.p("user_id"), g.getString("groupID"));
        r.ok(new JSONObject());
    }

    static boolean mayManage(Server s, Server.Req r, JSONObject g) {
        String uid = r.userId();
        return uid.equals(g.getString("managerID")) || corpAdmin(s, g.getString("corpID"), uid) || attendAdmin(s, uid);
    }

    static void deleteGroup(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        JSONObject g = group(s, r.p("group_id"));
        if (g == null || !mayManage(s, r, g)) {
            r.error(403, "forbidden", "不能删除该考勤组");
            return;
        }
        s.table("attend_groups").remove(g);
        r.ok(new JSONObject());
    }

    static void changeMembers(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        JSONObject g = group(s, r.p("group_id"));
        if (g == null || !mayManage(s, r, g)) {
            r.error(403, "forbidden", "不能修改该考勤组");
            return;
        }
        String m = r.p("group_member");
        g.put("members", m == null || m.isEmpty() ? new JSONArray() : JSONArray.parseArray(JSON.toJSONString(m.split(","))));
        r.ok(new JSONObject());
    }

    static JSONObject ruleFrom(Server.Req r) {
        JSONObject rule = new JSONObject();
        rule.put("timeNum", Integer.parseInt(r.p("time_num") == null ? "1" : r.p("time_num")));
        rule.put("attendType", Integer.parseInt(r.p("attend_type") == null ? "1" : r.p("attend_type")));
        rule.put("attendPeriod", r.p("attend_period"));
        rule.put("workTime1", r.p("work_time1"));
        rule.put("offWorkTime1", r.p("off_time1"));
        rule.put("workTime2", r.p("work_time2"));
        rule.put("offWorkTime2", r.p("off_time2"));
        rule.put("workInterval", parse(r.p("work_interval")));
        rule.put("offInterval", parse(r.p("off_interval")));
        rule.put("attendLocal", r.p("attend_local"));
        rule.put("attendWifi", r.p("attend_wifi"));
        rule.put("attendArea", parse(r.p("attend_area")));
        rule.put("attendOut", parse(r.p("attend_out")));
        return rule;
    }

    static int parse(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static void createGroup(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String uid = r.p("user_id"), corpId = r.p("corp_id");
        if (!(corpAdmin(s, corpId, uid) || attendAdmin(s, uid))) {
            r.error(403, "forbidden", "只有管理员可以新建考勤组");
            return;
        }
        String name = r.p("group_name");
        String local = r.p("attend_local");
        if (name == null || name.trim().isEmpty() || local == null || JSON.parseArray(local).isEmpty()) {
            fail(r, "考勤组名称和考勤地点不能为空");
            return;
        }
        JSONObject g = new JSONObject();
        int id = s.db.getIntValue("attend_group_seq") + 1;
        s.db.put("attend_group_seq", id);
        g.put("groupID", String.valueOf(id));
        g.put("groupName", name);
        g.put("corpID", corpId);
        g.put("managerID", uid);
        String m = r.p("group_member");
        g.put("members", m == null || m.isEmpty() ? new JSONArray() : JSONArray.parseArray(JSON.toJSONString(m.split(","))));
        g.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        g.put("createDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        g.put("rule", ruleFrom(r));
        s.table("attend_groups").add(g);
        JSONObject inner = new JSONObject();
        inner.put("groupID", g.getString("groupID"));
        JSONObject out = new JSONObject();
        out.put("groupCreateResponse", inner);
        r.ok(out);
    }

    static void getRule(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        JSONObject g = group(s, r.p("group_id"));
        if (g == null) {
            r.error(404, "not_found", "no such group");
            return;
        }
        JSONObject rule = ruleOf(g).clone();
        rule.put("res_code", 200);
        rule.put("res_msg", "ok");
        rule.put("res_time", String.valueOf(System.currentTimeMillis()));
        rule.put("groupName", g.getString("groupName"));
        rule.put("workDay", workDay(rule, Calendar.getInstance()));
        JSONObject out = new JSONObject();
        out.put("ruleResponse", rule);
        r.ok(out);
    }

    static void insertRule(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        JSONObject g = group(s, r.p("group_id"));
        if (g == null || !mayManage(s, r, g)) {
            r.error(403, "forbidden", "不能修改该考勤规则");
            return;
        }
        g.put("rule", ruleFrom(r));
        r.ok(new JSONObject());
    }

    // ------------------------------------------------------------------ first version

    static JSONObject v1Rules(Server s, String corpId) {
        for (Object o : s.table("att1_rules")) {
            JSONObject x = (JSONObject) o;
            if (corpId.equals(x.getString("corp_id"))) return x;
        }
        return null;
    }

    static void v1GetRule(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        JSONObject x = v1Rules(s, r.p("corp_id"));
        JSONObject rule = x == null ? new JSONObject() : x.getJSONObject("rule").clone();
        rule.put("res_code", 200);
        JSONObject out = new JSONObject();
        out.put("ruleResponse", rule);
        r.ok(out);
    }

    static void v1SetRule(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String corpId = r.p("corp_id");
        if (!corpAdmin(s, corpId, r.userId())) {
            r.error(403, "forbidden", "只有管理员可以设置考勤规则");
            return;
        }
        String json = new String(Base64.getMimeDecoder().decode(r.p("rule")), "UTF-8");
        JSONObject rule = JSON.parseObject(json);
        JSONObject x = v1Rules(s, corpId);
        if (x == null) {
            x = new JSONObject();
            x.put("corp_id", corpId);
            s.table("att1_rules").add(x);
        }
        x.put("rule", rule);
        r.ok(rule);
    }

    /** The first version's state of a sign-in: "0" normal, "1" late, "2" early, "3" out of the places. */
    static void v1Sign(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String corpId = r.p("corp_id"), uid = r.p("user_id");
        JSONObject x = v1Rules(s, corpId);
        JSONObject rule = x == null ? new JSONObject() : x.getJSONObject("rule");
        int type = parse(r.p("signin_type"));
        String locId = r.p("location_wifi_id");
        String locName = "";
        if (locId != null && rule.getJSONArray("location_wifis") != null) {
            for (Object o : rule.getJSONArray("location_wifis")) {
                JSONObject l = (JSONObject) o;
                if (String.valueOf(l.getIntValue("id")).equals(locId)) locName = l.getString("wifi_name");
            }
        }
        Date now = new Date();
        int minute = minutes(new SimpleDateFormat("HH:mm").format(now));
        JSONObject time = rule.getJSONObject("time");
        String state;
        if (locId == null) {
            state = "3";
        } else if (type == 1) {
            state = time != null && minutes(time.getString("begin")) >= 0 && minute > minutes(time.getString("begin")) ? "1" : "0";
        } else {
            state = time != null && minutes(time.getString("end")) >= 0 && minute < minutes(time.getString("end")) ? "2" : "0";
        }
        JSONObject rec = new JSONObject();
        int id = s.db.getIntValue("att1_seq") + 1;
        s.db.put("att1_seq", id);
        rec.put("id", id);
        rec.put("user_id", uid);
        rec.put("corp_id", corpId);
        rec.put("signin_type", type);
        rec.put("location_name", locName);
        rec.put("address", r.p("address"));
        rec.put("state", state);
        rec.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        rec.put("day", new SimpleDateFormat("yyyy-MM-dd").format(now));
        s.table("att1_signins").add(rec);
        JSONObject inner = new JSONObject();
        inner.put("res_code", 200);
        JSONObject out = new JSONObject();
        out.put("signinResponse", inner);
        r.ok(out);
    }

    static void v1Records(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String uid = r.p("user_id");
        int before = r.p("record_id") == null ? Integer.MAX_VALUE : parse(r.p("record_id"));
        boolean older = "0".equals(r.p("direction"));
        JSONArray list = new JSONArray();
        JSONArray all = s.table("att1_signins");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject rec = all.getJSONObject(i);
            if (!uid.equals(rec.getString("user_id"))) continue;
            if (r.p("day") != null && !r.p("day").equals(rec.getString("day"))) continue;
            if (older && rec.getIntValue("id") >= before) continue;
            list.add(rec);
        }
        int page = 20;
        JSONObject inner = new JSONObject();
        inner.put("res_time", String.valueOf(System.currentTimeMillis()));
        inner.put("has_more", list.size() > page ? 1 : 0);
        inner.put("signin_records", list.size() > page ? new JSONArray(list.subList(0, page)) : list);
        JSONObject out = new JSONObject();
        out.put("signinRecordResponse", inner);
        r.ok(out);
    }

    static final int V1_STATES = 4;

    static void v1Person(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String month = r.p("month") != null ? r.p("month") : new SimpleDateFormat("yyyy-MM").format(new Date());
        int[] counts = new int[V1_STATES];
        for (Object o : s.table("att1_signins")) {
            JSONObject rec = (JSONObject) o;
            if (rec.getString("user_id").equals(r.p("user_id")) && rec.getString("day").startsWith(month)) {
                counts[parse(rec.getString("state"))]++;
            }
        }
        JSONObject out = new JSONObject();
        out.put("states", counts);
        r.ok(out);
    }

    static void v1Group(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        String corpId = r.p("corp_id");
        String day = r.p("day") != null ? r.p("day") : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int[] counts = new int[V1_STATES];
        for (Object o : s.table("att1_signins")) {
            JSONObject rec = (JSONObject) o;
            if (corpId.equals(rec.getString("corp_id")) && day.equals(rec.getString("day"))) counts[parse(rec.getString("state"))]++;
        }
        int total = 0;
        for (Object o : s.table("users")) {
            JSONArray depts = ((JSONObject) o).getJSONArray("user_dept_info");
            if (depts != null) {
                for (Object d : depts) {
                    if (corpId.equals(String.valueOf(((JSONObject) d).get("corp_id")))) {
                        total++;
                        break;
                    }
                }
            }
        }
        JSONObject inner = new JSONObject();
        inner.put("day", day);
        inner.put("total", total);
        inner.put("states", counts);
        JSONObject out = new JSONObject();
        out.put("StatGroupResponse", inner);
        r.ok(out);
    }

    static void v1StateList(Server s, Server.Req r) throws Exception {
        if (denied(r)) return;
        JSONArray ids = new JSONArray();
        for (Object o : s.table("att1_signins")) {
            JSONObject rec = (JSONObject) o;
            if (r.p("corp_id").equals(rec.getString("corp_id")) && rec.getString("day").equals(r.p("day"))
                    && rec.getString("state").equals(r.p("state")) && !ids.contains(rec.getString("user_id"))) {
                ids.add(rec.getString("user_id"));
            }
        }
        JSONObject inner = new JSONObject();
        inner.put("user_ids", ids);
        JSONObject out = new JSONObject();
        out.put("stateListResponse", inner);
        r.ok(out);
    }
}
