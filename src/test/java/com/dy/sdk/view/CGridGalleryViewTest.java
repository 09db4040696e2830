/*
 * Puts a CGridGalleryView in a bare activity and feeds it a PNG written to device storage, a
 * server image URL, and the same file again. It checks the number and size of cells, waits for
 * both kinds of image to load, then taps the URL cell. The tap must start CPhotoViewActivity
 * carrying the whole list and the tapped index.
 */
package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.dy.aikexue.Host;
import com.dy.photopicker.DeviceMedia;
import com.dy.sdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** S14: a grid of a post's photos, files and URLs; a tap opens the viewer at that photo. */
@RunWith(RobolectricTestRunner.class)
public class CGridGalleryViewTest {

    @Test
    public void showsPhotosAndOpensViewer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = Host.backend().base() + "/img/red.png";
        // A 40 by 30 PNG; its intrinsic width of 40 tells the local image apart in the wait below.
        String file = DeviceMedia.writePng(activity, "storage/Camera", "blue.png", Color.BLUE, 40, 30);
        final CGridGalleryView grid = new CGridGalleryView(activity);
        activity.setContentView(grid);
        // With 300 passed, each cell is asserted as 100 by 100, a third of it.
        grid.setData(activity, new ArrayList<>(Arrays.asList(file, url, file)), 300);
        // Runs what the grid posted to the main looper, so its cells exist before counting.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, grid.getChildCount());
        assertEquals(100, grid.getChildAt(0).getLayoutParams().width);
        assertEquals(100, grid.getChildAt(0).getLayoutParams().height);
        // the file is decoded off the UI thread, the URL loads from the server
        Host.waitFor("the photos", () -> ((ImageView) grid.getChildAt(0)).getDrawable().getIntrinsicWidth() == 40
                && shadowOf(((ImageView) grid.getChildAt(1)).getDrawable()).getCreatedFromResId() != R.drawable.photo_picker_default_image_1
                && ((ImageView) grid.getChildAt(1)).getDrawable().getIntrinsicWidth() != 40);

        // Cell 1 is the URL. The viewer must get the list as given, duplicate file included, and
        // position 1.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(CPhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(file, url, file), intent.getStringArrayListExtra("PhotoUrlList"));
        assertEquals(1, intent.getIntExtra("Position", -1));
    }
}
