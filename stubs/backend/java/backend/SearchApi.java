/*
 * Part of the backend stand-in (see Backend): browsing and searching experiments and packages, and
 * the categories their tags belong to.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SearchApi {

    /** The values of "sort": as the app's sort types are listed. */
    static final int SORT_DEFAULT = 0, SORT_NEWEST = 1, SORT_PRICE_UP = 2, SORT_PRICE_DOWN = 3;

    static void register(Backend b) {
        b.route("/pub/api/getCategories", req -> {
            JsonObject data = new JsonObject();
            data.add("list", b.store.seed.get("categories"));
            return Backend.ok(data);
        });
        b.route("/pub/api/searchExam", req -> searchExam(b.store, req));
    }

    /**
     * The items of the home module homePageId (all items when empty), of that type, whose title
     * holds key and that carry the tags; sorted, then cut to the page (1-based, 10 a page unless
     * pageCount says otherwise). No match at all has no data; a page past the end has no list.
     * purchased tells which items of the page the token's user owns.
     */
    static JsonObject searchExam(Store store, Backend.Req req) {
        List<JsonObject> found = new ArrayList<>();
        String homePageId = req.arg("homePageId");
        if (homePageId.isEmpty()) {
            found.addAll(store.items.values());
        } else {
            for (JsonElement page : store.seed.getAsJsonArray("homePages")) {
                JsonObject home = page.getAsJsonObject();
                if (homePageId.equals(home.get("_id").getAsString())) {
                    for (JsonElement id : home.getAsJsonArray("examIds")) {
                        JsonObject item = store.item(id.getAsString());
                        if (item != null) {
                            found.add(item);
                        }
                    }
                }
            }
        }
        String type = req.arg("type"), key = req.arg("key");
        Map<String, List<String>> tagGroups = tagGroups(store, req.arg("tags"));
        found.removeIf(item -> !type.isEmpty() && !type.equals(item.get("type").getAsString())
                || !key.isEmpty() && !item.get("title").getAsString().contains(key)
                || !hasTags(item, tagGroups));

        switch (req.intArg("sort", SORT_DEFAULT)) {
            case SORT_NEWEST:
                found.sort(Comparator.comparingLong((JsonObject item) -> item.get("createTime").getAsLong()).reversed());
                break;
            case SORT_PRICE_UP:
                found.sort(Comparator.comparingDouble(Store::realPrice));
                break;
            case SORT_PRICE_DOWN:
                found.sort(Comparator.comparingDouble(Store::realPrice).reversed());
                break;
            default:
                break;
        }

        if (found.isEmpty()) {
            return Backend.code(0);
        }
        int page = Math.max(1, req.intArg("page", 1));
        int count = req.intArg("pageCount", 10);
        if (count <= 0) {
            count = 10;
        }
        int from = (page - 1) * count, to = Math.min(found.size(), from + count);
        Store.User user = store.user(req.arg("token"));
        JsonArray list = new JsonArray();
        JsonObject purchased = new JsonObject();
        for (int i = from; i < to; i++) {
            JsonObject item = found.get(i);
            String id = item.get("_id").getAsString();
            list.add(listItem(item));
            if (user != null && store.owns(user, id)) {
                JsonObject p = new JsonObject();
                p.addProperty("eid", id);
                p.addProperty("status", "NORMAL");
                purchased.add(id, p);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list.size() == 0 ? null : list);
        data.addProperty("total", found.size());
        data.add("purchased", purchased);
        return Backend.ok(data);
    }

    /**
     * The asked tags grouped by the category that lists them; a tag of no category is a group of
     * its own.
     */
    static Map<String, List<String>> tagGroups(Store store, String tags) {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String tag : tags.split(",")) {
            tag = tag.trim();
            if (tag.isEmpty()) {
                continue;
            }
            String group = "tag:" + tag;
            for (JsonElement c : store.seed.getAsJsonArray("categories")) {
                JsonObject category = c.getAsJsonObject();
                for (JsonElement t : category.getAsJsonArray("tags")) {
                    if (tag.equals(t.getAsString())) {
                        group = category.get("name").getAsString();
                    }
                }
            }
            groups.computeIfAbsent(group, k -> new ArrayList<>()).add(tag);
        }
        return groups;
    }

    /** An item matches when it carries one of the asked tags of each category. */
    static boolean hasTags(JsonObject item, Map<String, List<String>> groups) {
        List<String> own = new ArrayList<>();
        if (item.has("tags")) {
            for (JsonElement t : item.getAsJsonArray("tags")) {
                own.add(t.getAsString());
            }
        }
        for (List<String> group : groups.values()) {
            boolean any = false;
            for (String tag : group) {
                any |= own.contains(tag);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** The fields ReturnExamBean reads, with the price after the favour. */
    static JsonObject listItem(JsonObject item) {
        JsonObject e = new JsonObject();
        for (String f : new String[]{"_id", "desc", "createTime", "type", "examIds", "tags", "size", "examCount",
                "image", "favor", "price", "title", "version", "abbrTitle"}) {
            if (item.has(f)) {
                e.add(f, item.get(f));
            }
        }
        e.addProperty("realPrice", Store.realPrice(item));
        e.addProperty("status", "NORMAL");
        return e;
    }
}
