/*
 * Stand-in for the game platform's server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that answers the SDK's JSON calls from the data file stubs/platform-data.json. It pages
 * coupon lists, picks and counts the vouchers usable for an amount, lists channels and records role
 * reports for real. Sign-in is a plain stand-in (the password, or the auth code it handed out).
 * Billing is a plain stand-in that answers unpaid; only a test's own setBillingPaid(true) makes it
 * answer paid.
 */
package com.fendevio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformServer {
    /** Coupons served a page at a time. */
    public static final int PAGE_SIZE = 3;
    /** Role reports and orders in the order they came, for a test to read. */
    public static final List<JSONObject> roles = new ArrayList<>();
    public static final List<JSONObject> orders = new ArrayList<>();

    private static HttpServer server;
    private static JSONObject data;
    private static final Map<String, String> authCodes = new HashMap<>();
    private static boolean billingPaid;

    /** Starts the server on a free port with a fresh copy of the data file and gives its address. */
    public static synchronized String start() throws IOException, JSONException {
        stop();
        data = new JSONObject(new String(Files.readAllBytes(new File("stubs/platform-data.json").toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", PlatformServer::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        roles.clear();
        orders.clear();
        authCodes.clear();
        billingPaid = false;
    }

    public static synchronized void setBillingPaid(boolean paid) {
        billingPaid = paid;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String text = body.toString("UTF-8");
            JSONObject request = new JSONObject(text.isEmpty() ? "{}" : text);
            synchronized (PlatformServer.class) {
                answer = answer(exchange.getRequestURI().getPath().substring(1), request);
            }
        } catch (JSONException e) {
            answer = refuse(e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject answer(String path, JSONObject request) throws JSONException {
        JSONObject accounts = data.getJSONObject("accounts");
        switch (path) {
            case "login": {
                String username = request.optString("username");
                if (request.optString("password").isEmpty()) {
                    username = authCodes.get(request.optString("authcode"));
                    if (username == null) return refuse("登录已失效，请重新登录");
                } else if (!accounts.has(username)) {
                    return refuse("用户不存在");
                } else if (!accounts.getJSONObject(username).getString("password").equals(request.optString("password"))) {
                    return refuse("密码错误");
                }
                JSONObject account = accounts.getJSONObject(username);
                String authcode = UUID.randomUUID().toString();
                authCodes.put(authcode, username);
                return ok().put("username", username).put("sign", UUID.randomUUID().toString())
                        .put("logintime", System.currentTimeMillis() / 1000).put("authcode", authcode)
                        .put("ttb", account.getDouble("ttb")).put("djq", account.getDouble("djq"));
            }
            case "role":
                roles.add(request);
                return ok();
            case "channels":
                return ok().put("lists", data.getJSONArray("channels"));
            case "deductions": {
                JSONArray usable = new JSONArray();
                JSONObject account = accounts.optJSONObject(request.optString("z"));
                JSONArray coupons = account == null ? new JSONArray() : account.getJSONArray("coupons");
                double money = request.optDouble("mm", 0);
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject coupon = coupons.getJSONObject(i);
                    if (!coupon.optBoolean("redeemed") && coupon.getDouble("pay_money") <= money) {
                        usable.put(new JSONObject().put("id", coupon.getString("id")).put("type", coupon.getString("couponlogtype"))
                                .put("amount", coupon.getString("amount")).put("coupon_money", coupon.getString("coupon_money")));
                    }
                }
                return ok().put("lists", usable);
            }
            case "djq": {
                JSONObject account = accounts.optJSONObject(request.optString("z"));
                if (account == null) return refuse("请先登录");
                JSONArray coupons = account.getJSONArray("coupons");
                List<JSONObject> picked = new ArrayList<>();
                for (int i = 0; i < coupons.length(); i++) {
                    if (!request.optBoolean("redeemed") || coupons.getJSONObject(i).optBoolean("redeemed")) {
                        picked.add(coupons.getJSONObject(i));
                    }
                }
                int page = Math.max(1, request.optInt("page", 1));
                int totalPage = Math.max(1, (picked.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                JSONArray lists = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, picked.size()); i++) {
                    lists.put(picked.get(i));
                }
                return ok().put("lists", lists).put("now_page", page).put("total_page", totalPage);
            }
            case "pay":
                orders.add(request);
                return billingPaid ? ok().put("msg", "支付成功") : refuse("订单未支付");
            default:
                return refuse("unknown call " + path);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 1);
    }

    private static JSONObject refuse(String msg) {
        try {
            return new JSONObject().put("code", 0).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
