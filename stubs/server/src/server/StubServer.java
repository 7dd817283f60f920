// Stand-in server: replaces the app's own backend, AudD, Google Suggest and www.googleapis.com
// (YouTube Data API v3 and the OAuth token endpoint) with one local process fed by stubs/server/data.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    /** One request, already read. */
    static class Req {
        String method, path, contentType, auth;
        Map<String, String> q = new LinkedHashMap<>();
        byte[] body;

        String q(String k) { return q.getOrDefault(k, ""); }

        JSONObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) throw new JSONException("empty body");
            return new JSONObject(s);
        }
    }

    /** One reply: status, and a JSONObject, JSONArray or PNG bytes. */
    static class Res {
        final int status;
        final Object body;
        Res(int status, Object body) { this.status = status; this.body = body; }
    }

    static Res ok(Object body) { return new Res(200, body); }
    static Res err(int status, String detail) { return new Res(status, new JSONObject().put("detail", detail)); }

    /** http://localhost:<stub.port>, the origin of `next` links and picture URLs. */
    static String base;
    static final Map<String, byte[]> images = new LinkedHashMap<>();
    final Catalogue cat;
    final Backend backend;
    final Google google;
    final Audd audd;

    StubServer(File data) throws Exception {
        cat = new Catalogue(new File(data, "catalogue.json"));
        backend = new Backend(cat);
        google = new Google(cat);
        audd = new Audd(cat, new File(data, "clips"));
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("stub.port", 8000);
        base = "http://localhost:" + port;
        StubServer s = new StubServer(new File(System.getProperty("stub.data", "stubs/server/data")));
        InetSocketAddress lo = new InetSocketAddress("127.0.0.1", port);
        start(HttpServer.create(lo, 0), s);
        start(HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("suggest.port", 80)), 0), s);
        String ks = System.getProperty("stub.keystore");
        if (ks != null && !ks.isEmpty()) {
            char[] pw = System.getProperty("stub.keystore.password", "").toCharArray();
            KeyStore store = KeyStore.getInstance(new File(ks), pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("google.port", 443)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            start(https, s);
        }
        System.out.println("stub server ready");
    }

    static void start(HttpServer h, StubServer s) {
        h.createContext("/", s::handle);
        h.setExecutor(Executors.newCachedThreadPool());
        h.start();
    }

    void handle(HttpExchange ex) {
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            String query = ex.getRequestURI().getRawQuery();
            if (query != null)
                for (String kv : query.split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    r.q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            try (InputStream in = ex.getRequestBody()) { r.body = in.readAllBytes(); }
            // Requests are routed one at a time under this lock, so a slow reply holds up every
            // other request, unlike the real services, which answer requests concurrently.
            synchronized (this) { res = route(r); }
        } catch (JSONException | IllegalArgumentException e) {
            // Every route, the Google ones included, reports a bad or failing request as
            // {"detail": ...}, whereas Google's own APIs reply with an "error" object.
            res = err(400, "bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            res = err(500, String.valueOf(e));
        }
        try {
            byte[] out = res.body instanceof byte[] ? (byte[]) res.body : res.body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", res.body instanceof byte[] ? "image/png" : "application/json; charset=UTF-8");
            ex.sendResponseHeaders(res.status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    Res route(Req r) throws Exception {
        String p = r.path;
        // Any name, known to the catalogue or not, gets a generated one-colour square here rather
        // than real artwork.
        if (p.startsWith("/img/") && p.endsWith(".png")) return ok(png(p.substring(5, p.length() - 4)));
        if (p.startsWith("/api/")) return backend.handle(r);
        if (p.startsWith("/audd/")) return audd.handle(r);
        if (p.equals("/complete/search") || p.startsWith("/youtube/v3/") || p.startsWith("/oauth2/")) return google.handle(r);
        return err(404, "Not found.");
    }

    /** A small solid-colour picture, its colour taken from the name. */
    static byte[] png(String name) throws Exception {
        if (!images.containsKey(name)) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, out.toByteArray());
        }
        return images.get(name);
    }

    static String img(String name) { return base + "/img/" + name + ".png"; }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    static int num(String s, int dflt) {
        try { return s == null || s.isEmpty() ? dflt : Integer.parseInt(s.trim()); }
        catch (NumberFormatException e) { return dflt; }
    }

    /** PAGE {"count","next","results"} of `all`, honouring limit and offset; next is null on the last page. */
    static JSONObject page(Req r, JSONArray all) {
        int limit = Math.max(1, num(r.q.get("limit"), Math.max(1, all.length())));
        int offset = Math.max(0, num(r.q.get("offset"), 0));
        JSONArray results = new JSONArray();
        for (int i = offset; i < Math.min(all.length(), offset + limit); i++) results.put(all.get(i));
        Object next = JSONObject.NULL;
        if (offset + limit < all.length()) {
            Map<String, String> q = new LinkedHashMap<>(r.q);
            q.put("limit", String.valueOf(limit));
            q.put("offset", String.valueOf(offset + limit));
            StringBuilder sb = new StringBuilder(base + r.path);
            for (Map.Entry<String, String> e : q.entrySet())
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(enc(e.getKey())).append('=').append(enc(e.getValue()));
            next = sb.toString();
        }
        return new JSONObject().put("count", all.length()).put("next", next).put("results", results);
    }

    /** Reads a file whole. */
    static byte[] read(File f) throws Exception {
        try (InputStream in = new FileInputStream(f)) { return in.readAllBytes(); }
    }
}
