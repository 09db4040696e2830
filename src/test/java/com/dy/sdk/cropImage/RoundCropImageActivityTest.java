/*
 * Checks the round crop screen: the crop frame's margin sets the size of the square file it saves,
 * the result reaches a registered listener or else comes back as the activity result, and back
 * cancels. Each test writes a 600 by 400 red PNG as its source, opens the screen for it, clicks OK
 * or back, and measures the saved file's side without decoding its pixels.
 */
package com.dy.sdk.cropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.dy.photopicker.DeviceMedia;
import com.dy.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** S5: crop a picture round or square, to a file of the frame's size. */
@RunWith(RobolectricTestRunner.class)
public class RoundCropImageActivityTest {

    private Activity caller;
    private String source;
    /**
     * Save path handed to the listener; it stays null when no listener is registered.
     */
    private String saved;
    /**
     * Number of times the listener heard a cancel.
     */
    private int cancels;

    /**
     * Fails the test if the listener gets a source other than the picture that was opened.
     */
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
        // The listener list is static, so it is cleared before each test.
        ReflectionHelpers.setStaticField(RoundCropImageActivity.class, "cropListeners", null);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        source = DeviceMedia.writePng(caller, "Camera", "photo.png", Color.RED, 600, 400);
    }

    /**
     * Running the main looper's pending work lets the screen finish layout before widths are read.
     */
    private RoundCropImageActivity crop() {
        Intent intent = RoundCropImageActivity.getIntent(caller, source);
        RoundCropImageActivity activity = Robolectric.buildActivity(RoundCropImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads only the image bounds, checks that the file is square, and returns its side.
     */
    private static int savedSide(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        assertEquals(o.outWidth, o.outHeight);
        return o.outWidth;
    }

    /** Round, with a margin of 60 on a 320 px wide screen: a 200 px file goes to the listener; back cancels. */
    @Test
    public void cropsRoundToListener() {
        // Margin 60 on a 320 px frame gives a side of 320 - 2 × 60 = 200.
        RoundCropImageActivity.setCropListener(listener, 60);
        RoundCropImageActivity activity = crop();
        assertEquals("编辑头像", ((TextView) activity.findViewById(R.id.tv_top_center)).getText().toString());
        int width = activity.findViewById(R.id.src_pic).getWidth();
        assertEquals(320, width);
        activity.findViewById(R.id.btn_ok_crop).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(new File(saved).exists());
        assertEquals(width - 2 * 60, savedSide(saved));

        // A second screen, used only to check that back cancels once and finishes.
        RoundCropImageActivity back = crop();
        back.findViewById(R.id.iv_top_back).performClick();
        assertEquals(1, cancels);
        assertTrue(back.isFinishing());
        RoundCropImageActivity.removeCropListener(listener);
    }

    /**
     * Once the listener another caller added is removed, the paths come back as the activity result
     * (code 500); a margin too large for the screen falls back to 100.
     */
    @Test
    public void resultWithoutListener() {
        RoundCropImageActivity.setCropListener(listener, 150); // over 320/2 - 20
        RoundCropImageActivity.removeCropListener(listener);
        RoundCropImageActivity activity = crop();
        activity.findViewById(R.id.btn_ok_crop).performClick();
        // Without a listener, the screen sets result code 500 with both paths as extras.
        assertEquals(500, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(source, result.getStringExtra("sourcePath"));
        // 150 is refused, so the margin of 100 gives 320 - 2 × 100 = 120.
        assertEquals(320 - 2 * 100, savedSide(result.getStringExtra("savePath")));
        assertNull(saved);

        // no picture: a toast and no screen
        assertNull(RoundCropImageActivity.getIntent(caller, ""));
        // An empty path makes getIntent return null and show a toast.
        assertEquals("图片地址错误", ShadowToast.getTextOfLatestToast());
    }
}
