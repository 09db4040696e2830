/*
 * Tests the SDK's photo grids PickPhotoNetView and CPickPhotoView, which mix server URLs with
 * device files, inside the Caller activity, plus the two ImageService compressors and the cache
 * trimming done when a grid is made. setUp prepares a server URL for a red PNG on the test backend
 * and a blue 40 by 30 PNG in the device's Camera media. Tests tap tiles, feed the picker's result
 * to handleResult and read the started intents through ShadowActivity. A grid's limit is checked
 * through the maximum its picker theme receives: the grid's capacity less the URL photos it
 * already holds.
 */
package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dy.aikexue.Host;
import com.dy.photopicker.DeviceMedia;
import com.dy.photopicker.activity.GalleryActivity;
import com.dy.photopicker.activity.PhotoPickerActivity;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.sdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.utils.ImageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** S14: the SDK's photo grids that mix server photos (URLs) with files on the device. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoNetViewTest {

    /** A caller's screen holding one of the grids. */
    public static class Caller extends Activity {
        /**
         * Static so the test can pick the grid type before Robolectric creates the activity;
         * caller() sets it before every build, since the value stays from the previous test.
         */
        static Class<? extends android.view.View> type;
        /**
         * The grid made in onCreate, kept for tests to cast to its type.
         */
        android.view.View view;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            view = type == PickPhotoNetView.class ? new PickPhotoNetView(this) : new CPickPhotoView(this);
            setContentView(view);
        }
    }

    private String url;
    private String file;

    @Before
    public void setUp() {
        url = Host.backend().base() + "/img/red.png";
        file = DeviceMedia.writePng(RuntimeEnvironment.getApplication(), "Camera", "blue.png", Color.BLUE, 40, 30);
    }

    /**
     * Sets the grid type, builds the activity through setup and idles the main looper so work
     * posted during creation has run.
     */
    private static Caller caller(Class<? extends android.view.View> type) {
        Caller.type = type;
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return caller;
    }

    /**
     * A picker result holding one photo at path; the primitive flag comes back through
     * isIsPrimitive.
     */
    private static Intent picked(String path, boolean primitive) {
        Photo photo = new Photo();
        photo.setDataPath(path);
        Intent data = new Intent();
        data.putExtra("pickPhotoData", new ArrayList<>(Arrays.asList(photo)));
        data.putExtra("pickPhotoPrimitive", primitive);
        return data;
    }

    /** A URL photo shows beside a file; the picker gets the places left; its picks join the URL photo. */
    @Test
    public void showsUrlPhotoBesideFile() {
        Caller caller = caller(PickPhotoNetView.class);
        final PickPhotoNetView view = (PickPhotoNetView) caller.view;
        view.setArrayDataPath(new ArrayList<>(Arrays.asList(url, file)));
        // The URL photo arrives in the background, so the grid is polled until it holds both
        // photos.
        Host.waitFor("both photos", () -> view.getPhotoSize() == 2);
        assertEquals(3, view.getChildCount()); // two photos and the add tile
        final ImageView urlImage = (ImageView) view.getChildAt(0).findViewById(R.id.adapter_gridview_photo_item_img);
        ImageView fileImage = (ImageView) view.getChildAt(1).findViewById(R.id.adapter_gridview_photo_item_img);
        assertNotNull(fileImage.getDrawable());
        // The file photo shows at once at its 40 px width, while the server's photo gets its
        // drawable later.
        assertEquals(40, fileImage.getDrawable().getIntrinsicWidth());
        Host.waitFor("the server's photo", () -> urlImage.getDrawable() != null);

        // a tap on the server's photo opens it in the gallery
        urlImage.performClick();
        // A tap on the server's photo starts GalleryActivity for a result; building the gallery
        // from that same intent must show the photo.
        Intent shown = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), shown.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shown).setup().get();
        final ImageView page = (ImageView) gallery.findViewById(R.id.select_photo_gallery_fragment_iv);
        Host.waitFor("the server's photo in the gallery", () -> page.getDrawable() != null);
        assertEquals(64, page.getDrawable().getIntrinsicWidth()); // red.png, 64 px wide

        // the add tile: the picker may add 8 more (9 less one URL photo)
        view.findViewById(R.id.btn_add_photo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(8, ((BaseTheme) started.intent.getSerializableExtra("custom_theme")).getMaxSelectImageSize());

        // the picker returns only another file: the URL photo stays, the unpicked file goes
        String other = DeviceMedia.writePng(RuntimeEnvironment.getApplication(), "Camera", "green.png", Color.GREEN, 30, 30);
        // The result replaces the file photo but keeps the URL photo first; handleResult returns
        // true for the request code the grid started.
        assertTrue(view.handleResult(started.requestCode, Activity.RESULT_OK, picked(other, true)));
        assertEquals(2, view.getPhotoSize());
        assertEquals(url, view.getPhotos().get(0).getDataPath());
        assertEquals(other, view.getPhotos().get(1).getDataPath());
        assertTrue(view.isIsPrimitive());

        // delete by index
        assertTrue(view.delectIndexAt(0));
        assertEquals(1, view.getPhotoSize());
        assertEquals(2, view.getChildCount());
    }

    /** A grid set to hold 4: with one URL photo the picker may add 3, and later adds stop at 4. */
    @Test
    public void configuredMaximumHolds() {
        Caller caller = caller(PickPhotoNetView.class);
        // A second grid, built with maxSize 4 from attributes, becomes the Caller's content.
        final PickPhotoNetView view = new PickPhotoNetView(caller,
                Robolectric.buildAttributeSet().addAttribute(R.attr.maxSize, "4").build());
        caller.setContentView(view);
        view.setArrayDataPath(new ArrayList<>(Arrays.asList(url)));
        Host.waitFor("the URL photo", () -> view.getPhotoSize() == 1);
        view.findViewById(R.id.btn_add_photo).performClick();
        Intent picker = shadowOf(caller).getNextStartedActivityForResult().intent;
        // 4 less the one URL photo leaves 3 for the picker.
        assertEquals(3, ((BaseTheme) picker.getSerializableExtra("custom_theme")).getMaxSelectImageSize());
        // Four adds on a grid already holding one: three fit and the count stops at 4.
        for (int i = 0; i < 4; i++) {
            view.addDataPath(file);
        }
        assertEquals(4, view.getPhotoSize());
    }

    /** CPickPhotoView: URL photos first, then the picks; a tap shows them all; deleting a URL photo drops it. */
    @Test
    public void cPickPhotoViewKeepsUrlsAndPreviews() {
        Caller caller = caller(CPickPhotoView.class);
        CPickPhotoView view = (CPickPhotoView) caller.view;
        view.setUrls(Arrays.asList(url));
        view.findViewById(R.id.btn_add_photo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // 9 less the one URL photo leaves 8, as for PickPhotoNetView.
        assertEquals(8, ((BaseTheme) started.intent.getSerializableExtra("custom_theme")).getMaxSelectImageSize());
        assertTrue(view.handleResult(started.requestCode, Activity.RESULT_OK, picked(file, false)));
        // A non-primitive pick goes to the file paths; the URL list is unchanged.
        assertEquals(Arrays.asList(url), view.getUrls());
        assertEquals(Arrays.asList(file), view.getFilePaths());

        // Tapping the second tile starts CPhotoViewActivity, not for a result, with every photo,
        // URLs first, and position 1.
        view.getChildAt(1).findViewById(R.id.adapter_gridview_photo_item_img).performClick();
        Intent shown = shadowOf(caller).getNextStartedActivity();
        assertEquals(CPhotoViewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(Arrays.asList(url, file), shown.getStringArrayListExtra("PhotoUrlList"));
        assertEquals(1, shown.getIntExtra("Position", -1));

        Photo first = view.getPhotos().get(0);
        // Deleting the URL tile leaves getUrls null once no URL is left, moves the file photo to
        // index 0 and leaves the removed Photo reporting isNull.
        view.getChildAt(0).findViewById(R.id.adapter_gridview_photo_item_select_delete).performClick();
        assertNull(view.getUrls());
        assertEquals(1, view.getPhotoSize());
        assertEquals(file, view.getPhotos().get(0).getDataPath());
        assertTrue(first.isNull());
    }

    /**
     * Both ImageServices: a photo twice the screen's size both ways comes back at the screen's size,
     * even when no quality gets it under the size asked; a file that is no image gives nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageServicesCompressToTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Holds exactly the pixels of a bitmap twice the screen's width and twice its height.
        int[] noise = new int[4 * dm.widthPixels * dm.heightPixels];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            // Opaque noise from a fixed seed repeats between runs and compresses poorly, which
            // keeps the output large at every quality.
            noise[i] = 0xFF000000 | random.nextInt();
        }
        File photo = new File(activity.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(noise, 2 * dm.widthPixels, 2 * dm.heightPixels, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File page = new File(activity.getCacheDir(), "page.png");
        // A .png name over HTML text: neither service can decode it, so both must return null.
        Files.write(page.toPath(), "<html>404</html>".getBytes("UTF-8"));

        for (byte[] jpeg : new byte[][] {ImageService.compressionImg(photo, 0, activity),
                com.dy.photopicker.util.ImageService.compressionImg(photo, 0, activity)}) {
            // From a source twice the screen's width, both services must return JPEG bytes that
            // decode to exactly the screen's width.
            assertEquals(dm.widthPixels, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        }
        assertNull(ImageService.compressionImg(page, 0, activity));
        assertNull(com.dy.photopicker.util.ImageService.compressionImg(page, 0, activity));
    }

    /** A cache over the grid's 10,000 bytes, in files, is trimmed oldest first when a grid is made. */
    @Test
    public void anOversizedCacheIsTrimmed() throws Exception {
        // External storage is marked mounted so its directory can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = new File(Environment.getExternalStorageDirectory(), "cache");
        assertTrue(cache.mkdirs());
        File[] files = new File[4];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(cache, i + ".jpg");
            // Four files of 3000 bytes make 12000, over the 10000 limit; modification times rise
            // with i, so file 0 is the oldest.
            Files.write(files[i].toPath(), new byte[3000]);
            files[i].setLastModified(1000000L * (i + 1));
        }
        // Only creating a grid triggers the trim: the oldest file goes and the newest stays, and
        // dropping one file already brings the total to 9000.
        caller(PickPhotoNetView.class);
        assertFalse(files[0].exists());
        assertTrue(files[3].exists());
    }
}
