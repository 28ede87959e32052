/*
 * Stand-in backend (see Server): the gift activities.
 * - Daily sign-in (GET/POST /neas_sc/v1/activity/{uid}/signin): each day's first sign-in earns
 *   CREDIT_PER_SIGNIN credits and extends the streak when the last one was yesterday; a second sign-in
 *   the same day is refused. GET answers the user's counters and the five users with the most credit.
 * - Exchange (POST .../signin/exchange credit, phone): CREDIT_PER_YUAN credits buy 1 yuan of phone fee;
 *   more credit than is left answers status "0" with the reason. GET .../signin/exchange is the history.
 * - Recommending colleagues (/neas_sc/v1/invite/...): invite_users records one invite per invitee;
 *   {uid}/invite lists the invites a user sent, {uid}/invited the ones sent to him, {corp}/{uid}/users_allow
 *   the corp's people not yet invited, {user}/{invitee}/confirm marks an invite confirmed.
 * State: the seed's "signins" ([{user_id, totalCredit, leftCredit, feeGot, continuedSigninTimes,
 * lastSigninDate, lastSigninCredit}]), "exchanges" and "invites". Related corps are ContactApi's.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

final class PresentApi {
    private static final String R = "/neas_sc/v1/";
    static final int CREDIT_PER_SIGNIN = 10;
    static final int CREDIT_PER_YUAN = 10;

    private PresentApi() {
    }

    static void install(final Server s) {
        s.route("GET", R + "activity/(\\w+)/signin", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (!self(r)) return;
                JSONObject o = new JSONObject();
                o.put("signin", signinJson(signin(s, r.g(1))));
                o.put("top5", top5(s));
                r.ok(o);
            }
        });
        s.route("POST", R + "activity/(\\w+)/signin", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (!self(r)) return;
                JSONObject si = signin(s, r.g(1));
                LocalDate today = LocalDate.now();
                LocalDate last = day(si.getLongValue("lastSigninDate"));
                if (today.equals(last)) {
                    r.error(400, "already_signed", "今天已经签到过了");
                    return;
                }
                si.put("continuedSigninTimes", today.minusDays(1).equals(last) ? si.getIntValue("continuedSigninTimes") + 1 : 1);
                si.put("lastSigninDate", System.currentTimeMillis());
                si.put("lastSigninCredit", CREDIT_PER_SIGNIN);
                si.put("totalCredit", si.getIntValue("totalCredit") + CREDIT_PER_SIGNIN);
                si.put("leftCredit", si.getIntValue("leftCredit") + CREDIT_PER_SIGNIN);
                r.ok(signinJson(si));
            }
        });
        s.route("POST", R + "activity/(\\w+)/signin/exchange", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (!self(r)) return;
                JSONObject si = signin(s, r.g(1));
                int credit;
                try {
                    credit = Integer.parseInt(r.p("credit"));
                } catch (NumberFormatException e) {
                    credit = 0;
                }
                String phone = r.p("phone");
                JSONObject o = new JSONObject();
                if (credit <= 0 || credit % CREDIT_PER_YUAN != 0) {
                    o.put("status", "0");
                    o.put("message", "兑换积分不正确");
                } else if (phone == null || !phone.matches("1\\d{10}")) {
                    o.put("status", "0");
                    o.put("message", "请填写正确的手机号码");
                } else if (si.getIntValue("leftCredit") < credit) {
                    o.put("status", "0");
                    o.put("message", "积分不足");
                } else {
                    si.put("leftCredit", si.getIntValue("leftCredit") - credit);
                    si.put("feeGot", si.getIntValue("feeGot") + credit / CREDIT_PER_YUAN);
                    JSONObject ex = new JSONObject();
                    ex.put("user_id", r.g(1));
                    ex.put("exchangeTime", System.currentTimeMillis());
                    ex.put("creditCost", credit);
                    ex.put("phone", phone);
                    s.table("exchanges").add(ex);
                    o.put("status", "1");
                    o.put("message", "兑换成功");
                }
                r.ok(o);
            }
        });
        s.route("GET", R + "activity/(\\w+)/signin/exchange", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (!self(r)) return;
                JSONArray list = new JSONArray();
                for (Object x : s.table("exchanges")) {
                    JSONObject ex = (JSONObject) x;
                    if (r.g(1).equals(ex.getString("user_id"))) {
                        JSONObject j = new JSONObject();
                        j.put("exchangeTime", ex.getLongValue("exchangeTime"));
                        j.put("creditCost", ex.getIntValue("creditCost"));
                        j.put("phone", ex.getString("phone"));
                        list.add(0, j);
                    }
                }
                JSONObject o = new JSONObject();
                o.put("exchange_list", list);
                r.ok(o);
            }
        });

        s.route("POST", R + "invite/(\\w+)/(\\w+)/invite_users", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (!self(r, r.g(2))) return;
                String list = r.p("invite_users");
                if (list == null || list.trim().isEmpty()) {
                    r.error(400, "invalid_request", "请选择要推荐的人");
                    return;
                }
                JSONObject inviter = ContactApi.user(s, r.g(2));
                for (String id : list.split(",")) {
                    JSONObject invitee = ContactApi.user(s, id.trim());
                    if (invitee == null) {
                        r.error(400, "invalid_request", "用户不存在：" + id);
                        return;
                    }
                }
                for (String id : list.split(",")) {
                    JSONObject invitee = ContactApi.user(s, id.trim());
                    JSONObject inv = new JSONObject();
                    inv.put("user_id", r.g(2));
                    inv.put("name", inviter == null ? "" : inviter.getString("name"));
                    inv.put("corp_id", r.g(1));
                    inv.put("invitee", invitee.getString("user_id"));
                    inv.put("invitee_name", invitee.getString("name"));
                    inv.put("invitee_phone", invitee.getString("phone"));
                    inv.put("confirm", 0);
                    inv.put("invite_time", System.currentTimeMillis());
                    s.table("invites").add(inv);
                }
                r.json(201, new JSONObject());
            }
        });
        s.route("GET", R + "invite/(\\w+)/invite", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (!self(r)) return;
                JSONObject o = new JSONObject();
                o.put("invites", invites(s, "user_id", r.g(1)));
                r.ok(o);
            }
        });
        s.route("GET", R + "invite/(\\w+)/invited", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (!self(r)) return;
                JSONObject o = new JSONObject();
                o.put("invited by", invites(s, "invitee", r.g(1)));
                r.ok(o);
            }
        });
        s.route("GET", R + "invite/(\\w+)/(\\w+)/users_allow", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (!self(r, r.g(2))) return;
                JSONArray out = new JSONArray();
                for (Object x : s.table("users")) {
                    JSONObject u = (JSONObject) x;
                    String id = u.getString("user_id");
                    if (!id.equals(r.g(2)) && inCorp(u, r.g(1)) && invites(s, "invitee", id).isEmpty()) {
                        JSONObject j = new JSONObject();
                        j.put("user_id", id);
                        j.put("name", u.getString("name"));
                        j.put("phone", u.getString("phone"));
                        out.add(j);
                    }
                }
                JSONObject o = new JSONObject();
                o.put("user_lists", out);
                r.ok(o);
            }
        });
        s.route("POST", R + "invite/(\\w+)/(\\w+)/confirm", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (!self(r, r.g(2))) return;
                boolean found = false;
                for (Object x : s.table("invites")) {
                    JSONObject inv = (JSONObject) x;
                    if (r.g(1).equals(inv.getString("user_id")) && r.g(2).equals(inv.getString("invitee"))) {
                        inv.put("confirm", 1);
                        inv.put("confirm_time", System.currentTimeMillis());
                        found = true;
                    }
                }
                if (found) {
                    r.ok(new JSONObject());
                } else {
                    r.error(404, "not_found", "没有这条邀请");
                }
            }
        });
    }

    /** The token must belong to the user the path names (group 1 unless given). */
    private static boolean self(Server.Req r) throws Exception {
        return self(r, r.g(1));
    }

    private static boolean self(Server.Req r, String uid) throws Exception {
        String me = r.userId();
        if (me == null) {
            r.error(401, "invalid_token", "unknown token");
            return false;
        }
        if (!me.equals(uid)) {
            r.error(403, "forbidden", "not your account");
            return false;
        }
        return true;
    }

    /** The user's sign-in record, made empty on first use. */
    private static JSONObject signin(Server s, String uid) {
        for (Object x : s.table("signins")) {
            if (uid.equals(((JSONObject) x).getString("user_id"))) return (JSONObject) x;
        }
        JSONObject si = new JSONObject();
        si.put("user_id", uid);
        si.put("totalCredit", 0);
        si.put("leftCredit", 0);
        si.put("feeGot", 0);
        si.put("continuedSigninTimes", 0);
        si.put("lastSigninDate", 0L);
        si.put("lastSigninCredit", 0);
        s.table("signins").add(si);
        return si;
    }

    private static JSONObject signinJson(JSONObject si) {
        JSONObject j = new JSONObject();
        j.put("user_id", si.getString("user_id"));
        LocalDate last = day(si.getLongValue("lastSigninDate"));
        boolean streakAlive = last.equals(LocalDate.now()) || last.equals(LocalDate.now().minusDays(1));
        j.put("continuedSigninTimes", streakAlive ? si.getIntValue("continuedSigninTimes") : 0);
        j.put("creditForFee", CREDIT_PER_YUAN);
        j.put("feeGot", si.getIntValue("feeGot"));
        j.put("isToday", last.equals(LocalDate.now()) ? 1 : 0);
        j.put("lastSigninCredit", si.getIntValue("lastSigninCredit"));
        j.put("lastSigninDate", si.getLongValue("lastSigninDate"));
        j.put("leftCredit", si.getIntValue("leftCredit"));
        j.put("totalCredit", si.getIntValue("totalCredit"));
        return j;
    }

    private static JSONArray top5(Server s) {
        List<JSONObject> all = new ArrayList<>();
        for (Object x : s.table("signins")) {
            if (((JSONObject) x).getIntValue("totalCredit") > 0) all.add((JSONObject) x);
        }
        all.sort((a, b) -> b.getIntValue("totalCredit") - a.getIntValue("totalCredit"));
        JSONArray out = new JSONArray();
        for (JSONObject si : all.subList(0, Math.min(5, all.size()))) {
            JSONObject u = ContactApi.user(s, si.getString("user_id"));
            JSONObject j = new JSONObject();
            j.put("phone", u == null ? "" : u.getString("phone"));
            j.put("credit", si.getIntValue("totalCredit"));
            out.add(j);
        }
        return out;
    }

    private static JSONArray invites(Server s, String field, String uid) {
        JSONArray out = new JSONArray();
        for (Object x : s.table("invites")) {
            JSONObject inv = (JSONObject) x;
            if (uid.equals(inv.getString(field))) out.add(inv);
        }
        return out;
    }

    private static boolean inCorp(JSONObject u, String corp) {
        JSONArray infos = u.getJSONArray("user_dept_info");
        if (infos != null) {
            for (Object d : infos) {
                if (corp.equals(((JSONObject) d).getString("corp_id"))) return true;
            }
        }
        return corp.equals(u.getString("corp_id"));
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
