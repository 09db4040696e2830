/*
 * Stand-in for the outside HTTP library org.cny.awf, which no registry serves: a small working
 * replacement written from its callers in this project.
 */
package org.cny.awf.net.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.f.FPis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP requests. Each call returns at once; the request runs on a worker thread and its callbacks
 * come on the main looper (the NH forms call them on the worker thread). The body of a successful
 * GET is kept per URL: a later GET of the same URL gets it through onCache first, and onError gets
 * it (or null) when the request fails. The argument "_hc_" is for this layer and is not sent:
 * "NO" asks for no kept body.
 */
public class H {
    private static final String TAG = "H";
    /** The application context, set by the application when it starts. */
    public static Context CTX;

    static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "awf-http");
        t.setDaemon(true);
        return t;
    });
    private static final String BOUNDARY = "----awfBoundary7MA4YWxkTrZu0gW";

    /** What a request sends as its body. */
    interface Body {
        String contentType();

        long length();

        void write(OutputStream out, Progress progress) throws IOException;
    }

    interface Progress {
        void sent(long done, long total);
    }

    public static void doGet(String url, HCallback cb) {
        send("GET", url, null, cb, false);
    }

    public static void doGet(String url, List<BasicNameValuePair> params, HCallback cb) {
        send("GET", withQuery(url, params), null, cb, false, !hc(params).equals("NO"));
    }

    /** A GET whose callbacks run on the worker thread; headers may be null. */
    public static void doGetNH(Context ctx, String url, Args.Pairs args, Map<String, String> headers, HCallback cb) {
        List<BasicNameValuePair> pairs = args == null ? null : args.pairs();
        send("GET", withQuery(url, pairs), null, cb, true, !hc(pairs).equals("NO"));
    }

    /** A form body of the pairs. */
    public static void doPost(String url, Args.Pairs form, HCallback cb) {
        StringBuilder sb = new StringBuilder();
        appendPairs(sb, form.pairs());
        send("POST", url, bytes(sb.toString(), "application/x-www-form-urlencoded; charset=UTF-8"), cb, false);
    }

    /** The bitmap, scaled to fit w x h and compressed as JPEG, as the multipart file field. */
    public static void doPost(String url, String field, Bitmap img, int w, int h, int quality, HCallback cb) {
        byte[] jpeg = FPis.jpeg(img, w, h, quality);
        FPis pis = new FPis(field, field + ".jpg", new ByteArrayInputStream(jpeg), jpeg.length);
        pis.setCt(org.apache.http.entity.ContentType.create("image/jpeg"));
        doPost(url, pis, cb);
    }

    /** One multipart file part; onProcess gets the share sent, 0 to 1. */
    public static void doPost(String url, final PIS pis, HCallback cb) {
        send("POST", url, multipart(pis), cb, false);
    }

    public static void doPostData(String url, String json, HCallback cb) throws UnsupportedEncodingException {
        send("POST", url, bytes(json, "application/json; charset=UTF-8"), cb, false);
    }

    public static void doPostData(String url, Args.Json data, HCallback cb) {
        send("POST", url, bytes(data.json(), "application/json; charset=UTF-8"), cb, false);
    }

    /** The pairs go in the query string and json is the body; callbacks run on the worker thread. */
    public static void doPostDataNH(Context ctx, String url, Args.Pairs args, String json, HCallback cb) {
        send("POST", withQuery(url, args == null ? null : args.pairs()),
                bytes(json, "application/json; charset=UTF-8"), cb, true);
    }

    /** The value of "_hc_" among the pairs, or "". */
    private static String hc(List<BasicNameValuePair> params) {
        if (params != null) {
            for (BasicNameValuePair p : params) {
                if ("_hc_".equals(p.getName())) {
                    return String.valueOf(p.getValue());
                }
            }
        }
        return "";
    }

    static String withQuery(String url, List<BasicNameValuePair> params) {
        if (params != null && !hc(params).isEmpty()) {
            params = new java.util.ArrayList<>(params);
            params.removeIf(p -> "_hc_".equals(p.getName()));
        }
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?");
        appendPairs(sb, params);
        return sb.toString();
    }

    private static void appendPairs(StringBuilder sb, List<BasicNameValuePair> pairs) {
        boolean first = true;
        for (BasicNameValuePair p : pairs) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            try {
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Body bytes(String text, final String type) {
        final byte[] data = (text == null ? "" : text).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return new Body() {
            public String contentType() {
                return type;
            }

            public long length() {
                return data.length;
            }

            public void write(OutputStream out, Progress progress) throws IOException {
                out.write(data);
            }
        };
    }

    private static Body multipart(final PIS pis) {
        String ct = pis.getCt() == null ? "application/octet-stream" : pis.getCt().toString();
        final byte[] head = ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pis.field
                + "\"; filename=\"" + pis.fileName + "\"\r\nContent-Type: " + ct + "\r\n\r\n")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8);
        final byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return new Body() {
            public String contentType() {
                return "multipart/form-data; boundary=" + BOUNDARY;
            }

            public long length() {
                return pis.length < 0 ? -1 : head.length + pis.length + tail.length;
            }

            public void write(OutputStream out, Progress progress) throws IOException {
                out.write(head);
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                try (InputStream in = pis.in) {
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        progress.sent(done, pis.length);
                    }
                }
                out.write(tail);
            }
        };
    }

    private static void send(String method, String url, Body body, HCallback cb, boolean onWorker) {
        send(method, url, body, cb, onWorker, true);
    }

    private static void send(final String method, final String url, final Body body, final HCallback cb,
                             final boolean onWorker, boolean cached) {
        final CBase req = new CBase(method, url);
        final boolean useCache = cached && "GET".equals(method);
        final byte[] kept = useCache ? CACHE.get(url) : null;
        POOL.execute(() -> {
            if (kept != null) {
                deliver(onWorker, () -> cb.cache(req, kept));
            }
            HResp resp;
            try {
                resp = execute(req, body, cb, onWorker);
            } catch (Throwable err) {
                Log.w(TAG, req + " failed: " + err);
                deliver(onWorker, () -> cb.error(req, kept, err));
                return;
            }
            if (useCache) {
                CACHE.put(url, resp.body);
            }
            final HResp done = resp;
            deliver(onWorker, () -> cb.success(req, done));
        });
    }

    private static HResp execute(final CBase req, Body body, final HCallback cb, final boolean onWorker)
            throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(ascii(req.url)).openConnection();
        try {
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            con.setRequestMethod(req.method);
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", body.contentType());
                long len = body.length();
                if (len >= 0) {
                    con.setFixedLengthStreamingMode(len);
                } else {
                    con.setChunkedStreamingMode(8192);
                }
                final int[] lastPercent = {-1};
                try (OutputStream out = con.getOutputStream()) {
                    body.write(out, (done, total) -> {
                        final float rate = total > 0 ? Math.min(1f, done / (float) total) : 0f;
                        int percent = (int) (rate * 100);
                        if (percent != lastPercent[0]) {
                            lastPercent[0] = percent;
                            deliver(onWorker, () -> cb.process(req, null, rate));
                        }
                    });
                }
            }
            int status = con.getResponseCode();
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream src = in) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = src.read(buf)) > 0) {
                        data.write(buf, 0, n);
                    }
                }
            }
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + req.url);
            }
            return new HResp(data.toByteArray());
        } finally {
            con.disconnect();
        }
    }

    /** The URL with its spaces and non-ASCII characters percent-encoded as UTF-8. */
    static String ascii(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    interface Step {
        void run() throws Exception;
    }

    private static void deliver(boolean onWorker, final Step step) {
        Runnable r = () -> {
            try {
                step.run();
            } catch (Throwable e) {
                Log.e(TAG, "callback failed", e);
            }
        };
        if (onWorker) {
            r.run();
            return;
        }
        new Handler(Looper.getMainLooper()).post(r);
    }
}
