/*
 * Stand-in for the app's HTTP API server, which can't be had: a small working replacement on the
 * JDK's own HTTP server, its state in memory (Store), seeded from stubs/server/data.json (or the
 * file that -Djs.data names). It serves the API under /api, the web pages that the app opens, and
 * the images that the data names (/img/<name>[_<w>x<h>].png|jpg|gif, drawn as solid colours, or
 * an uploaded file).
 *
 * Standalone: java -cp target/test-classes:<gson jar> stub.api.ApiServer [port]
 * In-process: ApiServer s = ApiServer.start(0); System.setProperty("js.api", s.baseUrl()); ... s.stop();
 */
package stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    interface Call { Object answer(Req r) throws IOException; }

    /** An application error: answered as HTTP 200 with {"code":0,"info":...}. */
    static class Fail extends RuntimeException {
        Fail(String info) { super(info); }
    }

    /** An HTML answer. */
    static class Page {
        final String html;
        Page(String html) { this.html = html; }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern IMG = Pattern.compile("(\\w+?)(?:_(\\d+)x(\\d+))?\\.(png|jpg|gif)");

    private final HttpServer http;
    private final Store store;
    private final Map<String, Call> calls = new HashMap<>();
    private volatile boolean down;

    private ApiServer(int port, String data) throws IOException {
        store = Store.load(data);
        new UserApi(this, store);
        new NewsApi(this, store);
        new StarApi(this, store);
        new NetStarApi(this, store);
        new BrokeApi(this, store);
        new CollectApi(this, store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh state on the port (0: any free one). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, System.getProperty("js.data", "stubs/server/data.json"));
    }

    /** The API base, the value for js.api: http://127.0.0.1:PORT/api */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    /** While down, every API call is answered 503, as a failed network or server answers the app. */
    public void down(boolean down) {
        this.down = down;
    }

    /** The verification code last issued to the mobile by /user/getVerification (the SMS), or null. */
    public String verificationCode(String mobile) {
        return store.codes.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server at " + s.baseUrl());
    }

    void api(String path, Call call) { calls.put("/api" + path, call); }

    void page(String path, Call call) { calls.put(path, call); }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Call call = calls.get(path);
            if (down && path.startsWith("/api/")) {
                send(ex, 503, "text/plain; charset=utf-8", new byte[0]);
                return;
            } else if (path.startsWith("/img/")) {
                image(ex, path.substring(5));
                return;
            } else if (call == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                out = ("no such path: " + path).getBytes(UTF_8);
            } else {
                Object a;
                try {
                    a = call.answer(new Req(ex, store));
                } catch (Fail f) {
                    a = m("code", 0, "info", f.getMessage());
                }
                if (a == null) {
                    status = 404;
                    type = "text/html; charset=utf-8";
                    out = "<html><body>内容不存在</body></html>".getBytes(UTF_8);
                } else if (a instanceof Page) {
                    type = "text/html; charset=utf-8";
                    out = ((Page) a).html.getBytes(UTF_8);
                } else {
                    out = GSON.toJson(a).getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            out = e.toString().getBytes(UTF_8);
        }
        send(ex, status, type, out);
    }

    private void image(HttpExchange ex, String name) throws IOException {
        Matcher mt = IMG.matcher(name);
        if (!mt.matches()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String ext = mt.group(4);
        String mime = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
        byte[] up = store.uploads.get(name);
        if (up != null) {
            send(ex, 200, mime, up);
            return;
        }
        int w = mt.group(2) == null ? 200 : Math.min(1000, Integer.parseInt(mt.group(2)));
        int h = mt.group(3) == null ? 200 : Math.min(1000, Integer.parseInt(mt.group(3)));
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        int[] px = new int[img.getWidth() * img.getHeight()];
        Arrays.fill(px, Color.HSBtoRGB((mt.group(1).hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        img.setRGB(0, 0, img.getWidth(), img.getHeight(), px, 0, img.getWidth());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, ext.equals("jpg") ? "jpeg" : ext, bytes);
        send(ex, 200, mime, bytes.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A web page of an item; for a news item, post or concert (nid > 0) it tells NewsActivity its collect state and danmu count. */
    Page article(Req r, String title, String body, int tid, int nid) {
        String js = "";
        if (nid > 0) {
            int collected = r.user != null && r.user.collects.contains(Store.key(tid, nid)) ? 1 : 0;
            long n = store.danmu.stream().filter(d -> d.tid == tid && d.nid == nid).count();
            js = "<script>if(window.Android)Android.share('{\"actType\":1,\"isCollect\":" + collected
                    + ",\"danMuNum\":" + n + "}')</script>";
        }
        return new Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + js + "</body></html>");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object data) {
        return m("code", 1, "info", "ok", "data", data);
    }

    static Map<String, Object> done(String info) {
        return m("code", 1, "info", info);
    }
}
