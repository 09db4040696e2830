/*
 * Renders a view off-screen for pixel checks: it measures the view at exactly the given width and
 * height, lays it out at the origin and draws it into a new ARGB_8888 bitmap, where any pixel left
 * undrawn stays 0.
 */
package com.dy.sdk.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Lays a view out at a size and draws it into a bitmap, as the screen would. */
final class Draw {
    private Draw() {
    }

    static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
