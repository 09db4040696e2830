/*
 * Stand-in for the outside HTTP library org.cny.awf, which no registry serves: a small working
 * replacement written from its callers in this project.
 */
package org.cny.awf.net.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.cny.awf.pool.BitmapPool;

import java.nio.charset.StandardCharsets;

/**
 * The callbacks of H. H calls the package-private methods below; each kind turns the raw body into
 * what its subclasses receive.
 */
public abstract class HCallback {

    abstract void success(CBase req, HResp resp) throws Exception;

    /** cache is the body last kept for this URL, or null. */
    abstract void error(CBase req, byte[] cache, Throwable err) throws Exception;

    void cache(CBase req, byte[] cache) throws Exception {
    }

    void process(CBase req, PIS pis, float rate) {
    }

    static String text(byte[] body) {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a String; a kept body comes back through onCache, and to onError. */
    public abstract static class HCacheCallback extends HCallback {
        public abstract void onSuccess(CBase c, HResp res, String data) throws Exception;

        public abstract void onError(CBase c, String cache, Throwable err) throws Exception;

        public void onCache(CBase c, HResp res, String cache) throws Exception {
        }

        /** Upload progress, rate from 0 to 1. */
        public void onProcess(CBase c, PIS pis, float rate) {
        }

        @Override
        void success(CBase req, HResp resp) throws Exception {
            onSuccess(req, resp, text(resp.body));
        }

        @Override
        void error(CBase req, byte[] cache, Throwable err) throws Exception {
            onError(req, text(cache), err);
        }

        @Override
        void cache(CBase req, byte[] cache) throws Exception {
            onCache(req, new HResp(cache), text(cache));
        }

        @Override
        void process(CBase req, PIS pis, float rate) {
            onProcess(req, pis, rate);
        }
    }

    /** The body as a String, with no cache. */
    public abstract static class HDataCallback extends HCallback {
        public abstract void onSuccess(CBase c, HResp res, String data) throws Exception;

        public abstract void onError(CBase c, Throwable err) throws Exception;

        @Override
        void success(CBase req, HResp resp) throws Exception {
            onSuccess(req, resp, text(resp.body));
        }

        @Override
        void error(CBase req, byte[] cache, Throwable err) throws Exception {
            onError(req, err);
        }
    }

    /**
     * The body decoded as a Bitmap, sampled down to the requested size and no larger than the
     * maximum; null when the body is no image. A decoded image is kept in BitmapPool.
     */
    public abstract static class HBitmapCallback extends HCallback {
        public int getImgWidth() {
            return 0;
        }

        public int getImgHeight() {
            return 0;
        }

        public int getImgMaxWidth() {
            return 0;
        }

        public int getImgMaxHeight() {
            return 0;
        }

        public abstract void onSuccess(CBase c, HResp res, Bitmap img) throws Exception;

        public abstract void onError(CBase c, Bitmap cache, Throwable err) throws Exception;

        Bitmap decode(String url, byte[] body) {
            if (body == null) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(body, 0, body.length, opts);
            int w = Math.max(getImgWidth(), 0), h = Math.max(getImgHeight(), 0);
            if (getImgMaxWidth() > 0 && (w == 0 || w > getImgMaxWidth())) {
                w = getImgMaxWidth();
            }
            if (getImgMaxHeight() > 0 && (h == 0 || h > getImgMaxHeight())) {
                h = getImgMaxHeight();
            }
            int sample = 1;
            while ((w > 0 && opts.outWidth / (sample * 2) >= w) || (h > 0 && opts.outHeight / (sample * 2) >= h)) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap img = BitmapFactory.decodeByteArray(body, 0, body.length, opts);
            if (img != null) {
                BitmapPool.put(url, img);
            }
            return img;
        }

        @Override
        void success(CBase req, HResp resp) throws Exception {
            onSuccess(req, resp, decode(req.url, resp.body));
        }

        @Override
        void error(CBase req, byte[] cache, Throwable err) throws Exception {
            onError(req, decode(req.url, cache), err);
        }
    }
}
