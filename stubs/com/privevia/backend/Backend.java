package com.privevia.backend;

import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.privevia.assemble.security.crypto.Encryptor;
import com.privevia.user.api.ApiConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.common.base.context.AppContext;
import sdk.common.user.R;

/**
 * Stand-in for the app's backend server: one HTTP server on this machine at the api_base_url
 * setting's port, answering each path of routes() with {"code", "msg", "data"} JSON (code 0 is
 * success). Users, SMS codes, feedback, cash requests and a few small videos a category live in
 * memory. Parameters named *_encrypt, and device_info, are decrypted with the api_encrypt_key
 * setting. An SMS code is printed when issued and can be read with smsCode(phone).
 * <p>
 * Adding a path: one route(...) line in routes() and the method answering it, which reads the
 * request's parameters and returns the answer's data or throws error(code, message).
 */
public class Backend {
    public static final int ERR_PARAM = 400;
    public static final int ERR_SMS_CODE = 1001;
    public static final int ERR_LOGIN = 1002;
    public static final int ERR_NO_USER = 1003;
    public static final int ERR_PHONE_TAKEN = 1004;
    public static final int ERR_TOKEN = 1005;

    /** Answers one path: the data of a successful answer, or an ApiError. */
    public interface Route {
        Object answer(Map<String, String> params) throws ApiError;
    }

    public static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static Backend instance;

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Map<String, String>> received = new HashMap<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> cashRequests = new ArrayList<>();
    private final Map<String, byte[]> headImages = new HashMap<>();
    private final Map<String, List<JSONObject>> videos = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    /** The ad control and the feature switches handed to the app; a run or a test may change them. */
    public final JSONObject adControl = new JSONObject();
    public final JSONObject appConfig = new JSONObject(true);

    {
        adControl.put("config_value", "1");
        for (String feature : new String[]{"permission_request", "projector_tab", "close_ad", "media_entry"}) {
            appConfig.put(feature, true);
        }
    }

    private Backend() {
        routes();
        addVideos("girl", "街舞", "古风", "旅拍", "广告", "健身", "校园", "汉服", "弹唱");
        addVideos("couple", "日常", "旅行", "纪念日", "广告", "做饭", "整蛊", "约会");
        addVideos("music", "翻唱", "吉他", "钢琴", "广告", "说唱", "合唱", "民谣", "古筝");
        addVideos("funny", "萌宠", "段子", "配音", "广告", "模仿", "街采", "失误");
    }

    private void routes() {
        route("/user/sendSMS", this::sendSms);
        route("/user/loginBySmsV4", this::loginBySms);
        route("/user/loginByPhonePassV4", this::loginByPassword);
        route("/user/loginByWechatV2", this::loginByWechat);
        route("/user/loginByOneKeyV2", this::loginByOneKey);
        route("/user/modPasswordV4", this::modifyPassword);
        route("/user/modPhoneV2", this::modifyPhone);
        route("/user/modUserInfo", this::modifyUserInfo);
        route("/user/uploadHeadimg", this::uploadHeadImage);
        route("/user/headimg", p -> headImages.get(require(p, "user_id")));
        route("/user/feedback", this::addFeedback);
        route("/user/featchUserUnreadFeedback", p -> (int) userFeedback(p).stream()
                .filter(f -> f.get("reply") != null && !f.getBooleanValue("read")).count());
        route("/user/updateFeedbackStatus", this::markFeedbackRead);
        route("/user/featchUserAllFeedback", this::userFeedback);
        route("/user/fetchUserShare", this::userShare);
        route("/user/cashRequest", this::requestCash);
        route("/user/delAccount", this::deleteAccount);
        route("/ad/control", p -> answerForApp(p, adControl));
        route("/app/config", p -> answerForApp(p, appConfig));
        route("/video/list", this::videoList);
    }

    private void route(String path, Route answer) {
        routes.put(path, answer);
    }

    /**
     * Starts the server, empty, unless it runs; returns the running one. A port already taken
     * (another copy on this machine) is reported and left to that copy.
     */
    public static synchronized Backend start() {
        if (instance == null) {
            instance = new Backend();
            try {
                URI base = URI.create(ApiConfig.BASE_URL);
                instance.server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
                instance.server.createContext("/", instance::handle);
                instance.server.start();
                System.out.println("backend: listening at " + ApiConfig.BASE_URL);
            } catch (BindException e) {
                System.out.println("backend: " + ApiConfig.BASE_URL + " is taken, another backend answers there");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** Stops the server and forgets what it kept; the port is free again. */
    public static synchronized void stop() {
        if (instance != null && instance.server != null) {
            instance.server.stop(0);
        }
        instance = null;
    }

    /** The code last sent to the phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The parameters of the last request to the path, as they arrived. */
    public synchronized Map<String, String> received(String path) {
        return received.get(path);
    }

    /** Reverses Encryptor.encrypt with the api_encrypt_key setting. */
    public static String decrypt(String sealed) throws Exception {
        byte[] in = Base64.getDecoder().decode(sealed);
        String key = AppContext.getInstance().getContext().getString(R.string.api_encrypt_key);
        Cipher cipher = Cipher.getInstance(Encryptor.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(in, 0, Encryptor.IV_LENGTH));
        return new String(cipher.doFinal(in, Encryptor.IV_LENGTH, in.length - Encryptor.IV_LENGTH),
                StandardCharsets.UTF_8);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(path);
        JSONObject answer = new JSONObject(true);
        byte[] body;
        String type = "application/json; charset=UTF-8";
        try {
            if (route == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> raw = readParams(exchange);
            received.put(path, raw);
            Object data = route.answer(decrypted(raw));
            if (data instanceof byte[]) {
                body = (byte[]) data;
                type = "application/octet-stream";
            } else {
                answer.put("code", 0);
                answer.put("msg", "ok");
                answer.put("data", data);
                body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
            body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Form fields of the query, a URL-encoded body or a multipart body; a file's bytes are kept
     * as an ISO-8859-1 string.
     */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        String body = bytes.toString("ISO-8859-1");
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String query = exchange.getRequestURI().getRawQuery();
        String form = contentType.startsWith("multipart/") ? query : (query == null ? body : query + "&" + body);
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        if (contentType.startsWith("multipart/")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : body.split(boundary)) {
                int headEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(headEnd + 4, part.length() - 2);
                boolean file = part.substring(0, headEnd).contains("filename=");
                params.put(name, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static Map<String, String> decrypted(Map<String, String> raw) throws ApiError {
        Map<String, String> params = new HashMap<>(raw);
        for (Map.Entry<String, String> param : raw.entrySet()) {
            String name = param.getKey();
            if (name.endsWith("_encrypt") || name.equals("device_info")) {
                try {
                    params.put(name.replace("_encrypt", ""), decrypt(param.getValue()));
                } catch (Exception e) {
                    throw error(ERR_PARAM, "参数解密失败：" + name);
                }
            }
        }
        return params;
    }

    static ApiError error(int code, String message) {
        return new ApiError(code, message);
    }

    static String require(Map<String, String> params, String name) throws ApiError {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw error(ERR_PARAM, "缺少参数：" + name);
        }
        return value;
    }

    private static Object answerForApp(Map<String, String> p, JSONObject config) throws ApiError {
        require(p, "app_package");
        return config;
    }

    private JSONObject findUser(String field, String value) {
        for (JSONObject user : users) {
            if (value.equals(user.getString(field))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject user(Map<String, String> params) throws ApiError {
        JSONObject user = findUser("id", require(params, "user_id"));
        if (user == null) {
            throw error(ERR_NO_USER, "用户不存在");
        }
        return user;
    }

    /** The user with this value in the field, made on first sign-in. */
    private JSONObject signIn(String field, String value) {
        JSONObject user = findUser(field, value);
        if (user == null) {
            user = new JSONObject(true);
            user.put("id", users.isEmpty() ? 1 : users.get(users.size() - 1).getIntValue("id") + 1);
            user.put(field, value);
            users.add(user);
        }
        return user;
    }

    private Object sendSms(Map<String, String> p) throws ApiError {
        String phone = require(p, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw error(ERR_PARAM, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("backend: SMS code for " + phone + " is " + code);
        return null;
    }

    /** A code is good once. */
    private void useSmsCode(String phone, String code) throws ApiError {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw error(ERR_SMS_CODE, "验证码错误");
        }
        smsCodes.remove(phone);
    }

    private Object loginBySms(Map<String, String> p) throws ApiError {
        String phone = require(p, "phone");
        useSmsCode(phone, p.get("sms_code"));
        return signIn("phone", phone);
    }

    private Object loginByPassword(Map<String, String> p) throws ApiError {
        JSONObject user = findUser("phone", require(p, "phone"));
        if (user == null || !require(p, "password").equals(user.getString("password"))) {
            throw error(ERR_LOGIN, "手机号或密码错误");
        }
        return user;
    }

    private Object loginByWechat(Map<String, String> p) throws ApiError {
        JSONObject user = signIn("wxunionid", require(p, "wxunionid"));
        user.put("nickname", p.get("nickname"));
        user.put("headimg", p.get("headimg"));
        return user;
    }

    private Object loginByOneKey(Map<String, String> p) throws ApiError {
        String phone = PhoneNumberAuthHelper.verifyToken(require(p, "phone_token"));
        if (phone == null) {
            throw error(ERR_TOKEN, "一键登录校验失败，请换其他方式登录");
        }
        return signIn("phone", phone);
    }

    private Object modifyPassword(Map<String, String> p) throws ApiError {
        JSONObject user = user(p);
        String phone = require(p, "phone");
        if (!phone.equals(user.getString("phone"))) {
            throw error(ERR_PARAM, "手机号与账号不符");
        }
        String password = require(p, "password");
        useSmsCode(phone, p.get("sms_code"));
        user.put("password", password);
        return user;
    }

    private Object modifyPhone(Map<String, String> p) throws ApiError {
        JSONObject user = user(p);
        String phone = require(p, "phone");
        JSONObject owner = findUser("phone", phone);
        if (owner != null && owner != user) {
            throw error(ERR_PHONE_TAKEN, "该手机号已被其他账号使用");
        }
        useSmsCode(phone, p.get("sms_code"));
        user.put("phone", phone);
        return user;
    }

    private Object modifyUserInfo(Map<String, String> p) throws ApiError {
        JSONObject user = user(p);
        String type = require(p, "mod_type");
        if (!type.equals("nickname") && !type.equals("headimg")) {
            throw error(ERR_PARAM, "不支持修改：" + type);
        }
        user.put(type, p.get("mod_value"));
        return user;
    }

    private Object uploadHeadImage(Map<String, String> p) throws ApiError {
        JSONObject user = user(p);
        headImages.put(user.getString("id"), require(p, "head_img").getBytes(StandardCharsets.ISO_8859_1));
        user.put("headimg", ApiConfig.BASE_URL + "/user/headimg?user_id=" + user.getString("id"));
        return user;
    }

    private Object addFeedback(Map<String, String> p) throws ApiError {
        JSONObject item = new JSONObject(true);
        item.put("id", feedback.size() + 1);
        item.put("user_id", require(p, "user_id"));
        item.put("nickname", p.get("nickname"));
        item.put("feedback", require(p, "feedback"));
        item.put("read", false);
        feedback.add(item);
        return null;
    }

    private List<JSONObject> userFeedback(Map<String, String> p) throws ApiError {
        String userId = require(p, "user_id");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject item : feedback) {
            if (userId.equals(item.getString("user_id"))) {
                mine.add(item);
            }
        }
        return mine;
    }

    private Object markFeedbackRead(Map<String, String> p) throws ApiError {
        for (JSONObject item : userFeedback(p)) {
            item.put("read", item.get("reply") != null);
        }
        return null;
    }

    private Object userShare(Map<String, String> p) throws ApiError {
        JSONObject user = user(p);
        JSONObject share = new JSONObject(true);
        share.put("shareCode", "TV" + user.getString("id"));
        share.put("cashRequests", cashRequests.stream()
                .filter(r -> user.getString("id").equals(r.getString("user_id"))).count());
        return share;
    }

    private Object requestCash(Map<String, String> p) throws ApiError {
        JSONObject request = new JSONObject(true);
        request.put("user_id", user(p).getString("id"));
        request.put("name", require(p, "cash_alipay_name"));
        request.put("account", require(p, "cash_alipay_account"));
        cashRequests.add(request);
        return null;
    }

    private Object deleteAccount(Map<String, String> p) throws ApiError {
        JSONObject user = user(p);
        boolean proven = "wechat".equals(p.get("login_type"))
                ? user.getString("wxunionid") != null && user.getString("wxunionid").equals(p.get("wxunionid"))
                : user.getString("phone") != null && user.getString("phone").equals(p.get("phone"))
                && user.getString("password") != null && user.getString("password").equals(p.get("password"));
        if (!proven) {
            throw error(ERR_LOGIN, "账号验证失败");
        }
        users.remove(user);
        return null;
    }

    /** The category's videos, one a tag; the tag 广告 makes an ad item. */
    private void addVideos(String category, String... tags) {
        List<JSONObject> list = new ArrayList<>();
        for (String tag : tags) {
            JSONObject video = new JSONObject(true);
            String name = ApiConfig.BASE_URL + "/media/" + category + "-" + (list.size() + 1);
            video.put("view_video", name + ".mp4");
            video.put("img", name + ".jpg");
            video.put("tag", tag);
            video.put("is_ad", tag.equals("广告") ? 1 : 0);
            list.add(video);
        }
        videos.put(category, list);
    }

    /** One page (from 1) of at most size (default 10) videos of the category. */
    private Object videoList(Map<String, String> p) throws ApiError {
        List<JSONObject> list = videos.get(require(p, "category"));
        if (list == null) {
            throw error(ERR_PARAM, "没有这个分类：" + p.get("category"));
        }
        try {
            int page = Integer.parseInt(p.getOrDefault("page", "1"));
            int size = Integer.parseInt(p.getOrDefault("size", "10"));
            int from = (page - 1) * size;
            if (page < 1 || size < 1) {
                throw error(ERR_PARAM, "分页参数错误");
            }
            return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
        } catch (NumberFormatException e) {
            throw error(ERR_PARAM, "分页参数错误");
        }
    }
}
