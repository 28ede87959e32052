/*
 * Stand-in backend (see Server): accounts and tokens, verify codes, registration, a user's corps and the corp
 * login, joining and creating teams, permissions, versions.
 * - POST /login_sc/oauth/token: grant_type=password (username = phone, password = the password or a kept verify
 *   code, both in the app's DES form) and grant_type=refresh_token;
 * - POST msgs/verify_code: a new 4-digit code for the phone ("to", DES form), printed on the console and kept until
 *   it expires; the reply says whether the number is a China Mobile one (isCmcc);
 * - POST users (register with name, phone and the code), PUT user (password, name, email);
 * - GET user/corps (404 no_corp for a user who never joined one, an empty list once the last is left),
 *   POST user/login_corp, POST user/corps/ (create a team, the caller becomes its admin);
 * - POST corps/by_contacts (corps where the caller's phone contacts are), apply to join a corp (applyJoin, reached
 *   through POST corps/{corp}/users action=apply), GET corps/{corp}/users (pending applications, admins only),
 *   PUT corps/{corp}/users/{uid} approve=1|0;
 * - GET users/permission (the user's "permission" object of the seed; a flag not given is granted);
 * - POST logs: an uploaded log archive (kept as its size and time in "uploaded_logs");
 * - the "More" screens: PUT user/signature, POST user/avatar + GET users/{uid}/avatar, POST user/feedback,
 *   PUT corps/{corp} (rename), PUT users (admins rename members), DELETE corps/{corp}/users/{uid} (remove),
 *   DELETE user/corps/{corp} (quit), DELETE corps/{corp} (both deletes push {module contact_user|corporation,
 *   action DELETE, res_id, from} to the corp's members over the IM relay),
 *   GET licenses and POST corps/{corp}/licenses (an order to pay through Alipay; nothing is granted until paid);
 * - GET versions: the newest entry of the "versions" table whose code is above the caller's (query User-Agent or
 *   the User-Agent header's build number), else 204.
 * Users, corps and depts are the seed's plain arrays; a user's membership is an entry of its user_dept_info
 * ({corp_id, belong_dept_id, user_state, ...}; user_state bit 0x20 = admin).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class AccountApi {
    private static final String R = "/neas_sc/v1/";
    /** The key the app's DESEncryptUtil.getEncode uses for phone, password and code. */
    private static final String DES_KEY = "qdK7#v2s";
    private static final String CLIENT = "Basic " + Base64.getEncoder().encodeToString("YOUR_CLIENT_ID:".getBytes(StandardCharsets.UTF_8));
    private static final long TOKEN_LIFE_S = 7200;
    private static final int ADMIN = 0x20;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void install(final Server s) {
        s.route("POST", "/login_sc/oauth/token", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (!CLIENT.equals(r.header("Authorization"))) {
                    r.error(401, "invalid_client", "client authentication failed");
                    return;
                }
                if ("refresh_token".equals(r.p("grant_type"))) {
                    String uid = refreshTokens(s).getString(String.valueOf(r.p("refresh_token")));
                    if (uid == null) {
                        r.error(400, "invalid_grant", "refresh token is not valid");
                        return;
                    }
                    refreshTokens(s).remove(r.p("refresh_token"));
                    s.tokens.values().remove(uid);
                    r.ok(tokens(s, uid));
                    return;
                }
                if (!"password".equals(r.p("grant_type"))) {
                    r.error(400, "unsupported_grant_type", "grant_type must be password or refresh_token");
                    return;
                }
                String phone = plain(r.p("username"));
                String secret = plain(r.p("password"));
                JSONObject u = userByPhone(s, phone);
                if (u == null) {
                    r.error(400, "invalid_grant", "手机号未注册");
                    return;
                }
                boolean ok = !empty(secret) && (secret.equals(u.getString("password")) || codeMatches(s, phone, secret));
                if (!ok) {
                    r.error(400, "invalid_grant", "手机号或密码错误");
                    return;
                }
                r.ok(tokens(s, u.getString("user_id")));
            }
        });

        s.route("POST", R + "msgs/verify_code", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                String phone = plain(r.p("to"));
                if (!phone.matches("1\\d{10}")) {
                    r.error(400, "invalid_request", "手机号码格式不正确");
                    return;
                }
                String code = String.format("%04d", RANDOM.nextInt(10000));
                long expires = r.p("expires_in") != null ? Long.parseLong(r.p("expires_in")) : 600;
                JSONArray codes = s.table("verify_codes");
                for (int i = codes.size() - 1; i >= 0; i--) {
                    if (phone.equals(codes.getJSONObject(i).getString("phone"))) codes.remove(i);
                }
                JSONObject c = new JSONObject();
                c.put("phone", phone);
                c.put("code", code);
                c.put("expires", System.currentTimeMillis() + expires * 1000);
                codes.add(c);
                System.out.println("[stub-server] verify code for " + phone + ": " + code);
                JSONObject o = new JSONObject();
                o.put("isCmcc", isCmcc(phone) ? 1 : 0);
                r.ok(o);
            }
        });

        s.route("POST", R + "users", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                String name = r.p("name");
                String phone = plain(r.p("phone"));
                if (empty(name) || !phone.matches("1\\d{10}")) {
                    r.error(400, "invalid_request", "姓名和手机号不能为空");
                    return;
                }
                if (!codeMatches(s, phone, plain(r.p("verify_code")))) {
                    r.error(400, "invalid_code", "验证码错误");
                    return;
                }
                if (userByPhone(s, phone) != null) {
                    r.error(400, "phone_registered", "该手机号已注册");
                    return;
                }
                JSONObject u = new JSONObject();
                u.put("user_id", String.valueOf(20000 + nextId(s, "registered_users")));
                u.put("name", name);
                u.put("phone", phone);
                u.put("user_dept_info", new JSONArray());
                s.table("users").add(u);
                JSONObject o = new JSONObject();
                o.put("user_id", u.getString("user_id"));
                JSONObject t = tokens(s, u.getString("user_id"));
                t.remove("user_id");
                o.put("token_info", t);
                r.ok(o);
            }
        });

        s.route("PUT", R + "user", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = me(s, r);
                if (u == null) return;
                if (r.p("password") != null) {
                    String psw = plain(r.p("password"));
                    if (!psw.matches("[A-Za-z0-9]{6,16}")) {
                        r.error(400, "invalid_request", "密码须为6-16位字母或数字");
                        return;
                    }
                    u.put("password", psw);
                }
                if (r.p("name") != null) {
                    if (empty(r.p("name"))) {
                        r.error(400, "invalid_request", "姓名不能为空");
                        return;
                    }
                    u.put("name", r.p("name"));
                }
                if (r.p("email") != null) {
                    u.put("email", r.p("email"));
                }
                if (r.p("phone") != null) {
                    String phone = plain(r.p("phone"));
                    if (!codeMatches(s, phone, plain(r.p("verify_code")))) {
                        r.error(400, "invalid_code", "验证码错误");
                        return;
                    }
                    JSONObject other = userByPhone(s, phone);
                    if (other != null && other != u) {
                        r.error(400, "phone_registered", "该手机号已注册");
                        return;
                    }
                    u.put("phone", phone);
                }
                ContactApi.touch(s, u);
                JSONObject o = new JSONObject();
                o.put("user_id", u.getString("user_id"));
                o.put("name", u.getString("name"));
                o.put("phone", u.getString("phone"));
                o.put("email", u.getString("email") == null ? "" : u.getString("email"));
                r.ok(o);
            }
        });

        s.route("GET", R + "user/corps", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = me(s, r);
                if (u == null) return;
                JSONArray out = new JSONArray();
                for (JSONObject m : ContactApi.memberships(s, u, null)) {
                    JSONObject c = corp(s, m.getString("corp_id"));
                    if (c != null) {
                        JSONObject j = corpJson(s, c, m);
                        j.put("last_login", c.getString("corp_id").equals(u.getString("last_login_corp")));
                        out.add(j);
                    }
                }
                if (out.isEmpty() && u.getString("left_corp") == null) {
                    r.error(404, "no_corp", "您还没有加入任何团队");
                    return;
                }
                r.ok(out);
            }
        });

        s.route("POST", R + "user/login_corp", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = me(s, r);
                if (u == null) return;
                String corpId = String.valueOf(r.p("corp_id"));
                JSONObject c = corp(s, corpId);
                JSONObject m = membership(s, u, corpId);
                if (c == null || m == null) {
                    r.error(403, "not_member", "您不是该团队的成员");
                    return;
                }
                JSONObject o = corpJson(s, c, m);
                o.put("slogan", c.getString("slogan"));
                o.put("transitLogo", c.getString("transitLogo"));
                o.put("transitAttr", c.getString("transitAttr"));
                o.put("users_cnt", members(s, corpId));
                if (c.get("license") != null) o.put("license", c.get("license"));
                String last = u.getString("last_login_corp");
                o.put("lastLoginCorp", last == null ? 0 : Long.parseLong(last));
                u.put("last_login_corp", corpId);
                r.ok(o);
            }
        });

        s.route("POST", R + "user/corps/?", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = me(s, r);
                if (u == null) return;
                String name = r.p("corp_name");
                if (empty(name)) {
                    r.error(400, "invalid_request", "团队名称不能为空");
                    return;
                }
                for (Object o : s.table("corps")) {
                    if (name.equals(((JSONObject) o).getString("corp_name"))) {
                        r.error(400, "corp_exists", "团队名称已被使用");
                        return;
                    }
                }
                long corpId = 3000 + nextId(s, "created_corps");
                String root = String.valueOf(corpId * 100);
                JSONObject c = new JSONObject();
                c.put("corp_id", corpId);
                c.put("corp_name", name);
                c.put("root_dept_id", Long.parseLong(root));
                c.put("status", "FREE");
                c.put("admins", JSONArray.toJSONString(new String[]{u.getString("user_id")}));
                if (!empty(r.p("code"))) c.put("invite_code", r.p("code"));
                s.table("corps").add(c);
                JSONObject d = new JSONObject();
                d.put("corp_id", String.valueOf(corpId));
                d.put("dept_id", root);
                d.put("dept_name", name);
                d.put("belong_dept_id", "0");
                d.put("priority", 0);
                s.table("depts").add(d);
                JSONObject m = join(u, String.valueOf(corpId), root, ADMIN | 1);
                ContactApi.touch(s, u);
                JSONObject o = new JSONObject();
                o.put("corp_id", corpId);
                o.put("corp_name", name);
                o.put("root_dept_id", Long.parseLong(root));
                o.put("user_state", m.getIntValue("user_state"));
                r.ok(o);
            }
        });

        s.route("POST", R + "corps/by_contacts", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = me(s, r);
                if (u == null) return;
                Set<String> phones = new HashSet<>();
                if (r.p("contacts") != null) {
                    for (String p : r.p("contacts").split(",")) {
                        if (!p.trim().isEmpty()) phones.add(p.trim());
                    }
                }
                JSONArray out = new JSONArray();
                for (Object o : s.table("corps")) {
                    JSONObject c = (JSONObject) o;
                    String corpId = c.getString("corp_id");
                    if (membership(s, u, corpId) != null) continue;
                    int count = 0;
                    for (Object x : s.table("users")) {
                        JSONObject other = (JSONObject) x;
                        if (phones.contains(other.getString("phone")) && membership(s, other, corpId) != null) count++;
                    }
                    JSONObject a = application(s, corpId, u.getString("user_id"));
                    if (count > 0 || a != null) {
                        JSONObject j = new JSONObject();
                        j.put("corp_id", corpId);
                        j.put("corp_name", c.getString("corp_name"));
                        j.put("count", count);
                        j.put("user_state", a == null ? 0 : a.getIntValue("user_state"));
                        out.add(j);
                    }
                }
                r.ok(out);
            }
        });

        s.route("GET", R + "corps/(\\d+)/users", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = admin(s, r, r.g(1));
                if (u == null) return;
                JSONArray out = new JSONArray();
                for (Object o : s.table("join_applications")) {
                    JSONObject a = (JSONObject) o;
                    if (!r.g(1).equals(a.getString("corp_id"))) continue;
                    JSONObject applicant = ContactApi.user(s, a.getString("user_id"));
                    if (applicant == null) continue;
                    JSONObject j = new JSONObject();
                    j.put("user_id", applicant.getString("user_id"));
                    j.put("name", applicant.getString("name"));
                    j.put("phone", applicant.getString("phone"));
                    JSONObject info = new JSONObject();
                    info.put("user_state", a.getIntValue("user_state"));
                    JSONArray infos = new JSONArray();
                    infos.add(info);
                    j.put("user_dept_info", infos);
                    out.add(j);
                }
                r.ok(out);
            }
        });

        s.route("PUT", R + "corps/(\\d+)/users/([^/]+)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                String corpId = r.g(1);
                if (admin(s, r, corpId) == null) return;
                JSONObject a = application(s, corpId, r.g(2));
                JSONObject applicant = ContactApi.user(s, r.g(2));
                if (a == null || applicant == null) {
                    r.error(404, "not_found", "没有该成员的申请");
                    return;
                }
                if ("1".equals(r.p("approve"))) {
                    a.put("user_state", 1);
                    JSONObject c = corp(s, corpId);
                    join(applicant, corpId, c.getString("root_dept_id"), 1);
                    ContactApi.touch(s, applicant);
                } else {
                    a.put("user_state", 64);
                }
                JSONObject o = new JSONObject();
                o.put("user_id", applicant.getString("user_id"));
                o.put("user_state", a.getIntValue("user_state"));
                r.ok(o);
            }
        });

        s.route("GET", R + "users/permission", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = me(s, r);
                if (u == null) return;
                JSONObject given = u.getJSONObject("permission");
                JSONObject o = new JSONObject();
                for (String k : new String[]{"shared_platform", "card", "corp_contact", "fixed_callback", "main_page",
                        "message", "personal_contact", "telconf", "invite", "voice_packet", "sign", "used"}) {
                    o.put(k, given == null || !given.containsKey(k) || given.getBooleanValue(k));
                }
                r.ok(o);
            }
        });

        installAccountAndTeam(s);

        s.route("POST", R + "logs", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = me(s, r);
                if (u == null) return;
                byte[] file = new ContactApi.Multipart(r).file("content");
                if (file == null || file.length == 0) {
                    r.error(400, "invalid_request", "content is required");
                    return;
                }
                JSONObject log = new JSONObject();
                log.put("user_id", u.getString("user_id"));
                log.put("size", file.length);
                log.put("time", System.currentTimeMillis());
                s.table("uploaded_logs").add(log);
                r.ok(log);
            }
        });

        s.route("GET", R + "versions", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                long mine = build(r.p("User-Agent"));
                if (mine == 0) mine = build(r.header("User-Agent"));
                JSONObject newest = null;
                for (Object o : s.table("versions")) {
                    JSONObject v = (JSONObject) o;
                    if (v.getLongValue("code") > mine && (newest == null || v.getLongValue("code") > newest.getLongValue("code"))) {
                        newest = v;
                    }
                }
                if (newest == null) {
                    r.reply(204, null);
                    return;
                }
                JSONObject o = new JSONObject();
                o.put("version", newest.getString("version"));
                o.put("is_force", newest.getBooleanValue("is_force"));
                o.put("description", newest.getString("description"));
                o.put("file_url", newest.getString("file_url"));
                o.put("size", newest.getLongValue("size"));
                r.ok(o);
            }
        });
    }

    /**
     * POST corps/{corp}/users action=apply: the caller asks to join the corp; an admin approves or denies it
     * (PUT corps/{corp}/users/{uid}). Pending = user_state 8.
     */
    static void applyJoin(Server s, Server.Req r, String corpId) throws Exception {
        JSONObject u = me(s, r);
        if (u == null) return;
        if (corp(s, corpId) == null) {
            r.error(404, "not_found", "团队不存在");
            return;
        }
        if (membership(s, u, corpId) != null) {
            r.error(400, "already_member", "您已是该团队成员");
            return;
        }
        JSONObject a = application(s, corpId, u.getString("user_id"));
        if (a == null) {
            a = new JSONObject();
            a.put("corp_id", corpId);
            a.put("user_id", u.getString("user_id"));
            s.table("join_applications").add(a);
        }
        a.put("user_state", 8);
        a.put("time", System.currentTimeMillis());
        for (Object o : s.table("users")) { // the corp's admins get the "admin" push ({module admin, name})
            JSONObject m = membership(s, (JSONObject) o, corpId);
            if (m != null && (m.getIntValue("user_state") & ADMIN) != 0) ImApi.push(s, ((JSONObject) o).getString("user_id"), "{\"module\":\"admin\",\"name\":" + com.alibaba.fastjson.JSON.toJSONString(u.getString("name")) + "}");
        }
        JSONObject o = new JSONObject();
        o.put("corp_id", corpId);
        o.put("user_state", 8);
        r.ok(o);
    }

    /** The "More" screens: signature, avatar, feedback, team management, conference minutes, licences. */
    private static void installAccountAndTeam(final Server s) {
        s.route("PUT", R + "user/signature", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = me(s, r);
                if (u == null) return;
                u.put("signature", r.p("signature") == null ? "" : r.p("signature"));
                ContactApi.touch(s, u);
                JSONObject o = new JSONObject();
                o.put("signature", u.getString("signature"));
                r.ok(o);
            }
        });
        s.route("POST", R + "user/avatar", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = me(s, r);
                if (u == null) return;
                byte[] image = new ContactApi.Multipart(r).file("content");
                if (image == null || image.length == 0) {
                    r.error(400, "invalid_request", "content is required");
                    return;
                }
                avatars(s).put(u.getString("user_id"), Base64.getEncoder().encodeToString(image));
                u.put("avatar_update_time", System.currentTimeMillis());
                ContactApi.touch(s, u);
                JSONObject o = new JSONObject();
                o.put("avatar_update_time", u.getLongValue("avatar_update_time"));
                r.ok(o);
            }
        });
        s.route("GET", R + "users/([^/]+)/avatar", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                String image = avatars(s).getString(r.g(1));
                if (image == null) {
                    r.error(404, "not_found", "no avatar");
                    return;
                }
                byte[] b = Base64.getDecoder().decode(image);
                r.ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                r.ex.sendResponseHeaders(200, b.length);
                r.ex.getResponseBody().write(b);
                r.ex.close();
            }
        });
        s.route("POST", R + "user/feedback", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = me(s, r);
                if (u == null) return;
                if (empty(r.p("content"))) {
                    r.error(400, "invalid_request", "反馈内容不能为空");
                    return;
                }
                JSONObject f = new JSONObject();
                f.put("id", nextId(s, "feedback"));
                f.put("user_id", u.getString("user_id"));
                f.put("content", r.p("content"));
                f.put("time", System.currentTimeMillis());
                s.table("feedback").add(f);
                r.ok(f);
            }
        });
        s.route("PUT", R + "corps/(\\d+)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (admin(s, r, r.g(1)) == null) return;
                if (empty(r.p("corp_name"))) {
                    r.error(400, "invalid_request", "团队名称不能为空");
                    return;
                }
                JSONObject c = corp(s, r.g(1));
                c.put("corp_name", r.p("corp_name"));
                for (JSONObject d : ContactApi.orgs(s, r.g(1))) {
                    if ("0".equals(d.getString("belong_dept_id"))) d.put("dept_name", r.p("corp_name"));
                }
                JSONObject o = new JSONObject();
                o.put("corp_name", c.getString("corp_name"));
                r.ok(o);
            }
        });
        s.route("PUT", R + "users", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject caller = me(s, r);
                if (caller == null) return;
                JSONArray list = JSONArray.parseArray(r.p("users") == null ? "[]" : r.p("users"));
                JSONArray out = new JSONArray();
                for (Object o : list) {
                    JSONObject w = (JSONObject) o;
                    JSONObject u = ContactApi.user(s, w.getString("user_id"));
                    if (u == null || !sharesAdminCorp(s, caller, u)) {
                        r.error(403, "forbidden", "只有管理员可以修改成员信息");
                        return;
                    }
                    if (!empty(w.getString("name"))) u.put("name", w.getString("name"));
                    ContactApi.touch(s, u);
                    JSONObject j = new JSONObject();
                    j.put("user_id", u.getString("user_id"));
                    j.put("name", u.getString("name"));
                    out.add(j);
                }
                r.ok(out);
            }
        });
        s.route("DELETE", R + "corps/(\\d+)/users/([^/]+)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject a = admin(s, r, r.g(1));
                if (a == null) return;
                JSONObject u = ContactApi.user(s, r.g(2));
                if (u == null || membership(s, u, r.g(1)) == null) {
                    r.error(404, "not_found", "该成员不在团队中");
                    return;
                }
                notifyMembers(s, r.g(1), "contact_user", r.g(2), a);
                leave(s, u, r.g(1));
                r.ok(new JSONObject());
            }
        });
        s.route("DELETE", R + "user/corps/(\\d+)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = me(s, r);
                if (u == null) return;
                if (membership(s, u, r.g(1)) == null) {
                    r.error(404, "not_found", "您不在该团队中");
                    return;
                }
                leave(s, u, r.g(1));
                r.ok(new JSONObject());
            }
        });
        s.route("DELETE", R + "corps/(\\d+)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject by = admin(s, r, r.g(1));
                if (by == null) return;
                notifyMembers(s, r.g(1), "corporation", r.g(1), by);
                for (Object o : s.table("users")) {
                    JSONObject u = (JSONObject) o;
                    if (membership(s, u, r.g(1)) != null) leave(s, u, r.g(1));
                }
                s.table("corps").remove(corp(s, r.g(1)));
                for (String t : new String[]{"depts", "orgs"}) {
                    if (!s.db.containsKey(t)) continue;
                    JSONArray a = s.table(t);
                    for (int i = a.size() - 1; i >= 0; i--) {
                        if (r.g(1).equals(a.getJSONObject(i).getString("corp_id"))) a.remove(i);
                    }
                }
                r.ok(new JSONObject());
            }
        });
        s.route("GET", R + "licenses", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (me(s, r) == null) return;
                JSONArray out = new JSONArray();
                for (Object o : s.table("licenses")) {
                    JSONObject l = (JSONObject) o;
                    if (!"teleconf".equals(l.getString("kind"))) {
                        JSONObject j = l.clone();
                        j.remove("kind");
                        out.add(j);
                    }
                }
                r.ok(out);
            }
        });
        s.route("POST", R + "corps/(\\d+)/licenses", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (admin(s, r, r.g(1)) == null) return;
                JSONObject c = corp(s, r.g(1));
                JSONObject license = c.getJSONObject("license");
                JSONObject pack = null;
                if (r.p("license_id") != null) {
                    for (Object o : s.table("licenses")) {
                        if (r.p("license_id").equals(((JSONObject) o).getString("license_id"))) pack = (JSONObject) o;
                    }
                    if (pack == null) {
                        r.error(400, "invalid_request", "套餐不存在");
                        return;
                    }
                }
                int number = r.p("number") != null ? Integer.parseInt(r.p("number"))
                        : license != null ? license.getIntValue("number") : 0;
                if (number <= 0) {
                    r.error(400, "invalid_request", "购买数量不正确");
                    return;
                }
                float price;
                long end;
                if (pack != null && "teleconf".equals(pack.getString("kind"))) {
                    price = number * pack.getFloatValue("sale_price");
                    end = 0;
                } else if (pack != null) {
                    price = number * pack.getFloatValue("sale_price");
                    java.util.Calendar cal = java.util.Calendar.getInstance();
                    if (license != null && license.getLongValue("end") > System.currentTimeMillis()) {
                        cal.setTimeInMillis(license.getLongValue("end"));
                    }
                    cal.add(java.util.Calendar.MONTH, pack.getIntValue("duration"));
                    end = cal.getTimeInMillis();
                } else {
                    if (license == null) {
                        r.error(400, "invalid_request", "请先开通专业版");
                        return;
                    }
                    price = number * license.getFloatValue("daily_price")
                            * Math.max(1, (license.getLongValue("end") - System.currentTimeMillis()) / 86400000L);
                    end = license.getLongValue("end");
                }
                JSONObject order = new JSONObject();
                order.put("order_id", "QD" + nextId(s, "orders"));
                order.put("corp_id", r.g(1));
                order.put("license_id", pack == null ? null : pack.getString("license_id"));
                order.put("number", number);
                order.put("amount", String.format("%.2f", price));
                order.put("end", end);
                order.put("status", "unpaid");
                s.table("orders").add(order);
                JSONObject o = new JSONObject();
                o.put("alipay_param", "out_trade_no=\"" + order.getString("order_id") + "\"&subject=\"" + c.getString("corp_name")
                        + "\"&total_fee=\"" + order.getString("amount") + "\"");
                o.put("number", String.valueOf(number));
                o.put("end", end);
                r.ok(o);
            }
        });
    }

    private static JSONObject avatars(Server s) {
        JSONObject a = s.db.getJSONObject("avatars");
        if (a == null) {
            a = new JSONObject();
            s.db.put("avatars", a);
        }
        return a;
    }

    /** Whether the caller is an admin of a corp the user belongs to. */
    private static boolean sharesAdminCorp(Server s, JSONObject caller, JSONObject u) {
        for (JSONObject m : ContactApi.memberships(s, caller, null)) {
            if ((m.getIntValue("user_state") & ADMIN) != 0 && membership(s, u, m.getString("corp_id")) != null) return true;
        }
        return false;
    }

    /** Tells the corp's members (over the IM relay) that a member or the corp itself was deleted. */
    private static void notifyMembers(Server s, String corpId, String module, String resId, JSONObject from) {
        JSONObject msg = new JSONObject();
        msg.put("module", module);
        msg.put("action", "DELETE");
        msg.put("res_id", resId);
        msg.put("from", from.getString("user_id"));
        for (Object o : s.table("users")) {
            JSONObject u = (JSONObject) o;
            if (membership(s, u, corpId) != null) ImApi.push(s, u.getString("user_id"), msg.toJSONString());
        }
    }

    /** The user leaves the corp; the directory sync then reports the user as removed. */
    private static void leave(Server s, JSONObject u, String corpId) {
        JSONArray infos = u.getJSONArray("user_dept_info");
        for (int i = infos.size() - 1; i >= 0; i--) {
            if (corpId.equals(infos.getJSONObject(i).getString("corp_id"))) infos.remove(i);
        }
        u.put("left_corp", corpId);
        ContactApi.touch(s, u);
    }

    // ---- helpers ----

    /** The plain text of a value the app sent in DES form; a value not in that form is taken as it is. */
    static String plain(String v) {
        if (v == null) return "";
        if (v.isEmpty() || v.length() % 16 != 0 || !v.matches("[0-9a-f]+")) return v;
        try {
            byte[] data = new byte[v.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(v.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return new String(c.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return v;
        }
    }

    private static JSONObject tokens(Server s, String uid) {
        String access = newToken();
        String refresh = newToken();
        s.tokens.put(access, uid);
        refreshTokens(s).put(refresh, uid);
        JSONObject o = new JSONObject();
        o.put("access_token", access);
        o.put("refresh_token", refresh);
        o.put("token_type", "bearer");
        o.put("expires_in", TOKEN_LIFE_S);
        o.put("user_id", uid);
        return o;
    }

    private static JSONObject refreshTokens(Server s) {
        JSONObject t = s.db.getJSONObject("refresh_tokens");
        if (t == null) {
            t = new JSONObject();
            s.db.put("refresh_tokens", t);
        }
        return t;
    }

    private static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static boolean codeMatches(Server s, String phone, String code) {
        if (empty(code)) return false;
        for (Object o : s.table("verify_codes")) {
            JSONObject c = (JSONObject) o;
            if (phone.equals(c.getString("phone")) && code.equals(c.getString("code"))
                    && c.getLongValue("expires") > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /** China Mobile number ranges (the SMS code page); other numbers get a voice call. */
    private static boolean isCmcc(String phone) {
        return phone.matches("1(3[4-9]|47|5[0-27-9]|78|8[2-478]|98)\\d{8}");
    }

    /** The caller (bearer token), or null after replying 401. */
    private static JSONObject me(Server s, Server.Req r) throws Exception {
        JSONObject u = ContactApi.user(s, r.userId());
        if (u == null) {
            r.error(401, "invalid_token", "unknown token");
        }
        return u;
    }

    /** The caller if an admin of the corp, or null after replying. */
    private static JSONObject admin(Server s, Server.Req r, String corpId) throws Exception {
        JSONObject u = me(s, r);
        if (u == null) return null;
        JSONObject m = membership(s, u, corpId);
        if (m == null || (m.getIntValue("user_state") & ADMIN) == 0) {
            r.error(403, "forbidden", "只有管理员可以审核成员");
            return null;
        }
        return u;
    }

    static JSONObject userByPhone(Server s, String phone) {
        for (Object o : s.table("users")) {
            JSONObject u = (JSONObject) o;
            if (phone.equals(u.getString("phone"))) return u;
        }
        return null;
    }

    private static JSONObject corp(Server s, String id) {
        for (Object o : s.table("corps")) {
            JSONObject c = (JSONObject) o;
            if (String.valueOf(id).equals(c.getString("corp_id"))) return c;
        }
        return null;
    }

    private static JSONObject membership(Server s, JSONObject u, String corpId) {
        for (JSONObject m : ContactApi.memberships(s, u, corpId)) {
            return m;
        }
        return null;
    }

    private static JSONObject join(JSONObject u, String corpId, String deptId, int userState) {
        JSONArray infos = u.getJSONArray("user_dept_info");
        if (infos == null) {
            infos = new JSONArray();
            u.put("user_dept_info", infos);
        }
        JSONObject m = new JSONObject();
        m.put("corp_id", corpId);
        m.put("belong_dept_id", deptId);
        m.put("user_state", userState);
        m.put("duty", "");
        m.put("position", "");
        m.put("addresslist_priority", 0);
        infos.add(m);
        return m;
    }

    private static int members(Server s, String corpId) {
        int n = 0;
        for (Object o : s.table("users")) {
            if (membership(s, (JSONObject) o, corpId) != null) n++;
        }
        return n;
    }

    private static JSONObject application(Server s, String corpId, String uid) {
        for (Object o : s.table("join_applications")) {
            JSONObject a = (JSONObject) o;
            if (corpId.equals(a.getString("corp_id")) && uid.equals(a.getString("user_id"))) return a;
        }
        return null;
    }

    /** A corp as user/corps and login_corp send it, with the caller's state in it. */
    private static JSONObject corpJson(Server s, JSONObject c, JSONObject m) {
        JSONObject j = new JSONObject();
        j.put("corp_id", c.getLongValue("corp_id"));
        j.put("corp_name", c.getString("corp_name"));
        j.put("corp_logo", str(c, "corp_logo"));
        j.put("admins", str(c, "admins"));
        j.put("city", str(c, "city"));
        j.put("province", str(c, "province"));
        j.put("root_dept_id", c.getIntValue("root_dept_id"));
        j.put("user_state", m.containsKey("user_state") ? m.getIntValue("user_state") : 1);
        j.put("status", c.getString("status") == null ? "FREE" : c.getString("status"));
        if (c.get("config") != null) {
            j.put("config", c.get("config") instanceof String ? c.getString("config") : c.getJSONObject("config").toJSONString());
        }
        return j;
    }

    /** The build number of the app asking ("240368", or the last number of its User-Agent). */
    private static long build(String ua) {
        if (ua == null) return 0;
        Matcher m = Pattern.compile("(\\d{4,})(?!.*\\d{4,})").matcher(ua.split("\\(")[0]);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static long nextId(Server s, String counter) {
        long id = s.db.getLongValue("next_" + counter) + 1;
        s.db.put("next_" + counter, id);
        return id;
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String str(JSONObject o, String k) {
        return o.getString(k) == null ? "" : o.getString(k);
    }
}
