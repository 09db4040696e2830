/*
 * Part of the backend stand-in (see Backend): sign-on, the home page and the user's experiments.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.List;

class Api {

    static void register(Backend b) {
        b.route("/sso/api/createAuto", req -> {
            Store.User u = b.store.newUser();
            return b.store.userJson(u);
        });
        b.route("/sso/api/login", req -> {
            Store.User u = b.store.byAccount(req.arg("usr"));
            if (u == null || !u.pwd.equals(req.arg("pwd"))) {
                return Backend.code(3);
            }
            b.store.newToken(u);
            return b.store.userJson(u);
        });
        b.route("/pub/api/getHome", req -> getHome(b.store));
        b.route("/usr/api/listMyExam", req -> {
            Store.User u = b.store.user(req.arg("token"));
            if (u == null) {
                return Backend.code(301);
            }
            List<JsonObject> mine = b.store.ownedItems(u, req.arg("key"));
            int page = req.intArg("page", 0), count = req.intArg("pageCount", 0);
            JsonArray exams = new JsonArray();
            int from = page > 0 && count > 0 ? (page - 1) * count : 0;
            int to = page > 0 && count > 0 ? Math.min(mine.size(), from + count) : mine.size();
            for (int i = from; i < to; i++) {
                exams.add(mine.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", String.valueOf(mine.size()));
            data.add("exams", exams);
            return Backend.ok(data);
        });
        for (String name : new String[]{"blue", "orange", "purple", "green", "red", "teal", "yellow", "grey", "avatar"}) {
            b.route("/img/" + name + ".png", req -> {
                try (InputStream in = Api.class.getResourceAsStream("/backend/img/" + name + ".png")) {
                    return req.reply("image/png", Store.readAll(in));
                }
            });
        }
    }

    /** The featured cards and modules, with each item they name. */
    static JsonObject getHome(Store store) {
        JsonObject exams = new JsonObject();
        for (JsonObject item : store.items.values()) {
            JsonObject e = new JsonObject();
            for (String f : new String[]{"_id", "type", "image", "size", "title", "favor", "price", "examCount"}) {
                e.add(f, item.get(f));
            }
            exams.add(item.get("_id").getAsString(), e);
        }
        JsonObject data = new JsonObject();
        data.add("exams", exams);
        data.add("homeForces", store.seed.get("homeForces"));
        data.add("homePages", store.seed.get("homePages"));
        return Backend.ok(data);
    }
}
