/*
 * A stand-in for the app's backend (the 时空足迹 portal API), for tests and local runs.
 * In-memory state only; buildings come from buildings.tsv on the class path.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    public volatile String latestVersion;
    public volatile String updateUrl;
    public volatile boolean force;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Random random = new Random();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Building> buildings = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    static class User {
        String id, name, phoneNumber, district, street, companyId;
        transient final List<Visit> visits = new ArrayList<>();
        transient final List<JsonObject> footprints = new ArrayList<>();
    }

    static class Visit {
        String createDate, buildingName;
    }

    static class Building {
        String name;
        List<String> companies;
    }

    static class LoginBody {
        String phone, code;
    }

    public StubServer(String latestVersion, String updateUrl, boolean force) {
        this.latestVersion = latestVersion;
        this.updateUrl = updateUrl;
        this.force = force;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/buildings.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                String[] parts = line.split("\t");
                Building b = new Building();
                b.name = parts[1];
                b.companies = Arrays.asList(parts[2].split(","));
                buildings.put(parts[0], b);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = new StubServer(args.length > 1 ? args[1] : "1.0.0",
                "https://footprint.example/download/footprint.apk", false);
        stub.start(port);
        System.out.println(stub.baseUrl());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public synchronized String captcha(String captchaId) {
        return captchas.get(captchaId);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Makes the user on first use and returns a new token, without the SMS check. */
    public synchronized String login(String phone) {
        User user = users.get(phone);
        if (user == null) {
            user = new User();
            user.id = String.valueOf(users.size() + 1);
            user.phoneNumber = phone;
            users.put(phone, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    /** The points uploaded by the user with this phone number, oldest first. */
    public synchronized List<JsonObject> footprints(String phone) {
        User user = users.get(phone);
        return user == null ? Collections.<JsonObject>emptyList() : new ArrayList<>(user.footprints);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            switch (path) {
                case "/api/portal/getCaptcha":
                    captcha(ex, q.get("captchaId"));
                    return;
                case "/api/portal/getPhoneCode":
                    String picture = captchas.get(q.get("deviceId"));
                    if (picture == null || !picture.equalsIgnoreCase(q.get("picCode"))) {
                        json(ex, 400, "图片验证码错误", null);
                        return;
                    }
                    String sms = String.format("%06d", random.nextInt(1000000));
                    smsCodes.put(q.get("phone"), sms);
                    System.out.println("[SMS] " + q.get("phone") + ": " + sms);
                    json(ex, 200, "验证码已发送", null);
                    return;
                case "/api/portal/login":
                    LoginBody body = gson.fromJson(body(ex), LoginBody.class);
                    if (body == null || body.code == null || !body.code.equals(smsCodes.get(body.phone))) {
                        json(ex, 400, "验证码错误", null);
                        return;
                    }
                    smsCodes.remove(body.phone);
                    json(ex, 200, "登录成功", Collections.singletonMap("token", login(body.phone)));
                    return;
                case "/api/portal/appVersion":
                    boolean newer = latestVersion != null && compareVersions(latestVersion, q.get("versionName")) > 0;
                    Map<String, Object> update = new LinkedHashMap<>();
                    update.put("url", updateUrl);
                    update.put("force", force);
                    json(ex, 200, "操作成功", newer ? update : null);
                    return;
                default:
                    break;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            User user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (user == null) {
                ex.sendResponseHeaders(403, -1);
                return;
            }
            switch (path) {
                case "/api/portal/userInfo":
                    json(ex, 200, "操作成功", user);
                    return;
                case "/api/portal/saveUserInfo":
                    User in = gson.fromJson(body(ex), User.class);
                    user.name = in.name;
                    user.district = in.district;
                    user.street = in.street;
                    user.companyId = in.companyId;
                    json(ex, 200, "保存成功", user);
                    return;
                case "/api/portal/getQrCodeInfo":
                    Building building = buildings.get(q.get("id"));
                    Visit visit = new Visit();
                    visit.buildingName = building != null ? building.name : q.get("name");
                    visit.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    user.visits.add(visit);
                    boolean member = building != null && building.companies.contains(user.companyId);
                    json(ex, 200, "操作成功", Collections.singletonMap("status", member ? "1" : "0"));
                    return;
                case "/api/portal/getRecordList":
                    int pageSize = Integer.parseInt(q.get("pageSize"));
                    int page = Integer.parseInt(q.get("page"));
                    List<Visit> newest = new ArrayList<>(user.visits);
                    Collections.reverse(newest);
                    int from = Math.min((page - 1) * pageSize, newest.size());
                    Map<String, Object> records = new LinkedHashMap<>();
                    records.put("list", newest.subList(from, Math.min(from + pageSize, newest.size())));
                    records.put("total", newest.size());
                    json(ex, 200, "操作成功", records);
                    return;
                case "/api/portal/uploadFootprint":
                    for (JsonElement point : gson.fromJson(body(ex), JsonArray.class)) {
                        user.footprints.add(point.getAsJsonObject());
                    }
                    json(ex, 200, "上传成功", null);
                    return;
                default:
                    ex.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            // A malformed request gets an answer instead of a hanging connection.
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void captcha(HttpExchange ex, String captchaId) throws IOException {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        captchas.put(captchaId, code.toString());
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 30);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        send(ex, png.toByteArray());
    }

    private void json(HttpExchange ex, int code, String message, Object result) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("result", result);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Reader body(HttpExchange ex) {
        return new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** Dotted numeric versions, missing parts count as 0: "1.2" equals "1.2.0". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, r = i < y.length ? number(y[i]) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
