/*
 * Stand-in for the outside HTTP library org.cny.awf, which no registry serves: a small working
 * replacement written from its callers in this project.
 */
package org.cny.awf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.pool.BitmapPool;

/** An ImageView that shows the image at a URL (or at a local path). */
public class ImageView extends android.widget.ImageView {
    private String url;

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(final String url) {
        this.url = url;
        if (url == null) {
            return;
        }
        Bitmap kept = BitmapPool.cache(url, 0, 0, 0);
        if (kept != null) {
            setImageBitmap(kept);
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            Bitmap img = BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
            if (img != null) {
                BitmapPool.put(url, img);
                setImageBitmap(img);
            }
            return;
        }
        H.doGet(url, new HCallback.HBitmapCallback() {
            @Override
            public int getImgMaxWidth() {
                return getResources().getDisplayMetrics().widthPixels;
            }

            @Override
            public int getImgMaxHeight() {
                return getResources().getDisplayMetrics().heightPixels;
            }

            @Override
            public void onSuccess(CBase c, HResp res, Bitmap img) {
                if (img != null && url.equals(ImageView.this.url)) {
                    setImageBitmap(img);
                }
            }

            @Override
            public void onError(CBase c, Bitmap cache, Throwable err) {
                if (cache != null && url.equals(ImageView.this.url)) {
                    setImageBitmap(cache);
                }
            }
        });
    }
}
