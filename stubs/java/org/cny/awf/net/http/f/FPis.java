/*
 * Stand-in for the outside HTTP library org.cny.awf, which no registry serves: a small working
 * replacement written from its callers in this project.
 */
package org.cny.awf.net.http.f;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.PIS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** File parts for uploads. */
public class FPis extends PIS {

    public FPis(String field, String fileName, InputStream in, long length) {
        super(field, fileName, in, length);
    }

    /** An image file, scaled down to fit maxW x maxH and sent as JPEG at the given quality. */
    public static FPis create(String field, String fileName, String path, int maxW, int maxH, int quality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while ((maxW > 0 && opts.outWidth / (sample * 2) >= maxW) || (maxH > 0 && opts.outHeight / (sample * 2) >= maxH)) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap img = BitmapFactory.decodeFile(path, opts);
        if (img == null) {
            File f = new File(path);
            try {
                return create(field, f, "application/octet-stream");
            } catch (FileNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
        byte[] data = jpeg(img, maxW, maxH, quality);
        FPis pis = new FPis(field, fileName, new ByteArrayInputStream(data), data.length);
        pis.setCt(ContentType.create("image/jpeg"));
        return pis;
    }

    public static FPis create(String field, File file, String contentType) throws FileNotFoundException {
        FPis pis = new FPis(field, file.getName(), new FileInputStream(file), file.length());
        pis.setCt(ContentType.create(contentType));
        return pis;
    }

    public static FPis create(String field, String fileName, InputStream in, int length) {
        return new FPis(field, fileName, in, length);
    }

    /** The bitmap scaled to fit maxW x maxH (0 for no bound), compressed as JPEG. */
    public static byte[] jpeg(Bitmap img, int maxW, int maxH, int quality) {
        float scale = 1f;
        if (maxW > 0 && img.getWidth() > maxW) {
            scale = Math.min(scale, maxW / (float) img.getWidth());
        }
        if (maxH > 0 && img.getHeight() > maxH) {
            scale = Math.min(scale, maxH / (float) img.getHeight());
        }
        if (scale < 1f) {
            img = Bitmap.createScaledBitmap(img, Math.max(1, (int) (img.getWidth() * scale)),
                    Math.max(1, (int) (img.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
