// Working replacement of the app's HTTP JSON server: answers <base>api?no=NN from its own data.json
// (class-path resource /server/data.json), serves uploaded avatars, generated static files and
// tiny mmalls/*.html pages, on 127.0.0.1 at a free port.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServer implements HttpHandler {

    private final HttpServer http;
    private final String base;
    private final JSONObject data;
    private final PrivateKey key;
    /** user_id -> current token */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** "static/x" and "uploads/x" -> file bytes */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private AppServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data = new JSONObject(new String(resource("data.json"), StandardCharsets.UTF_8).replace("{host}", base));
        String pem = new String(resource("private_key.pem"), StandardCharsets.US_ASCII)
                .replaceAll("-----[^-]+-----|\\s", "");
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        for (String name : new String[]{"ad", "banner1", "banner2", "avatar", "icon"}) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int[] px = new int[64 * 64];
            Arrays.fill(px, name.hashCode());
            img.setRGB(0, 0, 64, 64, px, 0, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            files.put("static/" + name + ".png", png.toByteArray());
        }
        files.put("static/scrm.apk", "SCRM update, version 2".getBytes(StandardCharsets.UTF_8));
        http.createContext("/", this);
        http.start();
    }

    public static AppServer start() throws IOException {
        try {
            return new AppServer();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUrl());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type;
        if (path.equals("/api")) {
            JSONObject r;
            try {
                r = api(ex);
            } catch (Exception e) {
                r = new JSONObject();
                fail(r, -3, "服务器错误");
            }
            body = r.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (path.startsWith("/mmalls/") && path.endsWith(".html")) {
            String page = esc(path.substring(8, path.length() - 5));
            String query = ex.getRequestURI().getQuery();
            body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body><h1>"
                    + page + "</h1><p>" + esc(query == null ? "" : query) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            body = files.get(path.substring(1));
            type = URLConnection.guessContentTypeFromName(path);
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject api(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] in = read(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] upload = null;
        String uploadName = "";
        if (ct != null && ct.startsWith("multipart/form-data")) {
            String s = new String(in, StandardCharsets.ISO_8859_1);
            String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : s.split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                String head = h < 0 ? "" : part.substring(0, h);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                String value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    upload = value.getBytes(StandardCharsets.ISO_8859_1);
                    uploadName = file.group(1);
                } else {
                    p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            form(new String(in, StandardCharsets.UTF_8), p);
        }

        String no = p.containsKey("no") ? p.get("no") : "";
        JSONObject r = new JSONObject().put("error", 0).put("msg", "成功").put("no", no);
        String uid = p.get("uid");
        JSONObject account = null;
        if (!no.equals("10") && !no.equals("80")) {
            String token = p.get("token");
            if (uid == null || token == null || !token.equals(tokens.get(uid))) {
                return fail(r, -9, "登录已过期");
            }
            account = account("user_id", uid);
        }
        JSONObject user = account == null ? null : account.getJSONObject("user");
        switch (no) {
            case "10":
                account = account("username", p.get("username"));
                if (account == null || !account.getString("password").equals(decrypt(p.get("password")))) {
                    return fail(r, -7, "用户名或密码错误");
                }
                user = account.getJSONObject("user");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(user.getString("user_id"), token);
                return r.put("data", new JSONObject(user.toString()).put("token", token));
            case "20":
                return r.put("data", data.getJSONObject("ad"));
            case "30":
                String storeId = String.valueOf(p.get("store_id"));
                JSONObject home = data.getJSONObject("stores").optJSONObject(storeId);
                JSONArray stores = user.getJSONArray("manage_stores");
                for (int i = 0; i < stores.length(); i++) {
                    if (home != null && String.valueOf(stores.getJSONObject(i).optInt("manage_store_id")).equals(storeId)) {
                        return r.put("data", home.put("usercenter_menus", data.getJSONArray("usercenter_menus")));
                    }
                }
                return fail(r, -4, "门店不存在");
            case "40":
                String last = p.containsKey("last_time") ? p.get("last_time") : "0";
                JSONArray all = data.getJSONArray("messages");
                JSONArray messages = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("time").compareTo(last) > 0) {
                        messages.put(all.getJSONObject(i));
                    }
                }
                return r.put("data", new JSONObject().put("messages", messages));
            case "50":
                String cpai = p.containsKey("cpai") ? p.get("cpai") : "";
                JSONArray owners = data.getJSONObject("car_owners").optJSONArray(cpai);
                return r.put("data", new JSONObject()
                        .put("add_url", data.getString("car_owner_add_url") + URLEncoder.encode(cpai, "UTF-8"))
                        .put("car_owners", owners == null ? new JSONArray() : owners));
            case "60":
                String newPassword = decrypt(p.get("new_password"));
                if (!account.getString("password").equals(decrypt(p.get("old_password")))) {
                    return fail(r, -10, "原密码错误");
                }
                if (newPassword == null || newPassword.isEmpty()) {
                    return fail(r, -4, "参数错误");
                }
                account.put("password", newPassword);
                tokens.remove(uid);
                return r.put("msg", "密码修改成功");
            case "70":
                if (upload == null || upload.length == 0) {
                    return fail(r, -4, "参数错误");
                }
                String ext = uploadName.replaceFirst(".*?(\\.[A-Za-z0-9]+)?$", "$1");
                String name = "uploads/" + uid + "-" + System.currentTimeMillis() + ext;
                files.put(name, upload);
                user.put("head_image", base + name);
                return r.put("data", new JSONObject().put("head_image", base + name));
            case "80":
                return r.put("data", data.getJSONObject("version"));
            case "90":
                String orderId = p.get("order_id");
                if (orderId == null || orderId.isEmpty()) {
                    return fail(r, -4, "参数错误");
                }
                JSONObject order = new JSONObject().put("order_id", orderId).put("user_id", uid)
                        .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                data.getJSONArray("pos_orders").put(order);
                return r.put("data", order);
            default:
                return fail(r, -4, "参数错误");
        }
    }

    private JSONObject account(String field, String value) throws Exception {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if ((field.equals("username") ? a : a.getJSONObject("user")).getString(field).equals(value)) {
                return a;
            }
        }
        return null;
    }

    private String decrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject fail(JSONObject r, int error, String msg) {
        try {
            return r.put("error", error).put("msg", msg);
        } catch (Exception e) {
            return r;
        }
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = AppServer.class.getResourceAsStream("/server/" + name);
        if (in == null) {
            throw new IOException("missing resource /server/" + name);
        }
        return read(in);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
