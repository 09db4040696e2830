package org.cny.awf.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.net.http.f.FPis;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HTest {
    private HttpServer server;
    private String base;
    private final AtomicReference<String> lastBody = new AtomicReference<>();
    private final AtomicReference<String> lastType = new AtomicReference<>();
    private final AtomicInteger status = new AtomicInteger(200);

    public static class Item extends CRes.BaseRes<Item> {
        public String name;

        @Override
        public com.google.gson.reflect.TypeToken<CRes<Item>> createToken() {
            return new com.google.gson.reflect.TypeToken<CRes<Item>>() {
            };
        }

        @Override
        public com.google.gson.reflect.TypeToken<CRes<List<Item>>> createTokenL() {
            return new com.google.gson.reflect.TypeToken<CRes<List<Item>>>() {
            };
        }
    }

    @Before
    public void start() throws Exception {
        H.CACHE.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = ex.getRequestBody()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) > 0) {
                    in.write(buf, 0, n);
                }
            }
            lastBody.set(in.toString("UTF-8"));
            lastType.set(ex.getRequestHeaders().getFirst("Content-Type"));
            String q = ex.getRequestURI().getRawQuery();
            byte[] out = ("{\"code\":0,\"data\":{\"name\":\"" + (q == null ? "" : q) + "\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status.get(), out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback came", ref.get() != null);
    }

    private abstract static class TextCallback extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase c, String cache, Throwable err) {
            throw new AssertionError(err);
        }
    }

    @Test
    public void getIsParsedIntoCResAndDeliveredOnTheMainLooperAfterTheCall() throws Exception {
        final AtomicReference<CRes<Item>> got = new AtomicReference<>();
        final AtomicReference<Thread> on = new AtomicReference<>();
        H.doGet(base + "/pub/api/x?a=1", new CRes.HResCallback<Item>(Item.class) {
            @Override
            public void onSuccess(CBase c, HResp res, CRes<Item> data) {
                on.set(Thread.currentThread());
                got.set(data);
            }

            @Override
            public void onError(CBase c, CRes<Item> cache, Throwable err) {
                throw new AssertionError(err);
            }
        });
        assertNull("the callback ran inside the call", got.get());
        await(got);
        assertEquals(0, got.get().code);
        assertEquals("a=1", got.get().data.name);
        assertEquals(Looper.getMainLooper().getThread(), on.get());
    }

    @Test
    public void formPostSendsThePairsAsTheBody() throws Exception {
        final AtomicReference<String> got = new AtomicReference<>();
        H.doPost(base + "/sso/api/loginByCode", Args.A("source", "ANDROID").A("phone", "138 0000").A("pcode", "1234"),
                new TextCallback() {
                    @Override
                    public void onSuccess(CBase c, HResp res, String data) {
                        got.set(data);
                    }
                });
        await(got);
        assertEquals("source=ANDROID&phone=138+0000&pcode=1234", lastBody.get());
        assertTrue(lastType.get().startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void jsonPostSendsTheJsonBody() throws Exception {
        final AtomicReference<String> got = new AtomicReference<>();
        H.doPostData(base + "/pub/api/addSuggestion", Args.J("data", new JSONObject().put("context", "hi")),
                new TextCallback() {
                    @Override
                    public void onSuccess(CBase c, HResp res, String data) {
                        got.set(data);
                    }
                });
        await(got);
        assertEquals("{\"data\":{\"context\":\"hi\"}}", lastBody.get());
        assertTrue(lastType.get().startsWith("application/json"));
    }

    @Test
    public void uploadSendsTheFilePartAndReportsProgressUpToOne() throws Exception {
        byte[] file = new byte[50000];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) ('a' + i % 26);
        }
        final List<Float> rates = new ArrayList<>();
        final AtomicReference<String> got = new AtomicReference<>();
        H.doPost(base + "/usr/api/uload", FPis.create("file", "a.txt", new ByteArrayInputStream(file), file.length),
                new TextCallback() {
                    @Override
                    public void onSuccess(CBase c, HResp res, String data) {
                        got.set(data);
                    }

                    @Override
                    public void onProcess(CBase c, PIS pis, float rate) {
                        rates.add(rate);
                    }
                });
        await(got);
        assertTrue(lastType.get().startsWith("multipart/form-data; boundary="));
        assertTrue(lastBody.get().contains("name=\"file\"; filename=\"a.txt\""));
        assertTrue(lastBody.get().contains(new String(file, StandardCharsets.US_ASCII)));
        assertTrue(rates.size() > 1);
        assertEquals(1f, rates.get(rates.size() - 1), 0f);
        for (int i = 1; i < rates.size(); i++) {
            assertTrue(rates.get(i) > rates.get(i - 1));
        }
    }

    @Test
    public void aFailedGetGivesOnErrorTheKeptBodyAndOnlyAfterItsCache() throws Exception {
        final String url = base + "/usr/api/listMyExam?token=t";
        final AtomicReference<String> first = new AtomicReference<>();
        H.doGet(url, new TextCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) {
                first.set(data);
            }
        });
        await(first);
        status.set(500);
        final AtomicReference<String> cached = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();
        H.doGet(url, new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) {
                throw new AssertionError("HTTP 500 is no success");
            }

            @Override
            public void onCache(CBase c, HResp res, String data) {
                cached.set(data);
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) {
                error.set(cache);
            }
        });
        await(error);
        assertEquals(first.get(), cached.get());
        assertEquals(first.get(), error.get());

        final AtomicReference<Throwable> none = new AtomicReference<>();
        final AtomicReference<String> noCache = new AtomicReference<>("unset");
        H.doGet(base + "/never/asked", new TextCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) {
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) {
                noCache.set(cache);
                none.set(err);
            }
        });
        await(none);
        assertNull(noCache.get());
    }
}
