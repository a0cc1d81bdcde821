/*
 * Wraps each platform call as a blocking POST of a JSON body to UConstants.URL plus a path, and
 * turns the JSON answer into results. Every call goes through post, which never throws. Network
 * failures, HTTP error statuses and unparsable answers all come back as a code-0 object, so the
 * list methods yield empty lists and getDjq yields null. Calls tied to an account start from
 * account(), which reads the signed-in username from WancmsSDKAppService.userinfo. Sign in before
 * calling them, or they send an empty name.
 */
package com.fendevio.sdk.util;

import android.content.Context;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.ChannelMessage;
import com.fendevio.sdk.domain.DeductionInfo;
import com.fendevio.sdk.domain.DjqEdResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking JSON-over-HTTP calls to the platform at {@link UConstants#URL}. Callers run them off
 * the main thread. Every answer carries "code": 1 for success, otherwise 0 with a "msg".
 */
public class GetDataImpl {
    /**
     * One shared instance; the Context passed to getInstance is not kept.
     */
    private static GetDataImpl instance;

    public static GetDataImpl getInstance(Context context) {
        if (instance == null) {
            instance = new GetDataImpl();
        }
        return instance;
    }

    /**
     * Opens a fresh connection per call with 10-second connect and read timeouts, writes the body
     * as UTF-8 and reads the whole answer into memory before parsing it. The body has to be
     * written before getInputStream, because that call is what sends the request.
     */
    private JSONObject post(String path, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(UConstants.URL + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            // Reads until end of stream, when read returns -1.
            for (int n; (n = in.read(bytes)) > 0; ) {
                buffer.write(bytes, 0, n);
            }
            in.close();
            return new JSONObject(buffer.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            JSONObject error = new JSONObject();
            try {
                error.put("code", 0).put("msg", "网络连接失败");
            } catch (JSONException ignored) {
            }
            return error;
        }
    }

    /**
     * Base body for account-bound calls: key z holds the signed-in username, or an empty string
     * when nobody is signed in.
     */
    private JSONObject account() throws JSONException {
        return new JSONObject().put("z", WancmsSDKAppService.userinfo == null ? "" : WancmsSDKAppService.userinfo.username);
    }

    /** Signs in with a password, or with the auth code of an earlier sign-in when password is null. */
    public JSONObject login(String username, String password, String authcode) {
        try {
            // JSONObject.put with a null value removes the key, so a null password or authcode is
            // left out of the body rather than sent as null.
            return post("login", new JSONObject().put("username", username).put("password", password).put("authcode", authcode));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject setRole(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        try {
            return post("role", account().put("e", WancmsSDKAppService.gameid).put("roleid", roleId).put("rolename", roleName)
                    .put("rolelevel", roleLevel).put("serverid", serverId).put("servername", serverName));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<ChannelMessage> getChannelMsg(String appid) {
        List<ChannelMessage> channels = new ArrayList<>();
        try {
            // optJSONArray gives null when lists is missing or not an array, and the loop
            // condition then yields an empty result.
            JSONArray lists = post("channels", new JSONObject().put("b", appid)).optJSONArray("lists");
            for (int i = 0; lists != null && i < lists.length(); i++) {
                JSONObject item = lists.getJSONObject(i);
                // An item lacking channelId or channelDes throws and ends the loop; channels
                // parsed before it are still returned.
                channels.add(new ChannelMessage(item.getInt("channelId"), item.getString("channelDes")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channels;
    }

    /** How many of the account's vouchers are usable for the amount "mm" of the request. */
    public String getCouponsNum(String json) {
        try {
            // The caller's json is sent as it is, and invalid json throws before any request and
            // gives "0". Otherwise the count is the length of the returned list, e.g. 4 vouchers
            // gives "4".
            JSONArray lists = post("deductions", new JSONObject(json)).optJSONArray("lists");
            return lists == null ? "0" : lists.length() + "";
        } catch (JSONException e) {
            return "0";
        }
    }

    /** The signed-in account's vouchers usable for a payment of money yuan. */
    public List<DeductionInfo> getDeductions(double money) {
        List<DeductionInfo> deductions = new ArrayList<>();
        try {
            JSONArray lists = post("deductions", account().put("mm", money)).optJSONArray("lists");
            for (int i = 0; lists != null && i < lists.length(); i++) {
                JSONObject item = lists.getJSONObject(i);
                // Every field is read as a string; a row missing one ends the loop, and rows
                // already added are kept.
                deductions.add(new DeductionInfo(item.getString("id"), item.getString("type"),
                        item.getString("amount"), item.getString("coupon_money")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deductions;
    }

    /** Sends an order to the platform's billing; "code" 1 means it was paid. */
    public JSONObject pay(JSONObject order) {
        try {
            // Adds the username to the caller's own order object, which put changes in place,
            // before sending it.
            return post("pay", order.put("z", account().getString("z")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public DjqEdResult getAllDjq(String page) {
        return getDjq(page, false);
    }

    public DjqEdResult getEdDjq(String page) {
        return getDjq(page, true);
    }

    /**
     * redeemed picks the redeemed list (true) or all vouchers (false); page is sent as the
     * caller's string.
     */
    private DjqEdResult getDjq(String page, boolean redeemed) {
        try {
            JSONObject result = post("djq", account().put("page", page).put("redeemed", redeemed));
            // Only a code-1 answer is wrapped; any other answer, including the network error
            // object from post, gives null.
            return result.optInt("code") == 1 ? new DjqEdResult(result) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
