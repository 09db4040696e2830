/*
 * Part of the backend stand-in (see Backend): files and what the SDK's file screens call.
 * - /usr/api/fileInfo?fid=|pub=   a file's preview state (HResult<FileInfo>)
 * - /usr/api/dload?fid&token[&type=mdview]   the file itself, or a text file as a web page
 * - /fs/pub/<pub>.<ext>[/mdview]  the same for a public file, by its path
 * - /usr/api/videoSts?fid&token   temporary credentials and the storage place of a video; the
 *   video is then served at /<bucket>/<object> only with a valid signed URL (as the storage would)
 * - /usr/api/report               a report of content with its reason
 * - /fs/api/upload?token          a multipart upload, field "file" (UpLoadFileBean)
 * - /usr/api/learnData?token      the recorded page actions (a JSON array)
 * Files come from seed "files" and from uploads, both by path with their /mdview page; a seed
 * file's body is made from its description, an upload's is its data.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class FileApi {
    static final String BUCKET = "video";
    static final List<String> REPORT_TYPES = Arrays.asList("course", "comment", "discuss", "reply", "user",
            "scope", "group", "live");
    /** How long video credentials last, in seconds. */
    static final long STS_SECONDS = 3600;

    static void register(Backend b) {
        b.route("/usr/api/fileInfo", req -> {
            JsonObject file = find(b.store, req.arg("fid"), req.arg("pub"));
            if (file == null) {
                return Backend.code(404);
            }
            return Backend.ok(info(b, file));
        });
        b.route("/usr/api/dload", req -> {
            if (b.store.user(req.arg("token")) == null) {
                req.status = 401;
                return Backend.code(301);
            }
            JsonObject file = b.store.files.get(req.arg("fid"));
            return serve(b.store, req, file, "mdview".equals(req.arg("type")));
        });
        // public files by path; their ids are read when asked, so a reloaded store is used
        for (JsonElement e : b.store.seed.getAsJsonArray("files")) {
            final String fid = e.getAsJsonObject().get("fid").getAsString();
            String path = pubPath(e.getAsJsonObject());
            b.route(path, req -> serve(b.store, req, b.store.files.get(fid), false));
            b.route(path + "/mdview", req -> serve(b.store, req, b.store.files.get(fid), true));
            b.route("/" + BUCKET + "/" + object(e.getAsJsonObject()), req -> signedObject(b.store, req, fid));
        }
        b.route("/usr/api/videoSts", req -> {
            Store.User u = b.store.user(req.arg("token"));
            if (u == null) {
                return Backend.code(301);
            }
            JsonObject file = b.store.files.get(req.arg("fid"));
            if (file == null || !"video".equals(file.get("type").getAsString())) {
                return Backend.code(404);
            }
            JsonObject key = new JsonObject();
            key.addProperty("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            key.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            key.addProperty("SecurityToken", UUID.randomUUID().toString().replace("-", ""));
            // Expiration is given in epoch seconds here, while Alibaba Cloud STS gives it as an
            // ISO 8601 UTC time string.
            key.addProperty("Expiration", System.currentTimeMillis() / 1000 + STS_SECONDS);
            JsonObject kept = key.deepCopy();
            kept.addProperty("fid", file.get("fid").getAsString());
            b.store.videoKeys.put(key.get("AccessKeyId").getAsString(), kept);
            // the storage is this server: endpoint = protocol + locatin + "." + domain
            String host = b.base().substring("http://".length());
            int dot = host.indexOf('.');
            JsonObject infoes = new JsonObject();
            infoes.addProperty("protocol", "http://");
            infoes.addProperty("locatin", host.substring(0, dot));
            infoes.addProperty("domain", host.substring(dot + 1));
            infoes.addProperty("bucket", BUCKET);
            infoes.addProperty("object", object(file));
            JsonObject data = new JsonObject();
            data.add("credentials", key);
            data.add("infoes", infoes);
            return Backend.ok(data);
        });
        b.route("/usr/api/report", req -> {
            Store.User u = b.store.user(req.arg("token"));
            if (u == null) {
                return Backend.code(301);
            }
            if (!REPORT_TYPES.contains(req.arg("type")) || req.arg("content").trim().isEmpty()) {
                return Backend.code(2);
            }
            JsonObject report = new JsonObject();
            report.addProperty("uid", u.id);
            report.addProperty("type", req.arg("type"));
            report.addProperty("tid", req.arg("tid"));
            report.addProperty("content", req.arg("content"));
            if (req.args.containsKey("listId")) {
                report.add("list", JsonParser.parseString(req.arg("listId")).getAsJsonObject().get("data"));
            }
            report.addProperty("time", System.currentTimeMillis());
            b.store.reports.add(report);
            return Backend.ok(b.store.reports.size());
        });
        b.route("/fs/api/upload", req -> {
            Store.User u = b.store.user(req.arg("token"));
            if (u == null) {
                return Backend.code(301);
            }
            Part part = Part.parse(req.contentType, req.body, "file");
            if (part == null || part.fileName.isEmpty()) {
                return Backend.code(2);
            }
            int dot = part.fileName.lastIndexOf('.');
            String ext = dot < 0 ? "" : part.fileName.substring(dot + 1).toLowerCase();
            String fid = "u" + (b.store.fileData.size() + 1);
            JsonObject file = new JsonObject();
            file.addProperty("fid", fid);
            file.addProperty("name", part.fileName);
            file.addProperty("pub", fid);
            file.addProperty("ext", ext);
            file.addProperty("type", "other");
            file.addProperty("status", "none");
            file.addProperty("size", part.data.length);
            file.addProperty("supportChangeCode", true);
            file.addProperty("owner", u.id);
            b.store.files.put(fid, file);
            b.store.fileData.put(fid, part.data);
            b.route(pubPath(file), r -> serve(b.store, r, b.store.files.get(fid), false));
            b.route(pubPath(file) + "/mdview", r -> serve(b.store, r, b.store.files.get(fid), true));
            JsonObject base = new JsonObject();
            base.addProperty("exec", ext);
            base.addProperty("filename", part.fileName);
            base.addProperty("size", part.data.length);
            JsonObject reply = Backend.ok(b.base() + pubPath(file));
            reply.add("base", base);
            return reply;
        });
        b.route("/usr/api/learnData", req -> {
            Store.User u = b.store.user(req.arg("token"));
            if (u == null) {
                return Backend.code(301);
            }
            JsonArray records = JsonParser.parseString(req.text()).getAsJsonArray();
            for (JsonElement e : records) {
                JsonObject r = e.getAsJsonObject();
                if (!r.has("key") || !r.has("host")) {
                    return Backend.code(2);
                }
            }
            for (JsonElement e : records) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("by", u.id);
                b.store.learnData.add(r);
            }
            return Backend.ok(records.size());
        });
    }

    static JsonObject find(Store store, String fid, String pub) {
        if (!fid.isEmpty()) {
            return store.files.get(fid);
        }
        for (JsonObject f : store.files.values()) {
            if (f.get("pub").getAsString().equals(pub)) {
                return f;
            }
        }
        return null;
    }

    static String pubPath(JsonObject file) {
        return "/fs/pub/" + file.get("pub").getAsString() + "." + file.get("ext").getAsString();
    }

    static String object(JsonObject file) {
        return file.get("pub").getAsString() + "." + file.get("ext").getAsString();
    }

    /** What FileInfo reads: status, type, the pages of a converted document, the address of media. */
    static JsonObject info(Backend b, JsonObject file) {
        String type = file.get("type").getAsString();
        String status = file.get("status").getAsString();
        JsonObject info = new JsonObject();
        info.addProperty("fid", file.get("fid").getAsString());
        info.addProperty("status", status);
        info.addProperty("type", type);
        info.addProperty("size", body(file, b.store.fileData.get(file.get("fid").getAsString())).length);
        info.addProperty("supportChangeCode", file.get("supportChangeCode").getAsBoolean());
        if ("doc".equals(type) && "done".equals(status)) {
            info.add("docPics", file.get("pages"));
        }
        if ("video".equals(type) || "media".equals(type)) {
            info.addProperty("mediaUrl", b.base() + pubPath(file));
        }
        return info;
    }

    /** The file's body: an upload's data, a text file's text, or filler of the file's size naming it. */
    static byte[] body(JsonObject file, byte[] uploaded) {
        if (uploaded != null) {
            return uploaded;
        }
        if (file.has("text")) {
            return file.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
        }
        byte[] line = ("stand-in for " + file.get("name").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[file.get("size").getAsInt()];
        for (int i = 0; i < data.length; i++) {
            data[i] = line[i % line.length];
        }
        return data;
    }

    static Object serve(Store store, Backend.Req req, JsonObject file, boolean mdview) {
        if (file == null) {
            req.status = 404;
            return Backend.code(404);
        }
        byte[] data = body(file, store.fileData.get(file.get("fid").getAsString()));
        if (mdview) {
            String text = new String(data, StandardCharsets.UTF_8).replace("&", "&amp;").replace("<", "&lt;");
            return req.reply("text/html; charset=UTF-8", ("<html><body><pre>" + text + "</pre></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Only an open range "bytes=N-" with N from 1 to length - 1 gives 206 with the tail of the
        // body. Other Range forms, such as "bytes=0-99", and N of 0 or past the end, get the whole
        // body with the status left as it was. An HTTP server following RFC 7233 would answer
        // those with 206 or 416.
        if (req.range != null && req.range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(req.range.substring(6, req.range.length() - 1));
            if (from > 0 && from < data.length) {
                req.status = 206;
                data = java.util.Arrays.copyOfRange(data, from, data.length);
            }
        }
        return req.reply(mime(file.get("ext").getAsString()), data);
    }

    static String mime(String ext) {
        switch (ext) {
            case "pdf":
                return "application/pdf";
            case "mp4":
                return "video/mp4";
            case "mp3":
                return "audio/mpeg";
            case "ppt":
                return "application/vnd.ms-powerpoint";
            case "zip":
                return "application/zip";
            case "md":
            case "txt":
                return "text/plain; charset=UTF-8";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            default:
                return "application/octet-stream";
        }
    }

    /**
     * A video as the storage serves it to a signed URL: the key must be one this server gave for
     * this file, not expired, and the signature must be HMAC-SHA1 of
     * "GET\n\n\n<Expires>\n/<bucket>/<object>?security-token=<token>" with the key's secret.
     */
    static Object signedObject(Store store, Backend.Req req, String fid) throws Exception {
        JsonObject key = store.videoKeys.get(req.arg("OSSAccessKeyId"));
        JsonObject file = store.files.get(fid);
        long expires = req.intArg("Expires", 0);
        if (key == null || file == null || !fid.equals(key.get("fid").getAsString())
                || expires < System.currentTimeMillis() / 1000
                || !key.get("SecurityToken").getAsString().equals(req.arg("security-token"))) {
            // The object storage this imitates answers a refused request with 403 and an XML error
            // body; this stub sends the backend's JSON code instead.
            req.status = 403;
            return Backend.code(403);
        }
        String toSign = "GET\n\n\n" + expires + "\n" + req.path + "?security-token=" + req.arg("security-token");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.get("AccessKeySecret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        if (!signature.equals(req.arg("Signature"))) {
            req.status = 403;
            return Backend.code(403);
        }
        return req.reply(mime(file.get("ext").getAsString()), body(file, null));
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String fileName = "";
        String type = "";
        byte[] data;

        static Part parse(String contentType, byte[] body, String field) {
            int at = contentType.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").trim())
                    .getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int headStart = pos + boundary.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                if (headEnd < 0) {
                    return null;
                }
                int next = indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1))
                        .getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
                if (next < 0) {
                    return null;
                }
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                if (head.contains("name=\"" + field + "\"")) {
                    Part p = new Part();
                    int f = head.indexOf("filename=\"");
                    if (f >= 0) {
                        p.fileName = head.substring(f + 10, head.indexOf('"', f + 10));
                    }
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            p.type = line.substring(13).trim();
                        }
                    }
                    p.data = Arrays.copyOfRange(body, headEnd + 4, next);
                    return p;
                }
                pos = next + 2;
            }
            return null;
        }

        static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
