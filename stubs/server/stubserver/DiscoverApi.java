/*
 * Stand-in backend (see Server): the Discover tab.
 * - GET /neas_sc/v1/marquee/{corp}: the corp's marquee texts, from the seed's "marquees" ([{corp_id, msg}]).
 * - GET /neas_sc/v1/corps/{corp}/files[?dir_id=]: the cloud disk listing of a folder (root without dir_id),
 *   from the seed's "corp_files" ([{id, corp_id, dir_id, is_dir, path, creator_id, create_time, version,
 *   content}]); GET .../files/{id} downloads a file, GET .../preview_files?file_id= shows it as a page.
 * - GET /neas_sc/v1/corps/{corp}/liuliang_url: the address of the "政企专享流量" page.
 * - Pages for the plug-ins' web views (notice, approval, flow, bridge test) that call the app's JS bridge
 *   (WebContainer / approval) and show what it answers.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class DiscoverApi {
    private static final String R = "/neas_sc/v1/";

    private DiscoverApi() {
    }

    static void install(final Server s) {
        s.route("GET", R + "marquee/(\\w+)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONArray out = new JSONArray();
                for (Object o : s.table("marquees")) {
                    JSONObject m = (JSONObject) o;
                    if (r.g(1).equals(m.getString("corp_id"))) {
                        JSONObject j = new JSONObject();
                        j.put("msg", m.getString("msg"));
                        out.add(j);
                    }
                }
                JSONObject o = new JSONObject();
                o.put("marquees", out);
                r.ok(o);
            }
        });
        s.route("GET", R + "corps/(\\w+)/files", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                String dir = r.p("dir_id") == null ? "" : r.p("dir_id");
                JSONArray out = new JSONArray();
                for (Object o : s.table("corp_files")) {
                    JSONObject f = (JSONObject) o;
                    if (r.g(1).equals(f.getString("corp_id")) && dir.equals(f.getString("dir_id"))) {
                        JSONObject j = new JSONObject();
                        j.put("id", f.getString("id"));
                        j.put("is_dir", f.getBooleanValue("is_dir"));
                        j.put("create_time", f.getLongValue("create_time"));
                        j.put("path", f.getString("path"));
                        j.put("size_string", size(content(f).length));
                        j.put("creator_id", f.getString("creator_id"));
                        j.put("version", f.getString("version"));
                        out.add(j);
                    }
                }
                r.ok(out);
            }
        });
        s.route("GET", R + "corps/(\\w+)/files/(\\w+)", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject f = file(s, r.g(1), r.g(2));
                if (f == null) {
                    r.error(404, "not_found", "no file " + r.g(2));
                    return;
                }
                send(r, "application/octet-stream", content(f));
            }
        });
        s.route("GET", R + "corps/(\\w+)/preview_files", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject f = file(s, r.g(1), r.p("file_id"));
                if (f == null) {
                    r.error(404, "not_found", "no file " + r.p("file_id"));
                    return;
                }
                html(r, "<h3>" + esc(f.getString("path")) + "</h3><pre>"
                        + esc(new String(content(f), StandardCharsets.UTF_8)) + "</pre>");
            }
        });
        s.route("GET", R + "corps/(\\w+)/liuliang_url", new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                JSONObject o = new JSONObject();
                o.put("url", s.url() + "discover/liuliang.html?corp=" + r.g(1));
                r.ok(o);
            }
        });
        // plug-in pages: each calls the bridge and writes the answer into #out
        s.route("GET", "/discover/liuliang.html", page("政企专享流量",
                "WebContainer.getDiscoverVersion('onVersion');"));
        s.route("GET", "/discover/bridge.html", page("JS bridge",
                "WebContainer.getDiscoverVersion('onVersion');"));
        s.route("GET", "/ems_web/app/postClient/postList.html", page("公告",
                "WebContainer.getDiscoverVersion('onVersion');"));
        s.route("GET", "/webForApprove_sc/rest/webapp/formManager", page("审批",
                "approval.setAppTitle('审批');WebContainer.getDiscoverVersion('onVersion');"));
    }

    private static Server.Handler page(final String title, final String script) {
        return new Server.Handler() {
            public void handle(Server.Req r) throws Exception {
                html(r, "<h3>" + esc(title) + "</h3><div id='out'></div><script>"
                        + "function show(t){document.getElementById('out').textContent=t;document.title=t;}"
                        + "function onVersion(v){show('version '+v);}"
                        + "function setDiscoverVersion(v){show('version '+v);}"
                        + "function onTime(id,t){show(id+' '+t);}"
                        + "if(window.WebContainer){" + script + "}else{show('no bridge');}"
                        + "</script>");
            }
        };
    }

    static JSONObject file(Server s, String corp, String id) {
        for (Object o : s.table("corp_files")) {
            JSONObject f = (JSONObject) o;
            if (corp.equals(f.getString("corp_id")) && f.getString("id").equals(id) && !f.getBooleanValue("is_dir")) {
                return f;
            }
        }
        return null;
    }

    static byte[] content(JSONObject f) {
        String c = f.getString("content");
        return c == null ? new byte[0] : c.getBytes(StandardCharsets.UTF_8);
    }

    static String size(int bytes) {
        return bytes < 1024 ? bytes + "B" : String.format("%.1fKB", bytes / 1024.0);
    }

    static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void html(Server.Req r, String body) throws IOException {
        send(r, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static void send(Server.Req r, String type, byte[] b) throws IOException {
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = r.ex.getResponseBody()) {
                os.write(b);
            }
        }
        r.ex.close();
    }
}
