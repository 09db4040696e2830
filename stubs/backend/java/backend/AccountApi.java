/*
 * Part of the backend stand-in (see Backend): SMS codes, binding a phone, logging in by phone and
 * code, uploads and feedback. The SMS gateway is not rebuilt: a code is "sent" by writing it to the
 * stand-in's log (stdout and Store.smsLog).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

class AccountApi {
    /** The key the app signs sendMessage with. */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** A second code for the same phone and purpose is refused for this long. */
    static final long RESEND_MS = 60_000;
    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        b.route("/tlogin/api/sendMessage", req -> sendMessage(b.store, req));
        b.route("/tlogin/api/bindPhone", req -> bindPhone(b.store, req));
        b.route("/sso/api/loginByCode", req -> loginByCode(b.store, req));
        b.route("/usr/api/uload", req -> upload(b.store, req));
        b.route("/pub/api/file", req -> {
            Store.Upload f = b.store.uploads.get(req.arg("id"));
            if (f == null) {
                req.status = 404;
                return Backend.code(404);
            }
            return req.reply(f.type, f.data);
        });
        b.route("/pub/api/addSuggestion", req -> addSuggestion(b.store, req));
    }

    /** Codes: 0 sent, 2 bad phone, 3 phone already bound (bind), 4 bad arguments, 7 sent a moment ago, 13 bad sign. */
    static JsonObject sendMessage(Store store, Backend.Req req) {
        String mobile = req.arg("mobile"), types = req.arg("types"), sign = req.arg("sign");
        if (mobile.isEmpty() || types.isEmpty() || sign.isEmpty()) {
            return Backend.code(4);
        }
        if (!sign.equalsIgnoreCase(md5("key=" + SIGN_KEY + "&mobile=" + mobile + "&types=" + types))) {
            return Backend.code(13);
        }
        if (!isPhone(mobile)) {
            return Backend.code(2);
        }
        if (!types.equals("bind") && !types.equals("login")) {
            return Backend.code(4);
        }
        if (types.equals("bind") && byPhone(store, mobile) != null) {
            return Backend.code(3);
        }
        String key = types + ":" + mobile;
        Long last = store.smsSent.get(key);
        long now = System.currentTimeMillis();
        if (last != null && now - last < RESEND_MS) {
            return Backend.code(7);
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        store.smsCodes.put(key, code);
        store.smsSent.put(key, now);
        String line = "SMS to " + mobile + " (" + types + "): " + code;
        store.smsLog.add(line);
        System.out.println("backend: " + line);
        return Backend.code(0);
    }

    /**
     * Codes: 0 bound, 1 bad arguments, 3 the user has a phone, 4 the phone is someone else's,
     * 5 wrong code, 6 unknown token, 8 bad phone, 9 no code was sent to that phone.
     */
    static JsonObject bindPhone(Store store, Backend.Req req) {
        String phone = req.arg("phone"), pcode = req.arg("pcode"), token = req.arg("token");
        if (phone.isEmpty() || pcode.isEmpty() || token.isEmpty()) {
            return Backend.code(1);
        }
        Store.User u = store.user(token);
        if (u == null) {
            return Backend.code(6);
        }
        if (!isPhone(phone)) {
            return Backend.code(8);
        }
        if (!u.phone.isEmpty()) {
            return Backend.code(3);
        }
        if (byPhone(store, phone) != null) {
            return Backend.code(4);
        }
        String sent = store.smsCodes.get("bind:" + phone);
        if (sent == null) {
            return Backend.code(9);
        }
        if (!sent.equals(pcode)) {
            return Backend.code(5);
        }
        store.smsCodes.remove("bind:" + phone);
        u.phone = phone;
        return Backend.code(0);
    }

    /**
     * Codes: 0 with the user owning the phone (made when there is none), 1 bad arguments, 2 bad
     * phone, 9 wrong code or none sent.
     */
    static JsonObject loginByCode(Store store, Backend.Req req) {
        String phone = req.arg("phone"), pcode = req.arg("pcode");
        if (phone.isEmpty() || pcode.isEmpty()) {
            return Backend.code(1);
        }
        if (!isPhone(phone)) {
            return Backend.code(2);
        }
        String sent = store.smsCodes.get("login:" + phone);
        if (sent == null || !sent.equals(pcode)) {
            return Backend.code(9);
        }
        store.smsCodes.remove("login:" + phone);
        Store.User u = byPhone(store, phone);
        if (u == null) {
            u = store.newUser();
            u.phone = phone;
        } else {
            store.newToken(u);
        }
        u.anonymous = false;
        return store.userJson(u);
    }

    /** The multipart part "file", kept; data is the URL it can be read at. Codes: 0, 1 no file, 301 unknown token. */
    static JsonObject upload(Store store, Backend.Req req) {
        Store.User u = store.user(req.arg("token"));
        if (u == null) {
            return Backend.code(301);
        }
        FileApi.Part part = FileApi.Part.parse(req.contentType, req.body, "file");
        if (part == null) {
            return Backend.code(1);
        }
        Store.Upload f = new Store.Upload();
        f.name = part.fileName.isEmpty() ? "file" : part.fileName;
        f.type = part.type.isEmpty() ? "application/octet-stream" : part.type;
        f.data = part.data;
        f.id = "f" + (store.uploads.size() + 1);
        f.owner = u.id;
        store.uploads.put(f.id, f);
        String url = "http://127.0.0.1:" + Backend.PORT + "/pub/api/file?id=" + f.id;
        int dot = f.name.lastIndexOf('.');
        JsonObject base = new JsonObject();
        base.addProperty("id", f.id);
        base.addProperty("path", url);
        base.addProperty("type", f.type);
        base.addProperty("name", f.name);
        base.addProperty("filename", f.name);
        base.addProperty("ext", dot < 0 ? "" : f.name.substring(dot + 1));
        base.addProperty("size", f.data.length);
        base.addProperty("pub", req.arg("pub"));
        base.addProperty("md5", md5(f.data));
        JsonObject file = new JsonObject();
        file.addProperty("id", f.id);
        file.addProperty("fid", f.id);
        file.addProperty("name", f.name);
        file.addProperty("owner", u.id);
        JsonObject o = Backend.code(0);
        o.addProperty("data", url);
        o.add("base", base);
        o.add("file", file);
        o.addProperty("added", 1);
        return o;
    }

    /**
     * The body {"data": {source, contact: {phone, qq, weixin}, context, images: [url]}}. Codes: 0 kept,
     * 1 no text or images not a list of strings, 3 the body is no JSON.
     */
    static JsonObject addSuggestion(Store store, Backend.Req req) {
        JsonObject body;
        try {
            body = JsonParser.parseString(req.text()).getAsJsonObject();
        } catch (RuntimeException e) {
            return Backend.code(3);
        }
        JsonElement data = body.get("data");
        if (data == null || !data.isJsonObject()) {
            return Backend.code(1);
        }
        JsonObject s = data.getAsJsonObject();
        JsonElement context = s.get("context");
        if (context == null || !context.isJsonPrimitive() || context.getAsString().isEmpty()) {
            return Backend.code(1);
        }
        JsonElement images = s.get("images");
        if (images != null) {
            if (!images.isJsonArray()) {
                return Backend.code(1);
            }
            for (JsonElement e : (JsonArray) images) {
                if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
                    return Backend.code(1);
                }
            }
        }
        store.suggestions.add(s);
        return Backend.code(0);
    }

    static Store.User byPhone(Store store, String phone) {
        for (Store.User u : store.users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
