/*
 * Stand-in for the customer's data server and the maker's server, neither of which can be had.
 * A small HTTP server on the JDK alone (com.sun.net.httpserver) that does the work of each
 * endpoint the app calls: accounts it registered (captcha image, SMS code written to its log),
 * projects it holds, members and pictures it received, feedback, error logs and firmware files
 * served from its data folder. The maker's instrument-registration check (check_device.htm) is
 * licence-like: this stand-in always refuses it. banner_list.htm (an ad service) returns the
 * banners it is given. State is kept in memory; the data folder holds the pictures received,
 * the firmware files (update/hty/<model>/version.txt, patch_<n>) and the optional seed files
 * projects.txt (type\twtbh\tgcmc, type hty/gjy/lby) and banners.txt (title\tlink\turl\tdescription).
 *
 * Start: java -cp <classes> stubserver.StubServer <port> [dataDir]   (dataDir defaults to ./stub-data)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * handle() reads each request body whole, serves files and captcha images outside any lock, and
 * runs every other path through route() while holding this server's monitor, the same one the
 * public add, log and query methods take, so all maps and lists are read and changed under it.
 * route() returns null for unknown paths, which becomes a 404, and an IllegalArgumentException
 * from Json becomes a 400 carrying fail()'s envelope. /api/ answers use the successful/msg/data
 * envelope, servlet paths bare JSON or "ok"/"fail". A captcha is bound to the SID cookie and
 * removed by the next msg.htm call, and register.htm removes the SMS code it checks. A single
 * nextId counter numbers projects, accounts and picture file names.
 */
public class StubServer {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final Pattern MEMBER_PATH = Pattern.compile("/api/(hty|gjy|lby)_(upload|gongcheng|querywtbh|querygj)\\.htm");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    /** Seven-segment masks (bits a..g) used to draw the captcha digits without fonts. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static class Account {
        String phone, passwd, company, name, token = "";
        long userId, customId;
    }

    private static class Project {
        String type, wtbh, gcmc;
        long id;
    }

    private final HttpServer http;
    private final File dataDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> customIds = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Project> projects = new ArrayList<>();
    private final List<Map<String, Object>> banners = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> members = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private long nextId = 1;

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String type : new String[]{"hty", "gjy", "lby"}) members.put(type, new ArrayList<>());
        for (String[] f : seed("projects.txt", 3)) addProject(f[0], f[1], f[2]);
        for (String[] f : seed("banners.txt", 4)) addBanner(f[0], f[1], f[2], f[3]);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubserver.StubServer <port> [dataDir]");
            System.exit(2);
        }
        File dir = new File(args.length > 1 ? args[1] : "stub-data");
        StubServer server = new StubServer(Integer.parseInt(args[0]), dir);
        server.start();
        System.out.println("Stub server on http://127.0.0.1:" + server.getPort() + "/ (data in " + dir.getAbsolutePath() + ")");
    }

    // ---- what tests and seeds use ----

    public synchronized void addProject(String type, String wtbh, String gcmc) {
        Project p = new Project();
        p.type = type;
        p.wtbh = wtbh;
        p.gcmc = gcmc;
        p.id = nextId++;
        projects.add(p);
    }

    public synchronized void addBanner(String title, String link, String url, String description) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("title", title);
        b.put("link", link);
        b.put("url", url);
        b.put("description", description);
        banners.add(b);
    }

    /** Registers an account directly, as register.htm does after its SMS check. */
    public synchronized void addAccount(String phone, String passwd, String company) {
        Account a = new Account();
        a.phone = phone;
        a.name = phone;
        a.passwd = passwd;
        a.company = company;
        a.userId = nextId++;
        Long custom = customIds.get(company);
        if (custom == null) customIds.put(company, custom = (long) customIds.size() + 1);
        a.customId = custom;
        accounts.put(phone, a);
        log("account " + phone + " (" + company + ") userId " + a.userId + " customId " + a.customId);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The members received for hty, gjy or lby, as stored (JSON texts). */
    public synchronized List<String> received(String type) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> m : members.get(type)) out.add(Json.write(m));
        return out;
    }

    /** The feedback received by jianYiServlet (JSON texts). */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    private void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    private List<String[]> seed(String name, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File f = new File(dataDir, name);
        if (!f.isFile()) return rows;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) continue;
            rows.add(Arrays.copyOf(line.split("\t", columns), columns));
        }
        for (String[] r : rows) for (int k = 0; k < columns; k++) if (r[k] == null) r[k] = "";
        return rows;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/pictures/") || path.startsWith("/update/")) {
                serveFile(ex, path.substring(1));
            } else if (path.equals("/api/public/captcha.htm")) {
                send(ex, 200, "image/png", captcha(ex));
            } else {
                String text = new String(body, StandardCharsets.UTF_8);
                String reply;
                synchronized (this) {
                    reply = route(ex, path, text, body);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = path.startsWith("/api/") ? "application/json" : "text/plain";
                    send(ex, 200, type + "; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IllegalArgumentException e) {
            send(ex, 400, "application/json; charset=utf-8", fail("请求格式错误：" + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String relative) throws IOException {
        File f = new File(dataDir, relative);
        if (!"GET".equals(ex.getRequestMethod()) || relative.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    /** Answers one API or servlet path; null means 404. */
    private String route(HttpExchange ex, String path, String text, byte[] body) throws IOException {
        Matcher m = MEMBER_PATH.matcher(path);
        if (m.matches()) {
            String type = m.group(1);
            switch (m.group(2)) {
                case "upload": return upload(type, form(text).get("json"));
                case "gongcheng": return gongcheng(type, form(text));
                case "querywtbh": return "hty".equals(type) ? null : queryWtbh(type);
                default: return "hty".equals(type) ? null : queryGoujian(type, form(text).get("wtbh"));
            }
        }
        switch (path) {
            case "/api/public/login.htm": return login(form(text));
            case "/api/public/msg.htm": return sendSms(ex, form(text));
            case "/api/public/register.htm": return register(form(text));
            case "/api/picture_upload.htm": return pictureUpload(ex, body);
            case "/api/public/check_device.htm": {
                Map<String, String> f = form(text);
                log("check_device " + f.get("htyBianhao") + " " + f.get("htyMac") + ": refused");
                return fail("仪器未注册");
            }
            case "/api/public/banner_list.htm": return ok(new ArrayList<>(banners));
            case "/api/public/caiyanglog.htm": {
                Map<String, String> f = form(text);
                log("caiyanglog " + f.get("username") + " qrcode " + f.get("qrcode") + " at " + f.get("jd") + "," + f.get("wd"));
                return fail("未找到该二维码对应的仪器");
            }
            case "/api/public/error_log.htm": {
                Map<String, String> f = form(text);
                log("error log from " + f.get("czy") + " (version " + f.get("version") + "): " + f.get("nr"));
                return ok(null);
            }
            case "/loginservlet": return loginServlet(Json.parseObject(text));
            case "/plgoujianservlet": {
                Object list = Json.parseObject(text).get("goujianList");
                if (list instanceof List) for (Object g : (List<?>) list) storeMember("hty", Json.parseObject(String.valueOf(g)));
                return "ok";
            }
            case "/gongchengServlet": {
                List<Object> out = new ArrayList<>();
                for (Project p : projects) if ("hty".equals(p.type)) out.add(project(p));
                return Json.write(out);
            }
            case "/checkHtyInfoServlet":
                log("checkHtyInfoServlet " + text + ": refused");
                return fail("仪器未注册");
            case "/jianYiServlet":
                feedback.add(Json.write(Json.parseObject(text)));
                log("feedback " + text);
                return "ok";
            case "/setLoginPwdServlet": return setLoginPwd(Json.parseObject(text));
            default: return null;
        }
    }

    /** Parses a form body (k=v&..., possibly starting with '&'). */
    private static Map<String, String> form(String text) {
        Map<String, String> f = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    private static String ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("successful", true);
        r.put("msg", "");
        r.put("data", data);
        return Json.write(r);
    }

    private static String fail(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("successful", false);
        r.put("msg", msg);
        r.put("data", null);
        return Json.write(r);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- accounts ----

    private String login(Map<String, String> f) {
        Account a = accounts.get(f.get("user"));
        if (a == null || !a.passwd.equals(f.get("passwd"))) {
            log("login refused " + f.get("user"));
            return fail("账号或密码错误");
        }
        a.token = UUID.randomUUID().toString();
        log("login " + a.phone);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("userAccount", a.phone);
        d.put("userName", a.name);
        d.put("customId", a.customId);
        d.put("userId", a.userId);
        d.put("wtbh", "");
        d.put("token", a.token);
        return ok(d);
    }

    private String loginServlet(Map<String, Object> j) {
        Account a = accounts.get(String.valueOf(j.get("userAccount")));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userAccount", j.get("userAccount"));
        boolean good = a != null && a.passwd.equals(j.get("userPass"));
        r.put("success", good ? 1 : 0);
        if (good) {
            r.put("userName", a.name);
            r.put("customId", a.customId);
            r.put("userId", a.userId);
            r.put("wtbh", "");
            r.put("userPass", a.passwd);
        }
        log("loginservlet " + j.get("userAccount") + (good ? "" : ": refused"));
        return Json.write(r);
    }

    private String setLoginPwd(Map<String, Object> j) {
        Object id = j.get("userId");
        Object pass = j.get("userPass");
        for (Account a : accounts.values()) {
            if (id instanceof Number && a.userId == ((Number) id).longValue() && pass instanceof String && !blank((String) pass)) {
                a.passwd = (String) pass;
                log("password changed for " + a.phone);
                return "ok";
            }
        }
        return "fail";
    }

    private byte[] captcha(HttpExchange ex) throws IOException {
        String sid = cookie(ex, "SID");
        if (sid == null) {
            sid = UUID.randomUUID().toString();
            ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        }
        String code = digits(4);
        synchronized (this) {
            captchas.put(sid, code);
            log("captcha " + code);
        }
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.LIGHT_GRAY);
        for (int k = 0; k < 6; k++) g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        g.setColor(new Color(30, 60, 150));
        for (int k = 0; k < code.length(); k++) drawDigit(g, code.charAt(k) - '0', 10 + k * 22, 6 + random.nextInt(5));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Draws one seven-segment digit 14 wide and 26 high at x, y. */
    private static void drawDigit(Graphics2D g, int d, int x, int y) {
        int[][] seg = {{2, 0, 10, 3}, {12, 2, 3, 11}, {12, 14, 3, 11}, {2, 24, 10, 3}, {0, 14, 3, 11}, {0, 2, 3, 11}, {2, 12, 10, 3}};
        for (int s = 0; s < 7; s++) if ((SEGMENTS[d] & (1 << s)) != 0) g.fillRect(x + seg[s][0], y + seg[s][1], seg[s][2], seg[s][3]);
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String c : h.split(";")) {
                String t = c.trim();
                if (t.startsWith(name + "=")) return t.substring(name.length() + 1);
            }
        }
        return null;
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(random.nextInt(10));
        return b.toString();
    }

    private String sendSms(HttpExchange ex, Map<String, String> f) {
        String sid = cookie(ex, "SID");
        String expected = sid == null ? null : captchas.remove(sid);
        String valid = f.get("validCode");
        if (expected == null || valid == null || !expected.equals(valid.trim())) return fail("图形验证码错误");
        String phone = f.get("phone");
        if (blank(phone)) return fail("请输入手机号码");
        if (accounts.containsKey(phone)) return fail("该手机号码已注册");
        String code = digits(6);
        smsCodes.put(phone, code);
        log("SMS to " + phone + ": " + code);
        return ok(null);
    }

    private String register(Map<String, String> f) {
        String phone = f.get("user");
        if (blank(phone)) return fail("请输入手机号码");
        if (accounts.containsKey(phone)) return fail("该手机号码已注册");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(f.get("phonecode"))) return fail("短信校验码错误");
        if (blank(f.get("passwd"))) return fail("请输入登录密码");
        smsCodes.remove(phone);
        addAccount(phone, f.get("passwd"), f.getOrDefault("company", ""));
        return ok(null);
    }

    // ---- pictures and members ----

    private String pictureUpload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String original = "upload.jpg";
        byte[] data = body;
        if (type != null && type.startsWith("multipart/form-data")) {
            int b = type.indexOf("boundary=");
            if (b < 0) return fail("没有收到文件");
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            Object[] part = filePart(body, boundary);
            if (part == null) return fail("没有收到文件");
            original = (String) part[0];
            data = (byte[]) part[1];
        }
        if (data.length == 0) return fail("没有收到文件");
        int dot = original.lastIndexOf('.');
        String ext = dot >= 0 && original.substring(dot).matches("\\.[A-Za-z0-9]{1,5}") ? original.substring(dot) : ".jpg";
        String name = System.currentTimeMillis() + "_" + (nextId++) + ext;
        File dir = new File(dataDir, "pictures");
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), data);
        log("picture " + original + " stored as pictures/" + name + " (" + data.length + " bytes)");
        return ok("pictures/" + name);
    }

    /** The first multipart part that carries a file: {filename, bytes}, or null. */
    private static Object[] filePart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] end = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int head = pos + delim.length;
            int next = indexOf(body, end, head);
            int headEnd = indexOf(body, crlf2, head);
            if (next < 0 || headEnd < 0) return null;
            if (headEnd < next) {
                Matcher m = FILENAME.matcher(new String(body, head, headEnd - head, StandardCharsets.UTF_8));
                if (m.find()) return new Object[]{m.group(1), Arrays.copyOfRange(body, headEnd + 4, next)};
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int k = from; k <= data.length - what.length; k++) {
            for (int j = 0; j < what.length; j++) if (data[k + j] != what[j]) continue outer;
            return k;
        }
        return -1;
    }

    private String upload(String type, String json) {
        if (json == null) return fail("没有收到构件数据");
        storeMember(type, Json.parseObject(json));
        return ok(null);
    }

    /**
     * Stores a member under its commission number (hty sends it as gjbh). gjy's capture time is
     * kept as epoch milliseconds, which its query answers; lby's text fields that its query reads
     * are kept as strings.
     */
    private void storeMember(String type, Map<String, Object> m) {
        if ("hty".equals(type)) m.putIfAbsent("wtbh", m.get("gjbh"));
        if ("gjy".equals(type)) m.put("cjsj", epochMillis(m.get("cjsjStr")));
        if ("lby".equals(type)) {
            for (String k : new String[]{"wtbh", "gjmc", "zxbw", "hgl", "gjlx"}) m.put(k, m.get(k) == null ? "" : String.valueOf(m.get(k)));
            m.putIfAbsent("cequs", new ArrayList<>());
        }
        if (m.get("wtbh") == null) m.put("wtbh", "");
        // A member sent again (same record id, commission and user) replaces the one held.
        if (m.get("id") != null) {
            members.get(type).removeIf(o -> m.get("id").equals(o.get("id")) && m.get("wtbh").equals(o.get("wtbh"))
                    && Objects.equals(m.get("userId"), o.get("userId")));
        }
        members.get(type).add(m);
        log(type + " member " + m.get("gjmc") + " of " + m.get("wtbh") + " received");
    }

    private static long epochMillis(Object text) {
        if (text != null) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.toString()).getTime();
            } catch (ParseException ignored) {
                // not a capture time: the receipt time stands in
            }
        }
        return System.currentTimeMillis();
    }

    private String queryWtbh(String type) {
        Map<String, Long> counts = new LinkedHashMap<>();
        for (Map<String, Object> m : members.get(type)) counts.merge(String.valueOf(m.get("wtbh")), 1L, Long::sum);
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, Long> e : counts.entrySet()) data.add(Arrays.asList(e.getKey(), e.getValue()));
        return ok(data);
    }

    private String queryGoujian(String type, String wtbh) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> m : members.get(type)) if (String.valueOf(m.get("wtbh")).equals(wtbh)) data.add(m);
        return ok(data);
    }

    private String gongcheng(String type, Map<String, String> f) {
        String gcmc = f.getOrDefault("gcmc", ""), wtbh = f.getOrDefault("wtbh", "");
        List<Object> data = new ArrayList<>();
        for (Project p : projects) {
            if (p.type.equals(type) && p.gcmc.contains(gcmc) && p.wtbh.contains(wtbh)) data.add(project(p));
        }
        return ok(data);
    }

    private static Map<String, Object> project(Project p) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", p.id);
        j.put("wtbh", p.wtbh);
        j.put("gcmc", p.gcmc);
        return j;
    }
}
