/*
 * Stand-in backend (see Server): the company directory and everything the contacts screens ask for.
 * - the caller's own profile (GET user) and profiles by id (GET users/{ids});
 * - the directory sync of a corp (GET corps/{corp}/contact, If-Modified-Since / Last-Modified / X-Reload);
 * - related corps (GET corps/{corp}/relate, GET corps/{corp}/{relate}/contact);
 * - inviting phone contacts into the team (POST corps/{corp}/users action=invite);
 * - the cloud backups of the personal phone book (files/personalcontact) and business cards (bizCard/).
 * Directory data comes from the seed's "corps", "orgs" (or "depts") and "users"; a user's membership is
 * read from its "user_dept_info" entries, or from plain "corp_id"/"dept_id" fields. Related corps are
 * the pairs in the top-level "corp_relations" ([{corp_id, relate_corp_id}]).
 * Business cards: the recognition engine is not here; an uploaded photo is stored and answered with the
 * fields the server has (the image links), the rest is left for the user to fill in.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class ContactApi {
    private static final String R = "/neas_sc/v1/";

    private ContactApi() {
    }

    static void install(final Server s) {
        s.route("GET", R + "user", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject u = user(s, r.userId());
                if (u == null) {
                    r.error(401, "invalid_token", "unknown token");
                    return;
                }
                JSONObject o = userJson(s, u, null);
                o.put("action_type", memberships(s, u, null).isEmpty() ? 2 : 0);
                o.put("customer_manager_name", str(u, "customer_manager_name"));
                o.put("customer_manager_phone", str(u, "customer_manager_phone"));
                r.ok(o);
            }
        });
        s.route("GET", R + "users/([^/]+)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONArray out = new JSONArray();
                for (String id : r.g(1).split(",")) {
                    JSONObject u = user(s, id);
                    if (u != null) {
                        JSONObject o = userJson(s, u, null);
                        for (Object d : o.getJSONArray("user_dept_info")) {
                            ((JSONObject) d).put("priority", ((JSONObject) d).getIntValue("addresslist_priority"));
                        }
                        out.add(o);
                    }
                }
                r.ok(out);
            }
        });
        s.route("GET", R + "corps/(\\d+)/contact", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                directory(s, r, r.g(1), r.g(1));
            }
        });
        s.route("GET", R + "corps/(\\d+)/(\\d+)/contact", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                // a related corp, or one of the caller's own (the recommend screen lists own corps first)
                if (!related(s, r.g(1), r.g(2)) && (user(s, r.userId()) == null || memberships(s, user(s, r.userId()), r.g(2)).isEmpty())) {
                    r.error(403, "forbidden", "not a related corp");
                    return;
                }
                directory(s, r, r.g(2), r.g(1));
            }
        });
        s.route("GET", R + "corps/(\\d+)/relate", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONArray out = new JSONArray();
                for (Object o : s.table("corps")) {
                    JSONObject c = (JSONObject) o;
                    String id = corpId(c);
                    if (related(s, r.g(1), id)) {
                        JSONObject j = new JSONObject();
                        j.put("id", Long.parseLong(id));
                        j.put("name", c.getString(c.containsKey("corp_name") ? "corp_name" : "name"));
                        for (String k : new String[]{"corp_logo", "admins", "city", "province", "root_dept_id", "status"}) {
                            if (c.get(k) != null) j.put(k, c.get(k));
                        }
                        out.add(j);
                    }
                }
                r.ok(out);
            }
        });
        s.route("POST", R + "corps/(\\d+)/users", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if ("apply".equals(r.p("action"))) {
                    AccountApi.applyJoin(s, r, r.g(1));
                    return;
                }
                invite(s, r);
            }
        });

        // the personal phone book's backups
        s.route("POST", R + "files/personalcontact", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                String uid = r.userId();
                Multipart mp = new Multipart(r);
                byte[] file = mp.file("file");
                if (uid == null || file == null || file.length == 0) {
                    r.error(400, "invalid_request", "file is required");
                    return;
                }
                JSONObject b = new JSONObject();
                long id = nextId(s, "contact_backups");
                b.put("id", id);
                b.put("user_id", uid);
                b.put("total", mp.field("total") != null ? Integer.parseInt(mp.field("total")) : 0);
                b.put("time", System.currentTimeMillis());
                b.put("content", new String(file, StandardCharsets.UTF_8));
                s.table("contact_backups").add(b);
                r.ok(backupJson(s, b));
            }
        });
        s.route("GET", R + "files/personalcontact", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONArray out = new JSONArray();
                for (Object o : s.table("contact_backups")) {
                    JSONObject b = (JSONObject) o;
                    if (b.getString("user_id").equals(r.userId())) out.add(backupJson(s, b));
                }
                r.ok(out);
            }
        });
        s.route("GET", R + "files/personalcontact/(\\d+)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject b = backup(s, r);
                if (b == null) {
                    r.error(404, "not_found", "no such backup");
                } else {
                    r.reply(200, b.getString("content"));
                }
            }
        });
        s.route("POST", R + "files/delete-personalcontact", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject b = backup(s, r);
                if (b == null) {
                    r.error(404, "not_found", "no such backup");
                    return;
                }
                s.table("contact_backups").remove(b);
                r.ok(backupJson(s, b));
            }
        });

        // business cards, keyed per user by mobile number
        s.route("GET", R + "bizCard/", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject o = new JSONObject();
                o.put("status", 0);
                o.put("bizCard", cards(s, r.userId()));
                r.ok(o);
            }
        });
        s.route("POST", R + "bizCard/upload", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                byte[] img = new Multipart(r).file("file");
                if (r.userId() == null || img == null || img.length == 0) {
                    r.error(400, "invalid_request", "file is required");
                    return;
                }
                long id = nextId(s, "card_images");
                JSONObject i = new JSONObject();
                i.put("id", id);
                i.put("data", java.util.Base64.getEncoder().encodeToString(img));
                s.table("card_images").add(i);
                JSONObject card = new JSONObject();
                card.put("imgBigLink", s.url() + "neas_sc/v1/bizCard/images/" + id);
                card.put("imgSmallLink", s.url() + "neas_sc/v1/bizCard/images/" + id);
                r.ok(card);
            }
        });
        s.route("GET", R + "bizCard/images/(\\d+)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                for (Object o : s.table("card_images")) {
                    JSONObject i = (JSONObject) o;
                    if (i.getString("id").equals(r.g(1))) {
                        byte[] b = java.util.Base64.getDecoder().decode(i.getString("data"));
                        r.ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                        r.ex.sendResponseHeaders(200, b.length);
                        r.ex.getResponseBody().write(b);
                        r.ex.close();
                        return;
                    }
                }
                r.error(404, "not_found", "no such image");
            }
        });
        s.route("POST", R + "bizCard/", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                if (empty(r.p("name")) || (empty(r.p("phone")) && empty(r.p("fixPhone")))) {
                    r.error(400, "invalid_request", "name and a phone number are required");
                    return;
                }
                JSONArray mine = cards(s, r.userId());
                JSONObject old = card(mine, r.p("phone"));
                JSONObject c = old != null ? old : new JSONObject();
                fillCard(c, r);
                if (old == null) {
                    c.put("user_id", r.userId());
                    s.table("cards").add(c);
                }
                r.ok(c);
            }
        });
        s.route("PUT", R + "bizCard/([^/]*)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject c = card(cards(s, r.userId()), r.g(1));
                if (c == null) {
                    r.error(404, "not_found", "no such card");
                    return;
                }
                fillCard(c, r);
                r.ok(c);
            }
        });
        s.route("DELETE", R + "bizCard/([^/]*)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject c = card(cards(s, r.userId()), r.g(1));
                if (c == null) {
                    r.error(404, "not_found", "no such card");
                    return;
                }
                s.table("cards").remove(c);
                r.ok(c);
            }
        });
    }

    // ---- directory ----

    /** Version of a corp's directory: the newest change stamp of its users and depts (ms). */
    static long version(Server s, String corp) {
        long v = s.db.getLongValue("directory_start");
        if (v == 0) {
            v = System.currentTimeMillis();
            s.db.put("directory_start", v);
        }
        for (Object o : s.table("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getLongValue("updated") > v && (memberships(s, u, corp).size() > 0 || corp.equals(u.getString("left_corp")))) {
                v = u.getLongValue("updated");
            }
        }
        return v;
    }

    /** Marks a user changed now, so the next sync of its corps sends it again. */
    static void touch(Server s, JSONObject u) {
        long now = Math.max(System.currentTimeMillis(), version(s, "") + 1);
        for (Object o : s.table("users")) now = Math.max(now, ((JSONObject) o).getLongValue("updated") + 1);
        u.put("updated", now);
    }

    private static void directory(Server s, Server.Req r, String corp, String viewerCorp) throws IOException {
        if (r.userId() == null) {
            r.error(401, "invalid_token", "unknown token");
            return;
        }
        long since = 0;
        String ims = r.header("If-Modified-Since");
        if (ims != null) {
            try {
                since = Long.parseLong(ims.trim());
            } catch (NumberFormatException e) {
                since = 0;
            }
        }
        long version = version(s, corp);
        if (since > 0 && since >= version) {
            r.reply(304, null);
            return;
        }
        JSONArray depts = new JSONArray();
        for (JSONObject d : orgs(s, corp)) {
            JSONObject o = new JSONObject();
            o.put("corp_id", Long.parseLong(corp));
            o.put("dept_id", d.getString("dept_id"));
            o.put("dept_name", d.getString("dept_name") != null ? d.getString("dept_name") : d.getString("name"));
            String parent = d.getString("belong_dept_id") != null ? d.getString("belong_dept_id") : d.getString("parent_id");
            o.put("belong_dept_id", parent == null ? "0" : parent);
            o.put("priority", d.getIntValue("priority"));
            o.put("action_type", 0);
            depts.add(o);
        }
        JSONArray users = new JSONArray();
        for (Object o : s.table("users")) {
            JSONObject u = (JSONObject) o;
            boolean member = !memberships(s, u, corp).isEmpty();
            if (since > 0 && u.getLongValue("updated") <= since) continue;
            if (member) {
                JSONObject j = userJson(s, u, corp);
                if (!corp.equals(viewerCorp)) {
                    for (Object d : j.getJSONArray("user_dept_info")) ((JSONObject) d).put("visible_by_relate", 0);
                }
                users.add(j);
            } else if (since > 0 && corp.equals(u.getString("left_corp"))) {
                JSONObject j = userJson(s, u, corp);
                j.put("action_type", 2);
                users.add(j);
            }
        }
        JSONObject body = new JSONObject();
        body.put("depts", depts);
        body.put("users", users);
        r.ex.getResponseHeaders().set("Last-Modified", String.valueOf(version));
        if (since <= 0) r.ex.getResponseHeaders().set("X-Reload", "true");
        r.ok(body);
    }

    static List<JSONObject> orgs(Server s, String corp) {
        List<JSONObject> out = new ArrayList<>();
        for (String t : new String[]{"orgs", "depts"}) {
            if (!s.db.containsKey(t)) continue;
            for (Object o : s.table(t)) {
                JSONObject d = (JSONObject) o;
                if (corp.equals(d.getString("corp_id"))) out.add(d);
            }
        }
        return out;
    }

    private static JSONObject org(Server s, String corp, String dept) {
        for (JSONObject d : orgs(s, corp)) {
            if (dept.equals(d.getString("dept_id"))) return d;
        }
        return null;
    }

    /** The user's dept entries ({corp_id, belong_dept_id, ...}), in one corp or (corp null) in all. */
    static List<JSONObject> memberships(Server s, JSONObject u, String corp) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray infos = u.getJSONArray("user_dept_info");
        if (infos == null && u.get("dept_id") != null) {
            JSONObject one = new JSONObject();
            one.put("corp_id", u.get("corp_id"));
            one.put("belong_dept_id", u.get("dept_id"));
            one.put("duty", u.get("duty"));
            one.put("position", u.get("position"));
            infos = new JSONArray();
            infos.add(one);
        }
        if (infos == null) return out;
        for (Object o : infos) {
            JSONObject d = (JSONObject) o;
            if (corp == null || corp.equals(d.getString("corp_id"))) out.add(d);
        }
        return out;
    }

    /** The user as the directory sends it, with its dept entries in one corp (or all). */
    static JSONObject userJson(Server s, JSONObject u, String corp) {
        JSONObject o = new JSONObject();
        o.put("user_id", u.getString("user_id"));
        o.put("name", str(u, "name"));
        o.put("signature", str(u, "signature"));
        o.put("phone_visible", u.containsKey("phone_visible") ? u.getIntValue("phone_visible") : 1);
        o.put("email", str(u, "email"));
        o.put("phone", str(u, "phone"));
        o.put("alterPhone", str(u, "alterPhone"));
        o.put("fixedPhone", str(u, "fixedPhone"));
        o.put("short_num", str(u, "short_num"));
        o.put("pinyin", u.getString("pinyin") != null ? u.getString("pinyin") : str(u, "name"));
        o.put("user_state", str(u, "user_state"));
        o.put("avatar_update_time", u.getLongValue("avatar_update_time"));
        o.put("action_type", 0);
        JSONArray orgs = new JSONArray();
        JSONArray infos = new JSONArray();
        for (JSONObject d : memberships(s, u, corp)) {
            String c = d.getString("corp_id");
            String dept = d.getString("belong_dept_id");
            // the member stands under its department and each one above it
            for (String a = dept; a != null && !"0".equals(a) && !orgs.contains(a); ) {
                orgs.add(a);
                JSONObject up = org(s, c, a);
                a = up == null ? null : up.getString("belong_dept_id");
            }
            JSONObject i = new JSONObject();
            i.put("corp_id", Long.parseLong(c));
            i.put("belong_dept_id", dept);
            JSONObject org = org(s, c, dept);
            i.put("belong_dept_name", d.getString("belong_dept_name") != null ? d.getString("belong_dept_name")
                    : org == null ? "" : org.getString(org.containsKey("dept_name") ? "dept_name" : "name"));
            i.put("duty", str(d, "duty"));
            i.put("position", str(d, "position"));
            i.put("addresslist_priority", d.getLongValue("addresslist_priority"));
            i.put("visible_by_code", d.containsKey("visible_by_code") ? d.getIntValue("visible_by_code") : 4);
            i.put("visible_code", d.containsKey("visible_code") ? d.getIntValue("visible_code") : 1);
            i.put("visible_by_relate", 0);
            infos.add(i);
        }
        o.put("orgs", orgs);
        o.put("user_dept_info", infos);
        return o;
    }

    static JSONObject user(Server s, String id) {
        if (id == null) return null;
        for (Object o : s.table("users")) {
            JSONObject u = (JSONObject) o;
            if (id.equals(u.getString("user_id"))) return u;
        }
        return null;
    }

    private static JSONObject userByPhone(Server s, String phone) {
        for (Object o : s.table("users")) {
            JSONObject u = (JSONObject) o;
            if (phone.equals(u.getString("phone"))) return u;
        }
        return null;
    }

    static String corpId(JSONObject c) {
        return c.getString(c.containsKey("corp_id") ? "corp_id" : "id");
    }

    private static JSONObject corp(Server s, String id) {
        for (Object o : s.table("corps")) {
            if (id.equals(corpId((JSONObject) o))) return (JSONObject) o;
        }
        return null;
    }

    private static boolean related(Server s, String corp, String other) {
        for (Object o : s.table("corp_relations")) {
            JSONObject p = (JSONObject) o;
            String a = p.getString("corp_id"), b = p.getString("relate_corp_id");
            if ((corp.equals(a) && other.equals(b)) || (corp.equals(b) && other.equals(a))) return true;
        }
        return false;
    }

    /** Adds the listed phones to the corp's root dept; new phones get a new user. */
    private static void invite(Server s, Server.Req r) throws IOException {
        String corp = r.g(1);
        JSONObject me = user(s, r.userId());
        if (me == null || memberships(s, me, corp).isEmpty()) {
            r.error(403, "forbidden", "not a member of this corp");
            return;
        }
        if (!"invite".equals(r.p("action")) || r.p("users") == null) {
            r.error(400, "invalid_request", "action=invite and users are required");
            return;
        }
        JSONArray wanted = JSON.parseArray(r.p("users"));
        JSONObject c = corp(s, corp);
        int members = 0;
        for (Object o : s.table("users")) if (!memberships(s, (JSONObject) o, corp).isEmpty()) members++;
        int limit = c == null ? Integer.MAX_VALUE : c.containsKey("user_limit") ? c.getIntValue("user_limit") : Integer.MAX_VALUE;
        if (members + wanted.size() > limit) {
            r.error(403, "corp_limit_exceed", "the team has reached its member limit");
            return;
        }
        String root = null;
        for (JSONObject d : orgs(s, corp)) {
            String p = d.getString("belong_dept_id");
            if (p == null || "0".equals(p)) root = d.getString("dept_id");
        }
        JSONArray out = new JSONArray();
        for (Object o : wanted) {
            JSONObject w = (JSONObject) o;
            String phone = w.getString("phone");
            if (empty(phone)) {
                r.error(400, "invalid_request", "phone is required");
                return;
            }
            JSONObject u = userByPhone(s, phone);
            if (u == null) {
                u = new JSONObject();
                u.put("user_id", "u" + nextId(s, "invited_users"));
                u.put("name", empty(w.getString("name")) ? phone : w.getString("name"));
                u.put("phone", phone);
                s.table("users").add(u);
            }
            if (memberships(s, u, corp).isEmpty()) {
                JSONArray infos = u.getJSONArray("user_dept_info");
                if (infos == null) {
                    infos = new JSONArray();
                    infos.addAll(memberships(s, u, null));
                    u.remove("dept_id");
                    u.put("user_dept_info", infos);
                }
                JSONObject i = new JSONObject();
                i.put("corp_id", corp);
                i.put("belong_dept_id", root);
                infos.add(i);
            }
            touch(s, u);
            out.add(userJson(s, u, corp));
        }
        r.ok(out);
    }

    // ---- backups ----

    private static JSONObject backupJson(Server s, JSONObject b) {
        JSONObject o = new JSONObject();
        o.put("id", b.getLongValue("id"));
        o.put("total", b.getIntValue("total"));
        o.put("time", b.getLongValue("time"));
        o.put("url", s.url() + "neas_sc/v1/files/personalcontact/" + b.getLongValue("id"));
        return o;
    }

    private static JSONObject backup(Server s, Server.Req r) {
        String id = r.m.groupCount() > 0 ? r.g(1) : r.p("id");
        for (Object o : s.table("contact_backups")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("id").equals(id) && b.getString("user_id").equals(r.userId())) return b;
        }
        return null;
    }

    // ---- cards ----

    private static final String[] CARD_FIELDS = {"imgBigLink", "imgSmallLink", "name", "phone", "fixPhone", "department",
            "duty", "corpName", "corpAddress", "fax", "email", "officialSite"};

    private static JSONArray cards(Server s, String uid) {
        JSONArray out = new JSONArray();
        for (Object o : s.table("cards")) {
            if (((JSONObject) o).getString("user_id").equals(uid)) out.add(o);
        }
        return out;
    }

    private static JSONObject card(JSONArray cards, String phone) {
        for (Object o : cards) {
            if (String.valueOf(((JSONObject) o).getString("phone")).equals(String.valueOf(phone))) return (JSONObject) o;
        }
        return null;
    }

    private static void fillCard(JSONObject c, Server.Req r) {
        for (String f : CARD_FIELDS) {
            if (r.p(f) != null) c.put(f, r.p(f));
        }
    }

    // ---- helpers ----

    private static long nextId(Server s, String counter) {
        long id = s.db.getLongValue("next_" + counter) + 1;
        s.db.put("next_" + counter, id);
        return id;
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static String str(JSONObject o, String k) {
        String v = o.getString(k);
        return v == null ? "" : v;
    }

    /** The parts of a multipart/form-data body (fields and files), or the form fields otherwise. */
    static final class Multipart {
        private final java.util.Map<String, byte[]> parts = new java.util.HashMap<>();
        private final Server.Req r;

        Multipart(Server.Req r) {
            this.r = r;
            // the app's client sends its fixed form Content-Type over a multipart body, so the
            // boundary is taken from the body's first line
            byte[] body = r.body;
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (body.length < 2 || body[0] != '-' || body[1] != '-' || eol < 0) return;
            String boundary = new String(body, 0, eol, StandardCharsets.ISO_8859_1);
            byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length + 2;
                int next = indexOf(body, sep, start);
                if (next < 0 || start >= body.length) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int n = head.indexOf("name=\"");
                if (n >= 0) {
                    String name = head.substring(n + 6, head.indexOf('"', n + 6));
                    byte[] v = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                    parts.put(name, v);
                }
                pos = next;
            }
        }

        /** The named part, or else the one part that is not a plain field (loopj names a file after its key). */
        byte[] file(String name) {
            if (parts.containsKey(name)) return parts.get(name);
            for (java.util.Map.Entry<String, byte[]> e : parts.entrySet()) {
                if (!"total".equals(e.getKey())) return e.getValue();
            }
            return null;
        }

        String field(String name) {
            return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : r.p(name);
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
