package stubserver;

import com.google.gson.Gson;
import com.lanvimex.yuexianghui.utils.IpUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (not available): a small HTTP server answering every path the app
 * calls, whatever the host, from the seed data and the state it keeps in memory. Images (/img/...)
 * and the update file (/download/...) are served at its own address. The SMS gateway is stood in
 * for by the console: each code is printed there and kept for {@link #lastSmsCode(String)}.
 */
public class ApiServer {

    static final String SALT = "SALT_PLACEHOLDER";
    static final String INVALID_MSG = "登录已失效，请重新登录";
    private static final Map<String, String> SMS_INBOX = new HashMap<String, String>();
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<String, byte[]>();

    interface Api {
        Object call(Req r) throws Exception;
    }

    /** An answer other than SUCCESS: {"code":code,"msg":msg}. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Fail error(String msg) {
        return new Fail("BUSINESS_ERROR", msg);
    }

    /** One request: its parameters, caller and the server's own address. */
    static class Req {
        String tail, ip, base;
        Map<String, String> params = new HashMap<String, String>();
        Data data;

        /** The trimmed value; null, empty and "null" are absent. */
        String s(String name) {
            String v = params.get(name);
            if (v == null) return null;
            v = v.trim();
            return v.isEmpty() || "null".equals(v) ? null : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(s(name));
            } catch (Exception e) {
                return def;
            }
        }

        Double d(String name) {
            try {
                return Double.valueOf(s(name));
            } catch (Exception e) {
                return null;
            }
        }

        /** The logged-in user; INVALID_SESSION when t/c are missing or fail. */
        Data.User user() {
            Data.User u = s("t") == null ? null : data.tokens.get(s("t"));
            if (u == null || !md5(md5(ip + u.token + SALT)).equals(s("c"))) {
                throw new Fail("INVALID_SESSION", INVALID_MSG);
            }
            return u;
        }

        String img(String name) {
            return base + "/img/" + name + ".png";
        }
    }

    private HttpServer http;
    private ExecutorService pool;
    final Data data = new Data();
    private final Map<String, Api> exact = new HashMap<String, Api>();
    private final Map<String, Api> prefix = new LinkedHashMap<String, Api>();

    private ApiServer() {
    }

    /** Starts a server on the port (0 = a free one) on all interfaces. */
    public static ApiServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        final ApiServer s = new ApiServer();
        ShopApi.register(s);
        UserApi.register(s);
        OrderApi.register(s);
        s.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        s.http = HttpServer.create(new InetSocketAddress(port), 50);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.handle(ex);
            }
        });
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this number, or null. */
    public static String lastSmsCode(String mobile) {
        synchronized (SMS_INBOX) {
            return SMS_INBOX.get(mobile);
        }
    }

    /** Feedback received, oldest first: content, contact, mobileNumber (null when logged out). */
    public List<Map<String, String>> feedback() {
        synchronized (data) {
            return new ArrayList<Map<String, String>>(data.feedback);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub API server on http://" + IpUtils.GetNetIp() + ":" + s.getPort());
    }

    void on(String path, Api api) {
        exact.put("/app-api/api/" + path, api);
    }

    /** A path ending in an id: "shop/" answers /app-api/api/shop/{id}. */
    void onId(String path, Api api) {
        prefix.put("/app-api/api/" + path, api);
    }

    void onRaw(String path, Api api) {
        exact.put(path, api);
    }

    static void sms(String mobile, String code) {
        System.out.println("[SMS] to " + mobile + ": 验证码 " + code);
        synchronized (SMS_INBOX) {
            SMS_INBOX.put(mobile, code);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            InetAddress local = ex.getLocalAddress().getAddress();
            String host = local.getHostAddress().replaceAll("%.*", "");
            String base = "http://" + (local instanceof Inet6Address ? "[" + host + "]" : host) + ":" + getPort();
            if (path.startsWith("/img/")) {
                image(ex, path.substring(5));
                return;
            }
            if (path.startsWith("/download/")) {
                download(ex, path.substring(10));
                return;
            }
            Req r = new Req();
            r.base = base;
            r.data = data;
            r.ip = ex.getRemoteAddress().getAddress().getHostAddress().replaceAll("%.*", "");
            Api api = exact.get(path);
            if (api == null) {
                for (Map.Entry<String, Api> e : prefix.entrySet()) {
                    String rest = path.startsWith(e.getKey()) ? path.substring(e.getKey().length()) : null;
                    if (rest != null && rest.indexOf('/') < 0) {
                        api = e.getValue();
                        r.tail = rest;
                        break;
                    }
                }
            }
            if (api == null) {
                send(ex, 404, answer("EXCEPTION", "未知接口: " + path, null));
                return;
            }
            parse(ex, r.params);
            Object out;
            try {
                synchronized (data) {
                    if (r.s("t") != null || r.s("c") != null) r.user();
                    out = api.call(r);
                }
            } catch (Fail f) {
                out = answer(f.code, f.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                out = answer("EXCEPTION", String.valueOf(e), null);
            }
            send(ex, 200, out);
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> answer(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return answer("SUCCESS", "", data);
    }

    static Map<String, Object> ok(String msg, Object data) {
        return answer("SUCCESS", msg, data);
    }

    /** A JSON object from key, value pairs (null values left out). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Page pageIndex (from 1) of 10. */
    static <T> List<T> page(List<T> all, Req r) {
        int p = Math.max(1, r.i("pageIndex", 1));
        int from = Math.min(all.size(), (p - 1) * 10);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + 10)));
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        bytes(ex, status, "application/json;charset=UTF-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Query string, url-encoded form body and multipart text fields. */
    private static void parse(HttpExchange ex, Map<String, String> params) throws IOException {
        form(ex.getRequestURI().getRawQuery(), params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0 || part.contains("filename=")) continue;
                String name = part.substring(0, h).replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                String value = part.substring(h + 4).replaceAll("\r\n$", "");
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            form(new String(buf.toByteArray(), StandardCharsets.UTF_8), params);
        }
    }

    private static void form(String s, Map<String, String> params) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** A small generated PNG, its colour taken from the name. */
    private void image(HttpExchange ex, String file) throws IOException {
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : null;
        if (name == null || !name.matches("[A-Za-z0-9_-]{1,64}")) {
            send(ex, 404, answer("EXCEPTION", "no image", null));
            return;
        }
        byte[] png = IMAGES.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int h = name.hashCode();
            g.setColor(Color.getHSBColor((h & 0xff) / 255f, 0.55f, 0.85f));
            g.fillRect(0, 0, 96, 72);
            g.setColor(Color.getHSBColor(((h >> 8) & 0xff) / 255f, 0.35f, 0.98f));
            g.fillOval(28, 16, 40, 40);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            IMAGES.put(name, png);
        }
        bytes(ex, 200, "image/png", png);
    }

    /** The update file named in the seed's version record. */
    private void download(HttpExchange ex, String file) throws IOException {
        Data.Version v = data.seed.version;
        if (!file.equals(v.file)) {
            send(ex, 404, answer("EXCEPTION", "no file", null));
            return;
        }
        byte[] apk = new byte[v.size];
        byte[] head = "PK\u0003\u0004".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, apk, 0, head.length);
        for (int i = head.length; i < apk.length; i++) apk[i] = (byte) (i * 31);
        bytes(ex, 200, "application/vnd.android.package-archive", apk);
    }

    private static void bytes(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
