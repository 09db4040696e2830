package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.dy.aikexue.Host;
import com.dy.photopicker.DeviceMedia;
import com.dy.photopicker.activity.GalleryActivity;
import com.dy.photopicker.activity.PhotoPickerActivity;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.sdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/** S14: the SDK's photo grids that mix server photos (URLs) with files on the device. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoNetViewTest {

    /** A caller's screen holding one of the grids. */
    public static class Caller extends Activity {
        static Class<? extends android.view.View> type;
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

    private static Caller caller(Class<? extends android.view.View> type) {
        Caller.type = type;
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return caller;
    }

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
        Host.waitFor("both photos", () -> view.getPhotoSize() == 2);
        assertEquals(3, view.getChildCount()); // two photos and the add tile
        final ImageView urlImage = (ImageView) view.getChildAt(0).findViewById(R.id.adapter_gridview_photo_item_img);
        ImageView fileImage = (ImageView) view.getChildAt(1).findViewById(R.id.adapter_gridview_photo_item_img);
        assertNotNull(fileImage.getDrawable());
        assertEquals(40, fileImage.getDrawable().getIntrinsicWidth());
        Host.waitFor("the server's photo", () -> urlImage.getDrawable() != null);

        // a tap on the server's photo opens it in the gallery
        urlImage.performClick();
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

    /** CPickPhotoView: URL photos first, then the picks; a tap shows them all; deleting a URL photo drops it. */
    @Test
    public void cPickPhotoViewKeepsUrlsAndPreviews() {
        Caller caller = caller(CPickPhotoView.class);
        CPickPhotoView view = (CPickPhotoView) caller.view;
        view.setUrls(Arrays.asList(url));
        view.findViewById(R.id.btn_add_photo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(8, ((BaseTheme) started.intent.getSerializableExtra("custom_theme")).getMaxSelectImageSize());
        assertTrue(view.handleResult(started.requestCode, Activity.RESULT_OK, picked(file, false)));
        assertEquals(Arrays.asList(url), view.getUrls());
        assertEquals(Arrays.asList(file), view.getFilePaths());

        view.getChildAt(1).findViewById(R.id.adapter_gridview_photo_item_img).performClick();
        Intent shown = shadowOf(caller).getNextStartedActivity();
        assertEquals(CPhotoViewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(Arrays.asList(url, file), shown.getStringArrayListExtra("PhotoUrlList"));
        assertEquals(1, shown.getIntExtra("Position", -1));

        Photo first = view.getPhotos().get(0);
        view.getChildAt(0).findViewById(R.id.adapter_gridview_photo_item_select_delete).performClick();
        assertNull(view.getUrls());
        assertEquals(1, view.getPhotoSize());
        assertEquals(file, view.getPhotos().get(0).getDataPath());
        assertTrue(first.isNull());
    }
}
