/* Stand-in backend (see Server): the file service. Uploads (multipart, as UploadFileAsync, UploadPicTask and
 * HttpUtils.send post them) are kept in memory in the table "files"; their links download the same bytes. */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FileApi {
    private FileApi() {
    }

    static void install(Server s) {
        // one file: text part "fileName" and a file part; answers its links
        s.route("POST", "/pafs/rest/uploadservices/upload", r -> {
            List<JSONObject> saved = saveFiles(r);
            if (saved.isEmpty()) {
                r.error(400, "invalid_request", "no file part");
                return;
            }
            r.ok(saved.get(0));
        });
        // several files, one part each: {"list":[links...]}
        s.route("POST", "/pafs/rest/uploadservices/batchUpload", r -> {
            List<JSONObject> saved = saveFiles(r);
            if (saved.isEmpty()) {
                r.error(400, "invalid_request", "no file part");
                return;
            }
            JSONObject o = new JSONObject();
            o.put("list", saved);
            r.ok(o);
        });
        // the bytes behind a link
        s.route("GET", "/pafs/files/(\\d+)/[^/]*", r -> {
            for (Object o : r.server.table("files")) {
                JSONObject f = (JSONObject) o;
                if (f.getString("id").equals(r.g(1))) {
                    byte[] data = Base64.getDecoder().decode(f.getString("data"));
                    r.ex.getResponseHeaders().set("Content-Type", f.getString("content_type"));
                    r.ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
                    try (OutputStream os = r.ex.getResponseBody()) {
                        os.write(data);
                    }
                    r.ex.close();
                    return;
                }
            }
            r.error(404, "not_found", "no file " + r.g(1));
        });
    }

    /** Stores every part that carries a file name; returns the links of each. */
    private static List<JSONObject> saveFiles(Server.Req r) throws IOException {
        List<JSONObject> links = new ArrayList<>();
        String type = r.header("Content-Type");
        Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (bm == null || !bm.find()) return links;
        // ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String host = r.header("Host");
        JSONArray files = r.server.table("files");
        for (String part : body.split("--" + Pattern.quote(bm.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!fm.find()) continue;
            String name = new String(fm.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher tm = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(head);
            String id = String.valueOf(files.size() + 1);
            JSONObject f = new JSONObject();
            f.put("id", id);
            f.put("name", name);
            f.put("content_type", tm.find() ? tm.group(1).trim() : "application/octet-stream");
            f.put("data", Base64.getEncoder().encodeToString(data));
            files.add(f);
            String link = "http://" + host + "/pafs/files/" + id + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            JSONObject l = new JSONObject();
            l.put("file_name", name);
            l.put("size", data.length);
            l.put("original_link", link);
            l.put("real_link", link);
            l.put("small_link", link);
            links.add(l);
        }
        return links;
    }
}
