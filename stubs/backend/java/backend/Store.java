/*
 * Part of the backend stand-in (see Backend): its state, seeded from seed.json and changed by the
 * requests.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    public final JsonObject seed;
    /** Experiments and packages by id, in seed order. */
    public final Map<String, JsonObject> items = new LinkedHashMap<>();
    public final Map<String, User> users = new HashMap<>();
    public final Map<String, User> byToken = new HashMap<>();
    private int nextUser = 1;
    /** SMS codes sent, by types + ":" + phone, and when each was sent (AccountApi). */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, Long> smsSent = new HashMap<>();
    /** The SMS gateway's log: one line per code "sent" (AccountApi). */
    public final List<String> smsLog = java.util.Collections.synchronizedList(new ArrayList<>());
    /** Uploaded files by id, and the suggestions received (AccountApi). */
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final List<JsonObject> suggestions = new ArrayList<>();

    /** One uploaded file. */
    public static class Upload {
        public String id, owner, name, type;
        public byte[] data;
    }
    /** Course-circle posts and discussions, oldest first, as createDiscuss answers them (PostApi). */
    public final List<JsonObject> discussions = new ArrayList<>();
    /** Ratings with comments by id (PostApi). */
    public final Map<String, JsonObject> comments = new LinkedHashMap<>();
    /** The coupons each user added, by user id, then by coupon code (CouponPayApi). */
    public final Map<String, Map<String, JsonObject>> userCoupons = new HashMap<>();
    /** Orders waiting for payment, by order number (CouponPayApi). */
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();

    public static class User {
        public String id, account, pwd, token, nickName, phone = "", avatar;
        public int gender = 2;
        public boolean anonymous = true;
        /** Owned experiments and packages: id to the time they were joined or bought. */
        public final Map<String, Long> owned = new LinkedHashMap<>();
    }

    /** Files by fid, from seed "files" and uploads; their bodies; reports; learn data; video keys (FileApi). */
    public final Map<String, JsonObject> files = new LinkedHashMap<>();
    public final Map<String, byte[]> fileData = new HashMap<>();
    public final List<JsonObject> reports = new ArrayList<>();
    public final List<JsonObject> learnData = new ArrayList<>();
    public final Map<String, JsonObject> videoKeys = new HashMap<>();

    private Store(JsonObject seed) {
        this.seed = seed;
        if (seed.has("files")) {
            for (JsonElement e : seed.getAsJsonArray("files")) {
                files.put(e.getAsJsonObject().get("fid").getAsString(), e.getAsJsonObject().deepCopy());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            items.put(item.get("_id").getAsString(), item);
        }
    }

    static Store load() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            String text = new String(readAll(in), StandardCharsets.UTF_8)
                    .replace("{base}", "http://127.0.0.1:" + Backend.PORT);
            return new Store(JsonParser.parseString(text).getAsJsonObject());
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public User newUser() {
        User u = new User();
        int n = nextUser++;
        u.id = "u" + n;
        u.account = "auto" + n;
        u.pwd = UUID.randomUUID().toString().substring(0, 8);
        u.nickName = "游客" + n;
        u.avatar = "http://127.0.0.1:" + Backend.PORT + "/img/avatar.png";
        users.put(u.id, u);
        newToken(u);
        return u;
    }

    /** Gives the user a new token; the old one no longer works. */
    public String newToken(User u) {
        if (u.token != null) {
            byToken.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(u.token, u);
        return u.token;
    }

    public User user(String token) {
        return token == null ? null : byToken.get(token);
    }

    public User byAccount(String account) {
        for (User u : users.values()) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    /** The body the sign-on calls answer with: what UserBean reads. */
    public JsonObject userJson(User u) {
        JsonObject basic = new JsonObject();
        basic.addProperty("avatar", u.avatar);
        basic.addProperty("phone", u.phone);
        basic.addProperty("nickName", u.nickName);
        basic.addProperty("gender", u.gender);
        basic.addProperty("email", "");
        basic.addProperty("desc", "");
        JsonObject extra = new JsonObject();
        extra.addProperty("birthday", "");
        extra.addProperty("age", 0);
        JsonObject privated = new JsonObject();
        privated.addProperty("phone", u.phone);
        JsonObject attrs = new JsonObject();
        attrs.add("basic", basic);
        attrs.add("extra", extra);
        attrs.add("privated", privated);
        JsonObject usr = new JsonObject();
        JsonArray names = new JsonArray();
        names.add(u.account);
        usr.add("usr", names);
        usr.addProperty("id", u.id);
        usr.addProperty("status", "NORMAL");
        usr.addProperty("account", u.account);
        usr.addProperty("pwd", u.pwd);
        usr.addProperty("avatar", u.avatar);
        usr.addProperty("time", System.currentTimeMillis());
        usr.addProperty("last", System.currentTimeMillis());
        usr.add("attrs", attrs);
        JsonObject data = new JsonObject();
        data.add("usr", usr);
        data.addProperty("token", u.token);
        return Backend.ok(data);
    }

    /** The user's coupons by code, in the order added. */
    public Map<String, JsonObject> coupons(User u) {
        return userCoupons.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    public JsonObject item(String id) {
        return items.get(id);
    }

    /** Price after the favour. */
    public static double realPrice(JsonObject item) {
        return item.get("price").getAsDouble() - item.get("favor").getAsDouble();
    }

    /** The user's experiments and packages, newest first, whose title holds key. */
    public List<JsonObject> ownedItems(User u, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : u.owned.keySet()) {
            JsonObject item = items.get(id);
            if (item != null && (key == null || key.isEmpty() || item.get("title").getAsString().contains(key))) {
                list.add(0, item);
            }
        }
        return list;
    }

    /** Whether the user owns the item, or a package that holds it. */
    public boolean owns(User user, String id) {
        for (String owned : user.owned.keySet()) {
            JsonObject item = items.get(owned);
            if (owned.equals(id) || item != null && item.has("examIds")
                    && item.getAsJsonArray("examIds").contains(new JsonPrimitive(id))) {
                return true;
            }
        }
        return false;
    }
}
