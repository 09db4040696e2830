/*
 * Stand-in for the outside HTTP library org.cny.awf, which no registry serves: a small working
 * replacement written from its callers in this project.
 */
package org.cny.awf.net.http.cres;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

import java.util.List;

/** A server answer: {"code": 0, "data": ...}. */
public class CRes<T> {
    public int code;
    public T data;

    /** A bean that says with which Gson type a response carrying it, or a list of it, is read. */
    public abstract static class BaseRes<T> {
        public abstract TypeToken<CRes<T>> createToken();

        public abstract TypeToken<CRes<List<T>>> createTokenL();
    }

    /** Reads the body into CRes<T> before the callbacks see it. */
    public abstract static class HResCallback<T> extends HCallback.HCacheCallback {
        private static final Gson GSON = new Gson();
        private final Class<T> cls;

        public HResCallback(Class<T> cls) {
            this.cls = cls;
        }

        public abstract void onSuccess(CBase c, HResp res, CRes<T> data) throws Exception;

        public abstract void onError(CBase c, CRes<T> cache, Throwable err) throws Exception;

        public void onCache(CBase c, HResp res, CRes<T> cache) throws Exception {
        }

        @SuppressWarnings("unchecked")
        public CRes<T> parse(String body) throws Exception {
            if (body == null || body.isEmpty()) {
                return null;
            }
            TypeToken<CRes<T>> token = null;
            if (BaseRes.class.isAssignableFrom(cls)) {
                token = ((BaseRes<T>) cls.newInstance()).createToken();
            }
            if (token == null) {
                token = (TypeToken<CRes<T>>) TypeToken.getParameterized(CRes.class, cls);
            }
            return GSON.fromJson(body, token.getType());
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            CRes<T> parsed;
            try {
                parsed = parse(data);
            } catch (Exception e) {
                onError(c, (CRes<T>) null, e);
                return;
            }
            onSuccess(c, res, parsed);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            CRes<T> parsed = null;
            try {
                parsed = parse(cache);
            } catch (Exception ignored) {
                // a kept body that no longer reads is no cache
            }
            onError(c, parsed, err);
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            onCache(c, res, parse(cache));
        }
    }
}
