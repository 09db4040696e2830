/*
 * Helpers shared by the coupon and pay tests. signIn makes a user on the backend and writes its
 * token, id and nickname into the app's UserData. addCoupon and get call the backend's HTTP API
 * directly on the fixed local port, outside the app. Call signIn before addCoupon, since coupons
 * are tied to that user's id and token.
 */
package com.dy.aikexue.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dy.aikexue.beans.UserData;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.Backend;
import backend.Store;

/** What the coupon and pay tests share: a signed-in user on the backend stand-in and its coupons. */
final class CouponShop {
    /**
     * Not instantiable; only the static helpers are used.
     */
    private CouponShop() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user made on the stand-in and kept by the app as its signed-in user. */
    static Store.User signIn(Backend b) {
        Store.User u = b.store.newUser();
        // The app reads its signed-in account through UserData, so copying the backend user's
        // token, id and nickname here makes later screens act as that user.
        UserData data = new UserData(app());
        data.setToken(u.token);
        data.setID(u.id);
        data.setNickname(u.nickName);
        return u;
    }

    /** The user adds the coupon code on the stand-in, as another device of the user would. */
    static void addCoupon(Store.User u, String code) throws Exception {
        String body = get("/usr/api/addMyCoupon?uid=" + u.id + "&token=" + u.token + "&cid=" + code);
        // The backend answers code 0 on success. Checking the body prefix fails the test with the
        // whole body in the message.
        assertTrue("added " + code + ": " + body, body.startsWith("{\"code\":0"));
    }

    static String get(String pathAndQuery) throws Exception {
        // A plain HTTP request to the loopback address, bypassing the app's own client entirely.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.PORT + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes the scanner return the whole body as one token; an empty body
            // gives "" because hasNext is false. A non-2xx answer makes getInputStream throw
            // instead.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        } finally {
            // Runs after the stream is closed, even when reading throws.
            c.disconnect();
        }
    }
}
