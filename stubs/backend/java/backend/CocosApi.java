/*
 * Part of the backend stand-in (see Backend): the experiment files the engine screen downloads.
 * One route, /cocos?f=<file>, serves the version list (base_android.json), the resource zips
 * (res_android/<id>/<v>/<id><v>.zip) and the engine library zip (os/<abi>/libcocos.zip). Each
 * zip is built from the store when asked: a small placeholder file naming what it stands for.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class CocosApi {
    private static final Pattern RES = Pattern.compile("res_android/([^/]+)/(\\d+)/\\1\\2\\.zip");
    private static final Pattern SO = Pattern.compile("os/([^/]+)/libcocos\\.zip");

    static void register(Backend b) {
        b.route("/cocos", req -> {
            String f = req.arg("f");
            JsonObject versions = versions(b.store);
            if (f.equals("base_android.json")) {
                return versions;
            }
            Matcher m = RES.matcher(f);
            if (m.matches() && versions.has(m.group(1))) {
                String id = m.group(1);
                int v = Integer.parseInt(m.group(2));
                if (v >= 1 && v <= version(versions, id)) {
                    return req.reply("application/zip", zip(id + ".txt", describe(b.store, id) + ", version " + v));
                }
            }
            m = SO.matcher(f);
            if (m.matches()) {
                return req.reply("application/zip", zip("libcocos.so",
                        "cocos2d-x engine library stand-in for " + m.group(1) + ", version " + version(versions, "cocosSo")));
            }
            req.status = 404;
            return Backend.code(404);
        });
    }

    /** id to {version}: the seed's common files and engine library, and every experiment by its abbrTitle. */
    static JsonObject versions(Store store) {
        JsonObject list = new JsonObject();
        for (Map.Entry<String, JsonElement> e : store.seed.getAsJsonObject("cocos").entrySet()) {
            list.add(e.getKey(), e.getValue().deepCopy());
        }
        for (JsonObject item : store.items.values()) {
            if ("exam".equals(item.get("type").getAsString()) && item.has("abbrTitle")) {
                JsonObject v = new JsonObject();
                v.addProperty("version", item.getAsJsonObject("version").get("android").getAsInt());
                list.add(item.get("abbrTitle").getAsString(), v);
            }
        }
        return list;
    }

    private static int version(JsonObject versions, String id) {
        return versions.getAsJsonObject(id).get("version").getAsInt();
    }

    private static String describe(Store store, String id) {
        for (JsonObject item : store.items.values()) {
            if (item.has("abbrTitle") && id.equals(item.get("abbrTitle").getAsString())) {
                return "experiment " + id + " (" + item.get("title").getAsString() + ")";
            }
        }
        return id + " resources";
    }

    private static byte[] zip(String name, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
