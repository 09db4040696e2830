package com.dy.sdk.cropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dy.photopicker.DeviceMedia;
import com.dy.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** S5: crop a picture round or square, to a file of the frame's size. */
@RunWith(RobolectricTestRunner.class)
public class RoundCropImageActivityTest {

    private Activity caller;
    private String source;
    private String saved;
    private int cancels;

    private final RoundCropImageActivity.CropPhotoListener listener = new RoundCropImageActivity.CropPhotoListener() {
        @Override
        public void onSuccess(String sourcePath, String savePath) {
            assertEquals(source, sourcePath);
            saved = savePath;
        }

        @Override
        public void onCancel() {
            cancels++;
        }
    };

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(RoundCropImageActivity.class, "cropListeners", null);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        source = DeviceMedia.writePng(caller, "Camera", "photo.png", Color.RED, 600, 400);
    }

    private RoundCropImageActivity crop() {
        Intent intent = RoundCropImageActivity.getIntent(caller, source);
        RoundCropImageActivity activity = Robolectric.buildActivity(RoundCropImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int savedSide(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        assertEquals(o.outWidth, o.outHeight);
        return o.outWidth;
    }

    /** Round, with a margin of 60 on a 320 px wide screen: a 200 px file goes to the listener. */
    @Test
    public void cropsRoundToListener() {
        RoundCropImageActivity.setCropListener(listener, 60);
        RoundCropImageActivity activity = crop();
        assertEquals("编辑头像", ((TextView) activity.findViewById(R.id.tv_top_center)).getText().toString());
        int width = activity.findViewById(R.id.src_pic).getWidth();
        assertEquals(320, width);
        activity.findViewById(R.id.btn_ok_crop).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(new File(saved).exists());
        assertEquals(width - 2 * 60, savedSide(saved));
        RoundCropImageActivity.removeCropListener(listener);
    }

    /** Square, and a margin too large for the screen falls back to 100. */
    @Test
    public void cropsSquareAndMarginRule() {
        RoundCropImageActivity.setCropListener(listener, 40, true);
        RoundCropImageActivity activity = crop();
        activity.findViewById(R.id.btn_ok_crop).performClick();
        assertEquals(320 - 2 * 40, savedSide(saved));
        RoundCropImageActivity.removeCropListener(listener);

        RoundCropImageActivity.setCropListener(listener, 150, true); // over 320/2 - 20
        assertEquals(100, ClipView.BORDERDISTANCE);
        crop().findViewById(R.id.btn_ok_crop).performClick();
        assertEquals(320 - 2 * 100, savedSide(saved));

        // back: the listener hears of the cancel
        RoundCropImageActivity back = crop();
        back.findViewById(R.id.iv_top_back).performClick();
        assertEquals(1, cancels);
        assertTrue(back.isFinishing());
        RoundCropImageActivity.removeCropListener(listener);
    }

    /** With no listener ever set, the paths come back as the activity result (code 500). */
    @Test
    public void resultWithoutListener() {
        ClipView.BORDERDISTANCE = 100;
        RoundCropImageActivity activity = crop();
        activity.findViewById(R.id.btn_ok_crop).performClick();
        assertEquals(500, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(source, result.getStringExtra("sourcePath"));
        assertEquals(120, savedSide(result.getStringExtra("savePath")));

        // no picture: a toast and no screen
        assertNull(RoundCropImageActivity.getIntent(caller, ""));
        assertEquals("图片地址错误", ShadowToast.getTextOfLatestToast());
    }

    /** Round leaves the corners empty, square keeps them; a drag never uncovers the frame. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundOrSquareFrameAndDrag() {
        ClipView.BORDERDISTANCE = 60;
        FrameLayout frame = new FrameLayout(caller);
        ClipImageView image = new ClipImageView(caller);
        frame.addView(image, new FrameLayout.LayoutParams(320, 400));
        frame.addView(new ClipView(caller), new FrameLayout.LayoutParams(320, 400));
        caller.setContentView(frame);
        Bitmap red = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        image.setImageBitmap(red);
        shadowOf(Looper.getMainLooper()).idle();

        ClipImageView.isReturnSquare = false;
        Bitmap round = image.clip();
        assertEquals(200, round.getWidth());
        assertEquals(0, Color.alpha(round.getPixel(2, 2)));
        assertEquals(Color.RED, round.getPixel(100, 100));

        ClipImageView.isReturnSquare = true;
        Bitmap square = image.clip();
        assertEquals(Color.RED, square.getPixel(2, 2));
        assertEquals(Color.RED, square.getPixel(198, 198));

        // drag far to the left: the picture stops at the frame's right edge
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, -2000, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, -2000, 200, 0));
        assertEquals(Color.RED, image.clip().getPixel(198, 100));
        ClipImageView.isReturnSquare = false;
    }
}
