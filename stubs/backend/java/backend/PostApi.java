/*
 * Part of the backend stand-in (see Backend): course-circle posts and discussions (createDiscuss),
 * and ratings with comments (publishComment, updateComment), for the SDK's posting controls.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class PostApi {

    static void register(Backend b) {
        b.route("/usr/api/createDiscuss", req -> createDiscuss(b.store, req));
        b.route("/usr/api/publishComment", req -> publishComment(b.store, req));
        b.route("/usr/api/updateComment", req -> updateComment(b.store, req));
    }

    private static JsonObject body(Backend.Req req) {
        try {
            JsonElement e = JsonParser.parseString(req.text());
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * A post (type "10", with scopes) or a discussion (type "20", with pid); its images must be files the
     * user uploaded. Answers what CardBean reads: data.discuss[0].root (files.IMG), data.usr by user id.
     * Codes: 0, 2 no text and no image, 3 the body is no JSON, 4 an image that is not the user's upload,
     * 301 unknown token.
     */
    static JsonObject createDiscuss(Store store, Backend.Req req) {
        Store.User u = store.user(req.arg("token"));
        if (u == null) {
            return Backend.code(301);
        }
        JsonObject in = body(req);
        if (in == null) {
            return Backend.code(3);
        }
        JsonArray imgs = new JsonArray();
        JsonObject files = in.has("files") && in.get("files").isJsonObject() ? in.getAsJsonObject("files") : null;
        if (files != null && files.has("IMG") && files.get("IMG").isJsonArray()) {
            for (JsonElement e : files.getAsJsonArray("IMG")) {
                if (!isUploadOf(store, u, e.getAsString())) {
                    return Backend.code(4);
                }
                imgs.add(e.getAsString());
            }
        }
        String content = str(in, "content");
        if (content.trim().isEmpty() && imgs.size() == 0) {
            return Backend.code(2);
        }
        long now = System.currentTimeMillis();
        JsonObject root = new JsonObject();
        root.addProperty("_id", "d" + (store.discussions.size() + 1));
        root.addProperty("content", content);
        root.addProperty("createTime", now);
        root.addProperty("lastModifyTime", now);
        root.addProperty("ownerId", u.id);
        root.addProperty("ownerType", str(in, "ownerType"));
        root.addProperty("pid", str(in, "pid"));
        root.addProperty("type", str(in, "type"));
        root.addProperty("host", req.arg("host"));
        JsonObject outFiles = new JsonObject();
        outFiles.add("IMG", imgs);
        root.add("files", outFiles);
        root.add("acl", in.has("acl") ? in.get("acl") : new JsonObject());
        JsonObject count = new JsonObject();
        for (String c : new String[]{"focusCount", "likeCount", "readCount", "replyCount"}) {
            count.addProperty(c, 0);
        }
        root.add("count", count);
        JsonArray scopes = new JsonArray();
        if (in.has("scopes") && in.get("scopes").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("scopes")) {
                scopes.add(str(e.getAsJsonObject(), "ownerId"));
            }
        }
        JsonObject discuss = new JsonObject();
        discuss.add("root", root);
        discuss.add("replys", new JsonArray());
        discuss.add("scopes", scopes);
        discuss.add("tags", new JsonArray());
        store.discussions.add(discuss);

        JsonObject usr = new JsonObject();
        JsonObject me = new JsonObject();
        me.addProperty("id", u.id);
        me.addProperty("nickName", u.nickName);
        me.addProperty("avatar", u.avatar);
        usr.add(u.id, me);
        JsonArray list = new JsonArray();
        list.add(discuss);
        JsonObject data = new JsonObject();
        data.addProperty("serverTime", now);
        data.add("usr", usr);
        data.add("scope", new JsonObject());
        data.add("discuss", list);
        return Backend.ok(data);
    }

    /** Whether url is the address the upload endpoint gave for a file of this user. */
    private static boolean isUploadOf(Store store, Store.User u, String url) {
        int at = url.indexOf("/pub/api/file?id=");
        if (at < 0) {
            return false;
        }
        Store.Upload f = store.uploads.get(url.substring(at + "/pub/api/file?id=".length()));
        return f != null && u.id.equals(f.owner);
    }

    /**
     * A rating (scores.vote 1 praise, 2 general, 3 bad) with its text, one per user and target and type.
     * Answers data {id, contents:[{cid, text}]}. Codes: 0, 3 already rated (or the body is no JSON),
     * 4 no target or a vote outside 1..3, 301 unknown token.
     */
    static JsonObject publishComment(Store store, Backend.Req req) {
        Store.User u = store.user(req.arg("token"));
        if (u == null) {
            return Backend.code(301);
        }
        JsonObject in = body(req);
        if (in == null) {
            return Backend.code(3);
        }
        String target = str(in, "target");
        int vote = in.has("scores") && in.get("scores").isJsonObject() && in.getAsJsonObject("scores").has("vote")
                ? in.getAsJsonObject("scores").get("vote").getAsInt() : 0;
        if (target.isEmpty() || vote < 1 || vote > 3) {
            return Backend.code(4);
        }
        String type = str(in, "type");
        for (JsonObject c : store.comments.values()) {
            if (u.id.equals(str(c, "owner")) && target.equals(str(c, "target")) && type.equals(str(c, "type"))) {
                return Backend.code(3);
            }
        }
        String id = "a" + (store.comments.size() + 1);
        JsonArray contents = new JsonArray();
        int n = 0;
        if (in.has("contents") && in.get("contents").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("contents")) {
                JsonObject content = new JsonObject();
                content.addProperty("cid", id + "c" + (++n));
                content.addProperty("text", str(e.getAsJsonObject(), "text"));
                contents.add(content);
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", id);
        comment.addProperty("owner", u.id);
        comment.addProperty("target", target);
        comment.addProperty("type", type);
        comment.addProperty("vote", vote);
        comment.add("contents", contents);
        comment.addProperty("time", System.currentTimeMillis());
        store.comments.put(id, comment);

        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.add("contents", contents);
        data.addProperty("vote", vote);
        return Backend.ok(data);
    }

    /**
     * Changes the text of contents of the user's rating by cid. Codes: 0, 3 the body is no JSON, 4 no such
     * rating of this user or no such cid, 301 unknown token.
     */
    static JsonObject updateComment(Store store, Backend.Req req) {
        Store.User u = store.user(req.arg("token"));
        if (u == null) {
            return Backend.code(301);
        }
        JsonObject in = body(req);
        if (in == null) {
            return Backend.code(3);
        }
        JsonObject comment = store.comments.get(str(in, "id"));
        if (comment == null || !u.id.equals(str(comment, "owner")) || !in.has("contents") || !in.get("contents").isJsonArray()) {
            return Backend.code(4);
        }
        JsonArray contents = comment.getAsJsonArray("contents");
        for (JsonElement e : in.getAsJsonArray("contents")) {
            JsonObject change = e.getAsJsonObject();
            JsonObject found = null;
            for (JsonElement have : contents) {
                if (str(have.getAsJsonObject(), "cid").equals(str(change, "cid"))) {
                    found = have.getAsJsonObject();
                }
            }
            if (found == null) {
                return Backend.code(4);
            }
            found.addProperty("text", str(change, "text"));
        }
        comment.addProperty("time", System.currentTimeMillis());
        JsonObject data = new JsonObject();
        data.addProperty("id", str(comment, "id"));
        data.add("contents", contents);
        return Backend.ok(data);
    }
}
