/*
 * Part of the stand-in API server (stubs/server): one request, its parameters from the query and
 * from a form or multipart body (files as "photo[]" parts), and the user that its uid and
 * userToken name.
 */
package stub.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

class Req {
    final Map<String, String> p = new HashMap<>();
    /** Uploaded files: file name and bytes. */
    final List<Map.Entry<String, byte[]>> files = new ArrayList<>();
    /** http://host:port as the client reached the server; the base of the URLs in the answers. */
    final String root;
    /** The user that uid and userToken name, or null. */
    final Store.User user;

    Req(HttpExchange ex, Store store) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        root = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
            multipart(body, b.replace("\"", ""));
        } else if (body.length > 0) {
            form(new String(body, UTF_8));
        }
        user = store.auth(p.get("uid"), p.get("userToken"));
    }

    private void form(String q) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private void multipart(byte[] body, String boundary) {
        String all = new String(body, ISO_8859_1), sep = "--" + boundary;
        int i = all.indexOf(sep);
        while (i >= 0 && !all.startsWith("--", i + sep.length())) {
            int next = all.indexOf(sep, i + sep.length());
            if (next < 0) break;
            String part = all.substring(i + sep.length(), next);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0 && part.length() >= h + 6) {
                String head = part.substring(0, h);
                byte[] content = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
                String name = attr(head, "name"), file = attr(head, "filename");
                if (file != null) files.add(new SimpleEntry<>(file, content));
                else if (name != null) p.put(new String(name.getBytes(ISO_8859_1), UTF_8), new String(content, UTF_8));
            }
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher mt = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return mt.find() ? mt.group(1) : null;
    }

    boolean has(String k) { return p.containsKey(k); }

    String s(String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    int i(String k, int def) {
        try {
            return Integer.parseInt(s(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The page asked for by p (1-based; 1 when absent). */
    int page() { return Math.max(1, i("p", 1)); }

    /** The user, for a call that needs one. */
    Store.User auth() {
        if (user == null) throw new ApiServer.Fail("请先登录");
        return user;
    }

    /** An absolute URL for a path on this server; other URLs stay. */
    String url(String path) {
        return path != null && path.startsWith("/") ? root + path : path;
    }
}
