// Stand-in for the Sina Weibo SDK's net.AsyncWeiboRunner together with the Weibo APIs it reaches: the
// answer is computed in-process from this stand-in's own memory (the users signed in through
// Weibo/TencentWeibo.authorize, the tokens issued to them, the posts received) and handed to the
// listener on a background thread. Sina: 2/users/show.json, 2/statuses/update.json, 2/statuses/upload.json
// (errors go to onError with the error JSON). Tencent (open.t.qq.com): api/user/info, api/t/add,
// api/t/add_pic (errors answer ret/errcode/msg through onComplete).
package com.weibo.sdk.android.net;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import com.weibo.android.WeiboException;
import com.weibo.android.WeiboParameters;

public class AsyncWeiboRunner {
    /** Seconds a token issued by authorize() stays valid. */
    public static final long EXPIRES_IN = 86400;
    /** Every post received, oldest first: plat ("sina"/"tencent"), uid, name, id, text, pic (or null). */
    public static final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();
    private static final Map<String, String[]> tokens = new ConcurrentHashMap<>(); // token -> plat, uid, name, expiry
    private static final Map<String, String> users = new ConcurrentHashMap<>(); // plat:uid -> name
    private static final AtomicLong ids = new AtomicLong(1000);

    /** Issues a token for a user who signed in (used by Weibo/TencentWeibo.authorize). */
    public static String grant(String plat, String uid, String name) {
        String token = UUID.randomUUID().toString().replace("-", "");
        users.put(plat + ":" + uid, name);
        tokens.put(token, new String[] {plat, uid, name, String.valueOf(System.currentTimeMillis() + EXPIRES_IN * 1000)});
        return token;
    }

    public static void request(final String url, final WeiboParameters params, final String httpMethod,
            final RequestListener listener) {
        new Thread(() -> {
            String answer;
            try {
                // Only the path picks the answer: the scheme and host are stripped and httpMethod
                // is ignored. The real runner instead sends the request over HTTP to that URL with
                // that method.
                answer = answer(url.replaceFirst("^https?://[^/]+", ""), params);
            } catch (WeiboException e) {
                listener.onError(e);
                return;
            } catch (IOException e) {
                listener.onIOException(e);
                return;
            } catch (JSONException e) {
                listener.onError(new WeiboException(e.getMessage()));
                return;
            }
            listener.onComplete(answer);
        }).start();
    }

    private static String answer(String path, WeiboParameters p) throws WeiboException, IOException, JSONException {
        String plat = path.startsWith("/2/") ? "sina" : path.startsWith("/api/") ? "tencent" : null;
        if (plat == null) throw new IOException("no such host or path: " + path);
        String[] t = tokens.get(String.valueOf(p.getValue("access_token")));
        if (t != null && !plat.equals(t[0])) t = null;
        boolean expired = t != null && System.currentTimeMillis() >= Long.parseLong(t[3]);
        if (plat.equals("sina")) {
            if (t == null || expired) throw sinaError(t == null ? 21332 : 21327, t == null ? "invalid_access_token" : "expired_token", path);
            if (path.equals("/2/users/show.json")) {
                String uid = p.getValue("uid"), name = users.get("sina:" + uid);
                if (name == null) throw sinaError(20003, "User does not exists", path);
                return sinaUser(uid, name).toString();
            }
            if (path.equals("/2/statuses/update.json") || path.equals("/2/statuses/upload.json")) {
                String text = p.getValue("status");
                if (text == null || text.isEmpty()) throw sinaError(10016, "miss required parameter (status)", path);
                String id = post(t, text, path.endsWith("upload.json") ? p.getValue("pic") : null);
                return new JSONObject().put("id", Long.parseLong(id)).put("idstr", id).put("text", text)
                        .put("user", sinaUser(t[1], t[2])).toString();
            }
            throw sinaError(10014, "request api not found", path);
        }
        if (t == null || expired) return tencent(3, t == null ? 1 : 2, t == null ? "invalid access_token" : "access_token expired", null);
        if (path.equals("/api/user/info")) {
            return tencent(0, 0, "ok", new JSONObject().put("openid", t[1]).put("name", t[1]).put("nick", t[2])
                    .put("head", "http://open.t.qq.com/head/" + t[1]));
        }
        if (path.equals("/api/t/add") || path.equals("/api/t/add_pic")) {
            String text = p.getValue("content");
            if (text == null || text.isEmpty()) return tencent(1, 4, "content is empty", null);
            String id = post(t, text, path.endsWith("add_pic") ? p.getValue("pic") : null);
            return tencent(0, 0, "ok", new JSONObject().put("id", id).put("time", System.currentTimeMillis() / 1000));
        }
        return tencent(1, 404, "api not found", null);
    }

    private static String post(String[] t, String text, String pic) throws IOException {
        if (pic != null && !new File(pic).isFile()) throw new FileNotFoundException(pic);
        Map<String, String> post = new LinkedHashMap<>();
        post.put("plat", t[0]);
        post.put("uid", t[1]);
        post.put("name", t[2]);
        post.put("id", String.valueOf(ids.incrementAndGet()));
        post.put("text", text);
        post.put("pic", pic);
        posts.add(post);
        return post.get("id");
    }

    private static JSONObject sinaUser(String uid, String name) throws JSONException {
        return new JSONObject().put("idstr", uid).put("screen_name", name).put("name", name)
                .put("avatar_large", "http://api.weibo.com/avatar/" + uid + "/large");
    }

    private static WeiboException sinaError(int code, String error, String path) {
        try {
            return new WeiboException(new JSONObject().put("error", error).put("error_code", code).put("request", path).toString());
        } catch (JSONException e) {
            return new WeiboException(error);
        }
    }

    private static String tencent(int ret, int errcode, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("ret", ret).put("errcode", errcode).put("msg", msg)
                .put("data", data == null ? JSONObject.NULL : data).toString();
    }
}
