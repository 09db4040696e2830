/*
 * Part of the backend stand-in (see Backend): one experiment or package in full, and joining one
 * that costs nothing.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ExamApi {

    static void register(Backend b) {
        b.route("/pub/api/loadExam", req -> loadExam(b.store, req));
        b.route("/usr/api/joinExam", req -> joinExam(b.store, req));
    }

    /**
     * The item eid (exam), the items of a package by id (examInfo), and whether the token's user
     * owns it, directly or through a package that holds it (purchased, only when owned).
     */
    static JsonObject loadExam(Store store, Backend.Req req) {
        JsonObject item = store.item(req.arg("eid"));
        if (item == null) {
            return Backend.code(2);
        }
        JsonObject data = new JsonObject();
        data.add("exam", detail(item));
        if (item.has("examIds")) {
            JsonObject info = new JsonObject();
            for (JsonElement id : item.getAsJsonArray("examIds")) {
                JsonObject part = store.item(id.getAsString());
                if (part != null) {
                    info.add(id.getAsString(), detail(part));
                }
            }
            data.add("examInfo", info);
        }
        Store.User user = store.user(req.arg("token"));
        if (user != null && store.owns(user, item.get("_id").getAsString())) {
            JsonObject p = new JsonObject();
            p.addProperty("eid", item.get("_id").getAsString());
            p.addProperty("status", "NORMAL");
            data.add("purchased", p);
        }
        return Backend.ok(data);
    }

    /**
     * Makes the item the user's when its price after the favour is nothing: 301 for an unknown
     * token, 2 for an unknown item or one that costs something.
     */
    static JsonObject joinExam(Store store, Backend.Req req) {
        Store.User user = store.user(req.arg("token"));
        if (user == null) {
            return Backend.code(301);
        }
        JsonObject item = store.item(req.arg("eid"));
        if (item == null || Store.realPrice(item) > 0) {
            return Backend.code(2);
        }
        String id = item.get("_id").getAsString();
        if (!user.owned.containsKey(id)) {
            user.owned.put(id, System.currentTimeMillis());
        }
        JsonObject data = new JsonObject();
        data.add("type", item.get("type"));
        if (item.has("examIds")) {
            data.add("examIds", item.get("examIds"));
        }
        return Backend.ok(data);
    }

    /** The fields ExamDetailBean reads. */
    static JsonObject detail(JsonObject item) {
        JsonObject e = new JsonObject();
        for (String f : new String[]{"_id", "type", "title", "abbrTitle", "desc", "image", "size", "examCount",
                "price", "favor", "version", "screenshots"}) {
            if (item.has(f)) {
                e.add(f, item.get(f));
            }
        }
        return e;
    }
}
