// Stand-in for the SDK's own backend, which can't be had here: an HTTP server on 127.0.0.1 that
// speaks the SDK's protocol (Base64 JSON form data, MD5 signs both ways) and keeps its users,
// codes, roles and orders in memory. Started in-process by the tests and the example game.
package com.rn.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    static final String REQUEST_SALT = "YOUR_SIGN_SALT";
    static final String RESPONSE_SECRET = "SIGN_SECRET_PLACEHOLDER";

    /** A player account as the backend holds it. */
    public static class Account {
        public String rid;
        public String token = UUID.randomUUID().toString().replace("-", "");
        public String phone = "";
        public String password = "";
        public final Map<String, String> openIds = new TreeMap<>();
        public String verify = "0";
        public String realName = "";
        public String idCard = "";
        boolean phoneChangeVerified;
    }

    /** A failure answered with a non-zero code. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final JSONObject catalog;
    private final Random random = new Random();
    private final Set<String> activatedDevices = new HashSet<>();
    private final Set<String> eventSigns = new HashSet<>();
    public final List<Map<String, String>> events = new ArrayList<>();
    public final List<Map<String, String>> requests = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> roles = new LinkedHashMap<>();
    public final List<JSONObject> orders = new ArrayList<>();
    private int nextRid = 100001;

    private StubServer() throws Exception {
        catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "products.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StubServer start() throws Exception {
        return new StubServer();
    }

    public String hostUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/sdk";
    }

    public String payDomain() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/payment";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to a phone for a type of /user/send, as the player reads it off the SMS. */
    public synchronized String code(String phone, String type) {
        return codes.get(phone + "|" + type);
    }

    public synchronized Account account(String tokenOrPhone) {
        for (Account account : accounts.values()) {
            if (account.token.equals(tokenOrPhone) || account.phone.equals(tokenOrPhone)) {
                return account;
            }
        }
        return null;
    }

    private synchronized void serve(HttpExchange exchange) {
        JSONObject reply = new JSONObject();
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
            Map<String, String> params = decodeData(form.get("data"));
            params.put("_path", path);
            requests.add(params);
            JSONObject data = handle(path, query, params);
            data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("sign", sign(data, RESPONSE_SECRET));
            reply.put("code", 0);
            reply.put("msg", "success");
            reply.put("data", data);
        } catch (Failure failure) {
            putQuietly(reply, failure.code, failure.getMessage());
        } catch (Exception e) {
            putQuietly(reply, 500, String.valueOf(e));
        }
        try {
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private JSONObject handle(String path, String query, Map<String, String> p) throws Exception {
        if (path.startsWith("/payment/")) {
            switch (path.substring("/payment".length())) {
                case "/productList": return productList(p);
                case "/sdkOrder": return placeOrder(p);
            }
        } else if (path.equals("/sdk/") && query != null && query.contains("ac=getLastUpdatePack")) {
            return result("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/download/"
                    + p.get("pkgname") + "-" + p.get("appversion") + "-" + p.get("channel") + ".apk");
        }
        switch (path.startsWith("/sdk/") ? path.substring(4) : path) {
            case "/user/activate": return activate(p);
            case "/track/index/": return track(p);
            case "/user/login": return login(p);
            case "/user/checkPhoneExists":
                return result("phone", findByPhone(p.get("phone")) == null ? "" : p.get("phone"));
            case "/user/send": return send(p);
            case "/user/mobileRegister": return register(p);
            case "/user/setpsw": return setPassword(p);
            case "/user/bind": return bind(p);
            case "/user/verify": return verifyIdInfo(p);
            case "/user/changePhoneVerify": return changePhoneVerify(p);
            case "/user/changePhone": return changePhone(p);
            case "/user/openBind": return openBind(p);
            case "/user/getUserVerify": return userStatus(byToken(p));
            case "/user/getOrder": return orders(p);
            case "/user/orderstatus": return orderStatus(p);
            case "/role/report": return reportRole(p);
            case "/role/rolelist": return roleList(p);
        }
        throw new Failure(404, "no such api: " + path);
    }

    // ---- device and events ----

    private JSONObject activate(Map<String, String> p) throws Exception {
        if (!activatedDevices.add(p.get("deviceid"))) {
            throw new Failure(502, "device already activated");
        }
        return result("deviceid", p.get("deviceid"));
    }

    private JSONObject track(Map<String, String> p) throws Exception {
        if (!eventSigns.add(p.get("sign"))) {
            throw new Failure(503, "event already received");
        }
        events.add(p);
        return result("point_key", p.get("point_key"));
    }

    // ---- accounts ----

    private JSONObject login(Map<String, String> p) throws Exception {
        String type = p.get("type");
        if ("token".equals(type)) {
            return loginData(byToken(p), false);
        } else if ("open".equals(type)) {
            String openType = p.get("opentype");
            String openId = openId(openType, p.get("openid"));
            for (Account account : accounts.values()) {
                if (openId.equals(account.openIds.get(openType))) {
                    return loginData(account, false);
                }
            }
            Account account = newAccount();
            account.openIds.put(openType, openId);
            return loginData(account, true);
        } else if ("mobile".equals(type)) {
            checkCode(p.get("phone"), p.get("verify"), "4");
            Account account = findByPhone(p.get("phone"));
            boolean created = account == null;
            if (created) {
                account = newAccount();
                account.phone = p.get("phone");
            }
            return loginData(account, created);
        } else if ("r2".equals(type)) {
            Account account = findByPhone(p.get("username"));
            if (account == null) {
                throw new Failure(104, "该手机号未注册");
            }
            if (account.password.isEmpty() || !account.password.equals(p.get("password"))) {
                throw new Failure(106, "账号或密码错误");
            }
            return loginData(account, false);
        }
        throw new Failure(400, "unknown login type");
    }

    /** The openid behind a third-party credential: QQ's access token carries it, a guest sends it. */
    private String openId(String openType, String credential) throws Exception {
        if (credential == null || credential.isEmpty()) {
            throw new Failure(400, "missing openid");
        }
        if ("13".equals(openType)) {
            return credential.split(":")[0];
        } else if ("12".equals(openType)) {
            return "o" + md5("wx:" + credential).substring(0, 24);
        }
        return credential;
    }

    private JSONObject send(Map<String, String> p) throws Exception {
        String phone = p.get("phone");
        String type = p.get("type");
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            throw new Failure(102, "手机号码格式错误");
        }
        Account owner = findByPhone(phone);
        if (owner != null && ("1".equals(type) || "2".equals(type) || "7".equals(type))) {
            throw new Failure(103, "该手机号已被使用");
        }
        if (owner == null && ("3".equals(type) || "6".equals(type))) {
            throw new Failure(104, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, code);
        System.out.println("[stub server] SMS to " + phone + " (type " + type + "): " + code);
        return result("phone", phone);
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String phone = p.get("phone");
        if (findByPhone(phone) != null) {
            throw new Failure(103, "该手机号已被使用");
        }
        checkCode(phone, p.get("verify"), "1");
        Account account = newAccount();
        account.phone = phone;
        account.password = p.get("password");
        return loginData(account, true);
    }

    private JSONObject setPassword(Map<String, String> p) throws Exception {
        Account account = p.containsKey("token") ? byToken(p) : findByPhone(p.get("phone"));
        if (account == null) {
            throw new Failure(104, "该手机号未注册");
        }
        String code = p.get("verify");
        if (!code.equals(codes.get(account.phone + "|3")) && !code.equals(codes.get(account.phone + "|5"))) {
            throw new Failure(105, "验证码错误");
        }
        codes.remove(account.phone + "|3");
        codes.remove(account.phone + "|5");
        account.password = p.get("password");
        return result("phone", account.phone);
    }

    private JSONObject bind(Map<String, String> p) throws Exception {
        Account account = byToken(p);
        String phone = p.get("phone");
        if (findByPhone(phone) != null) {
            throw new Failure(103, "该手机号已被使用");
        }
        checkCode(phone, p.get("verify"), "2");
        account.phone = phone;
        return result("phone", phone);
    }

    private JSONObject verifyIdInfo(Map<String, String> p) throws Exception {
        Account account = byToken(p);
        if (codes.containsKey(account.phone + "|8")) {
            checkCode(account.phone, p.get("verify"), "8");
        }
        String idCard = p.get("idcard");
        if (p.get("cname") == null || idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            throw new Failure(109, "身份信息有误");
        }
        account.realName = p.get("cname");
        account.idCard = idCard;
        account.verify = "1";
        return result("verify", "1");
    }

    private JSONObject changePhoneVerify(Map<String, String> p) throws Exception {
        Account account = byToken(p);
        checkCode(account.phone, p.get("verify"), "6");
        account.phoneChangeVerified = true;
        return result("phone", account.phone);
    }

    private JSONObject changePhone(Map<String, String> p) throws Exception {
        Account account = byToken(p);
        if (!account.phoneChangeVerified) {
            throw new Failure(111, "请先验证原手机号");
        }
        String phone = p.get("phone");
        if (findByPhone(phone) != null) {
            throw new Failure(103, "该手机号已被使用");
        }
        checkCode(phone, p.get("verify"), "7");
        account.phone = phone;
        account.phoneChangeVerified = false;
        return result("phone", phone);
    }

    private JSONObject openBind(Map<String, String> p) throws Exception {
        Account account = byToken(p);
        String openType = p.get("opentype");
        String openId = openId(openType, p.get("openid"));
        for (Account other : accounts.values()) {
            if (other != account && openId.equals(other.openIds.get(openType))) {
                throw new Failure(107, "该账号已绑定其他用户");
            }
        }
        account.openIds.put(openType, openId);
        return result("openid", openId);
    }

    private JSONObject userStatus(Account account) throws Exception {
        JSONObject data = result("phone", account.phone);
        data.put("openrope", openRope(account));
        data.put("verify", account.verify);
        return data;
    }

    // ---- roles ----

    private JSONObject reportRole(Map<String, String> p) throws Exception {
        Account account = byToken(p);
        JSONObject role = new JSONObject();
        for (String key : new String[]{"roleId", "roleName", "roleLevel", "roleCreateTime", "lastLoginTime", "serverId"}) {
            role.put(key, p.containsKey(key) ? p.get(key) : "");
        }
        roles.put(account.rid + "|" + p.get("serverId") + "|" + p.get("roleId"), role);
        return result("roleId", p.get("roleId"));
    }

    private JSONObject roleList(Map<String, String> p) throws Exception {
        Account account = byToken(p);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : roles.entrySet()) {
            if (entry.getKey().startsWith(account.rid + "|")) {
                list.put(entry.getValue());
            }
        }
        return result("rolelist", list.toString());
    }

    // ---- pay ----

    private JSONObject productList(Map<String, String> p) throws Exception {
        JSONObject products = new JSONObject();
        String ids = p.get("productids");
        Iterator<String> all = catalog.keys();
        List<String> wanted = new ArrayList<>();
        if (ids == null) {
            while (all.hasNext()) wanted.add(all.next());
        } else {
            for (String id : ids.split(",")) wanted.add(id);
        }
        for (String id : wanted) {
            products.put(id, product(id));
        }
        return result("product", products.toString());
    }

    private JSONObject product(String id) throws Failure {
        JSONObject product = catalog.optJSONObject(id);
        if (product == null) {
            throw new Failure(201, "商品不存在: " + id);
        }
        return product;
    }

    private JSONObject placeOrder(Map<String, String> p) throws Exception {
        JSONObject product = product(p.get("productid"));
        String channel = p.get("channel");
        if (!"alipay".equals(channel) && !"wechat".equals(channel)) {
            throw new Failure(202, "不支持的支付方式");
        }
        String cno = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (orders.size() + 1000);
        JSONObject order = new JSONObject();
        order.put("cno", cno);
        order.put("rid", p.get("uid"));
        order.put("roleid", p.get("roleid"));
        order.put("serverid", p.get("serverid"));
        order.put("productid", p.get("productid"));
        order.put("productname", product.getString("product_name"));
        order.put("price", product.getString("price"));
        order.put("channel", channel);
        order.put("gamecno", p.containsKey("gamecno") ? p.get("gamecno") : "");
        order.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.put("status", "0");
        orders.add(order);

        String payData;
        if ("alipay".equals(channel)) {
            payData = "app_id=" + md5("alipay:" + p.get("gameid")).substring(0, 16)
                    + "&out_trade_no=" + cno + "&total_amount=" + product.getString("price")
                    + "&subject=" + product.getString("product_name");
            payData += "&sign=" + md5(payData + RESPONSE_SECRET);
        } else {
            JSONObject wx = new JSONObject();
            wx.put("appid", "wx" + md5("wechat:" + p.get("gameid")).substring(0, 16));
            wx.put("partnerid", "1" + md5("mch:" + p.get("gameid")).replaceAll("[a-f]", "").substring(0, 9));
            wx.put("prepayid", "wx" + md5("prepay:" + cno));
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", md5(wx.getString("prepayid") + wx.getString("noncestr") + RESPONSE_SECRET).toUpperCase());
            payData = wx.toString();
        }
        JSONObject data = result("cno", cno);
        data.put("channel", channel);
        data.put("paydata", payData);
        return data;
    }

    private JSONObject orders(Map<String, String> p) throws Exception {
        JSONArray list = new JSONArray();
        int sum = 0;
        for (JSONObject order : orders) {
            if (order.optString("rid").equals(p.get("rid")) && order.optString("roleid").equals(p.get("roleid"))
                    && order.optString("serverid").equals(p.get("serverid"))) {
                list.put(order);
                sum += Integer.parseInt(order.getString("price"));
            }
        }
        JSONObject data = result("order", list.toString());
        data.put("sum", String.valueOf(sum));
        return data;
    }

    private JSONObject orderStatus(Map<String, String> p) throws Exception {
        Account account = byToken(p);
        JSONArray list = new JSONArray();
        for (JSONObject order : orders) {
            if (order.optString("rid").equals(account.rid)) {
                JSONObject status = new JSONObject();
                status.put("cno", order.getString("cno"));
                status.put("status", order.getString("status"));
                list.put(status);
            }
        }
        return result("order", list.toString());
    }

    // ---- helpers ----

    private Account newAccount() {
        Account account = new Account();
        account.rid = String.valueOf(nextRid++);
        accounts.put(account.rid, account);
        return account;
    }

    private Account findByPhone(String phone) {
        for (Account account : accounts.values()) {
            if (!account.phone.isEmpty() && account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private Account byToken(Map<String, String> p) throws Failure {
        String token = p.get("token");
        for (Account account : accounts.values()) {
            if (account.token.equals(token)) {
                return account;
            }
        }
        throw new Failure(108, "登录已失效,请重新登录");
    }

    private void checkCode(String phone, String code, String type) throws Failure {
        String key = phone + "|" + type;
        if (code == null || !code.equals(codes.get(key))) {
            throw new Failure(105, "验证码错误");
        }
        codes.remove(key);
    }

    private JSONObject loginData(Account account, boolean isNew) throws Exception {
        JSONObject data = result("token", account.token);
        data.put("rid", account.rid);
        data.put("phone", account.phone);
        data.put("openrope", openRope(account));
        data.put("isnew", isNew ? "1" : "0");
        data.put("haspwd", account.password.isEmpty() ? "0" : "1");
        data.put("isverify", account.verify);
        return data;
    }

    private static String openRope(Account account) {
        JSONObject rope = new JSONObject();
        for (Map.Entry<String, String> entry : account.openIds.entrySet()) {
            if (!"1".equals(entry.getKey())) {
                try {
                    rope.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return rope.length() == 0 ? "" : rope.toString();
    }

    private static JSONObject result(String key, String value) throws Exception {
        JSONObject data = new JSONObject();
        data.put(key, value);
        return data;
    }

    private static void putQuietly(JSONObject reply, int code, String msg) {
        try {
            reply.put("code", code);
            reply.put("msg", msg);
        } catch (Exception ignored) {
        }
    }

    private static String readBody(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Decodes the data field and checks its sign; every value arrives as a string. */
    private static Map<String, String> decodeData(String data) throws Exception {
        if (data == null) {
            throw new Failure(100, "missing data");
        }
        JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        Map<String, String> params = new TreeMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, json.getString(key));
        }
        if (!sign(json, REQUEST_SALT).equals(params.get("sign"))) {
            throw new Failure(101, "sign error");
        }
        return params;
    }

    /** MD5 hex of the non-empty values, keys sorted, sign left out, then the secret. */
    static String sign(JSONObject json, String secret) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = json.optString(key, "");
            if (!"sign".equals(key) && !value.isEmpty()) {
                sorted.put(key, value);
            }
        }
        StringBuilder raw = new StringBuilder();
        for (String value : sorted.values()) {
            raw.append(value);
        }
        return md5(raw.append(secret).toString());
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
