/*
 * End-to-end Robolectric tests of PickPhotoView, PhotoPickerActivity and GalleryActivity.
 * Robolectric only records the intents an activity starts, so each test builds the next activity
 * from the recorded intent and returns that activity's result by hand with receiveResult. setUp
 * installs DeviceMedia with three images whose dates make the newest-first order blue, green, red.
 * The main looper is idled after most steps, so posted work such as loading photos and laying out
 * tiles runs before the asserts.
 */
package com.dy.photopicker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dy.aikexue.R;
import com.dy.photopicker.DeviceMedia;
import com.dy.photopicker.activity.GalleryActivity;
import com.dy.photopicker.activity.PhotoPickerActivity;
import com.dy.photopicker.model.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** S14: a caller's grid of picked photos, the picker over the device's photos, and its preview. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoViewTest {

    /** A caller's screen: a PickPhotoView, with the picker's result handed to it. */
    public static class Caller extends Activity {
        /**
         * This is static because Robolectric constructs the activity itself; a test sets it before
         * caller(), and setUp resets it to null so one test's attributes never leak into the next.
         */
        static AttributeSet attrs;
        PickPhotoView view;
        /**
         * This holds the photos handed to the delete listener, in the order of deletion, so a test
         * can check identity with assertSame.
         */
        final ArrayList<Photo> deleted = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            view = new PickPhotoView(this, attrs);
            view.setOnDeletePhotoListener(new PickPhotoView.onDeletePhotoListener() {
                @Override
                public void onDeletePhoto(View v, Photo photo) {
                    deleted.add(photo);
                }
            });
            setContentView(view);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result is forwarded with its request and result codes; the originalFlag test
            // shows that a cancelled result passed this way leaves the view unchanged.
            view.handleResult(requestCode, resultCode, data);
        }
    }

    private Context app;
    private String red, green, blue;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Caller.attrs = null;
        DeviceMedia.install();
        // Dates 100, 200 and 300 make blue the newest, so grid positions 0, 1 and 2 hold blue,
        // green and red. The first two images share the Camera bucket, and blue is alone in
        // Screenshots.
        red = DeviceMedia.addImage(app, "Camera", "red.png", Color.RED, 40, 30, 100);
        green = DeviceMedia.addImage(app, "Camera", "green.png", Color.GREEN, 40, 30, 200);
        blue = DeviceMedia.addImage(app, "Screenshots", "blue.png", Color.BLUE, 30, 40, 300);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Caller caller() {
        // setup() runs create, start and resume; the idle that follows lets the view build and lay
        // out its tiles before the test reads them.
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        idle();
        return caller;
    }

    /** Taps the add tile and opens the picker it starts. */
    private PhotoPickerActivity openPicker(Caller caller, ShadowActivity.IntentForResult[] started) {
        caller.findViewById(R.id.btn_add_photo).performClick();
        // The array is an out-parameter, so the test can later return the picker's result against
        // the same intent the caller started it with.
        started[0] = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // The picker is built from the exact intent the caller started, so whatever the caller put
        // in it reaches the picker.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started[0].intent).setup().get();
        idle();
        return picker;
    }

    private static void tapPhoto(PhotoPickerActivity picker, int position) {
        GridView grid = (GridView) picker.findViewById(R.id.activity_photo_gridview);
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; with three photos all rows fit, and the shift is zero.
        grid.getChildAt(position - grid.getFirstVisiblePosition()).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ArrayList<String> paths(ArrayList<Photo> photos) {
        ArrayList<String> paths = new ArrayList<>();
        for (Photo p : photos) {
            paths.add(p.getDataPath());
        }
        return paths;
    }

    /** Picks two photos, previews them, gets both back in the grid, and deletes one. */
    @Test
    public void picksTwoPreviewsThemGetsThemBackAndDeletesOne() {
        Caller caller = caller();
        // Before any pick, the view holds just the add tile.
        assertEquals(1, caller.view.getChildCount()); // only the add tile
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PhotoPickerActivity picker = openPicker(caller, started);

        // all of the device's photos, newest first, under the album "all"
        GridView grid = (GridView) picker.findViewById(R.id.activity_photo_gridview);
        // Three items means the default album lists photos from both buckets.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(blue, ((Photo) grid.getAdapter().getItem(0)).getDataPath());
        assertEquals("全部照片和视频", text(picker, R.id.activity_select_photo_album));
        assertEquals("完成", text(picker, R.id.activity_select_photo_layout_next_btn));

        tapPhoto(picker, 0);
        // Positions 0 and 2 pick blue and red, and the button shows 2 picked of a default limit of
        // 9.
        tapPhoto(picker, 2);
        assertEquals("完成(2/9)", text(picker, R.id.activity_select_photo_layout_next_btn));
        assertEquals("预览(2)", text(picker, R.id.activity_select_photo_layout_preview_btn));

        // preview: both pages, from the first
        picker.findViewById(R.id.activity_select_photo_layout_preview_btn).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), preview.intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, preview.intent).setup().get();
        idle();
        // The index is 1-based, as page/total: 1/2 on the first page and 2/2 after moving to page
        // 1.
        assertEquals("1/2", text(gallery, R.id.activity_select_photo_gallery_title_index));
        ((ViewPager) gallery.findViewById(R.id.select_photo_gallery_view_pager)).setCurrentItem(1, false);
        idle();
        assertEquals("2/2", text(gallery, R.id.activity_select_photo_gallery_title_index));
        // On the second page the select-state button is visible, so red is still picked in the
        // preview.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.adapter_gridview_photo_item_btn_select).getVisibility());
        gallery.findViewById(R.id.title_left_bt).performClick();
        assertTrue(gallery.isFinishing());
        // The gallery's own result code and intent are handed back, and the unchanged count shows
        // that the picker keeps both picks.
        shadowOf(picker).receiveResult(preview.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals("完成(2/9)", text(picker, R.id.activity_select_photo_layout_next_btn));

        picker.findViewById(R.id.activity_select_photo_layout_next_btn).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // This is returned against the caller's original intent, so the request code matches the
        // one the caller used when it started the picker.
        shadowOf(caller).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();

        // two photo tiles, then the add tile
        PickPhotoView view = caller.view;
        assertEquals(2, view.getPhotoSize());
        assertEquals(blue, view.getPhotos().get(0).getDataPath());
        // The grid keeps the picker's order, newest first: blue before red, not the order in which
        // they were tapped.
        assertEquals(red, view.getPhotos().get(1).getDataPath());
        assertEquals(3, view.getChildCount());
        // Each photo tile is tagged with its Photo object, which is how a tile maps back to the
        // list.
        assertSame(view.getPhotos().get(0), view.getChildAt(0).getTag());
        assertEquals(R.id.btn_add_photo, view.getChildAt(2).getId());
        assertTrue(view.getChildAt(0).getWidth() > 0);
        // A nonzero width proves layout ran, and equal width and height show that the tiles are
        // square.
        assertEquals(view.getChildAt(0).getWidth(), view.getChildAt(0).getHeight());

        // delete the first
        Photo first = view.getPhotos().get(0);
        // Tapping the delete button inside the first tile removes blue, drops one child, and hands
        // the listener the same Photo instance.
        view.getChildAt(0).findViewById(R.id.adapter_gridview_photo_item_select_delete).performClick();
        assertEquals(1, view.getPhotoSize());
        assertEquals(red, view.getPhotos().get(0).getDataPath());
        assertEquals(2, view.getChildCount());
        assertEquals(1, caller.deleted.size());
        assertSame(first, caller.deleted.get(0));
    }

    /** No more than the maximum: the picker refuses another, and a full grid has no add tile until one is deleted. */
    @Test
    public void maximumCount() {
        // maxSize comes from the view's XML attributes, so it is set on the static attrs before
        // caller() builds the view.
        Caller.attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.maxSize, "2").build();
        Caller caller = caller();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PhotoPickerActivity picker = openPicker(caller, started);
        tapPhoto(picker, 0);
        tapPhoto(picker, 1);
        // The third tap would exceed the limit of 2, so the picker shows a toast and the count
        // stays at 2/2.
        tapPhoto(picker, 2);
        assertEquals("最多只能选择2张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", text(picker, R.id.activity_select_photo_layout_next_btn));
        // a second tap on a picked photo unpicks it
        tapPhoto(picker, 1);
        assertEquals("完成(1/2)", text(picker, R.id.activity_select_photo_layout_next_btn));
        // Position 1 (green) was unpicked, so tapping position 2 picks red, and the result holds
        // blue and red.
        tapPhoto(picker, 2);
        picker.findViewById(R.id.activity_select_photo_layout_next_btn).performClick();
        shadowOf(caller).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();

        PickPhotoView view = caller.view;
        assertEquals(2, view.getPhotoSize());
        assertEquals(2, view.getChildCount());
        // With the grid full at maxSize, the add tile is removed, so the two children are both
        // photos.
        assertNull(view.findViewById(R.id.btn_add_photo));

        view.getChildAt(1).findViewById(R.id.adapter_gridview_photo_item_select_delete).performClick();
        idle();
        assertEquals(1, view.getPhotoSize());
        // The child count stays 2 because the add tile comes back in place of the deleted photo.
        assertEquals(2, view.getChildCount());
        assertNotNull(view.findViewById(R.id.btn_add_photo));

        // opened again, the picker starts from the photo in the grid
        picker = openPicker(caller, started);
        assertEquals("完成(1/2)", text(picker, R.id.activity_select_photo_layout_next_btn));
    }

    /** The "original" flag: shown with the picked size, kept through the preview, handed back to the grid. */
    @Test
    public void originalFlag() {
        Caller caller = caller();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PhotoPickerActivity picker = openPicker(caller, started);
        // Before "original" is turned on, the label shows no size.
        assertEquals("原图", text(picker, R.id.activity_select_photo_layout_primitive_tv));
        tapPhoto(picker, 0);
        tapPhoto(picker, 1);
        picker.findViewById(R.id.activity_select_photo_layout_primitive_layout).performClick();
        assertTrue(picker.findViewById(R.id.activity_select_photo_layout_primitive).isSelected());
        // The expected text is built from the byte lengths of blue and green, the photos at
        // positions 0 and 1, through Formatter.formatFileSize as the picker shows it.
        String size = android.text.format.Formatter.formatFileSize(picker, new File(blue).length() + new File(green).length());
        assertEquals("原图(共" + size + ")", text(picker, R.id.activity_select_photo_layout_primitive_tv));

        // in the preview: unpick the first page, turn "original" off and on again
        picker.findViewById(R.id.activity_select_photo_layout_preview_btn).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        // The flag travels to the preview as the extra "pickPhotoPrimitive".
        assertTrue(preview.intent.getBooleanExtra("pickPhotoPrimitive", false));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, preview.intent).setup().get();
        // On the first page, blue, the scope button unpicks it, and the unselect state shows.
        gallery.findViewById(R.id.adapter_gridview_photo_item_btn_scope).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.adapter_gridview_photo_item_btn_unselect).getVisibility());
        gallery.findViewById(R.id.activity_select_photo_layout_primitive_layout).performClick();
        // Two taps turn the flag off and back on, so it ends on and must still come back set.
        gallery.findViewById(R.id.activity_select_photo_layout_primitive_layout).performClick();
        // Leaving by back also finishes the gallery with a result, and the picker then counts only
        // green.
        gallery.onBackPressed();
        idle();
        assertTrue(gallery.isFinishing());
        shadowOf(picker).receiveResult(preview.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals("完成(1/9)", text(picker, R.id.activity_select_photo_layout_next_btn));

        picker.findViewById(R.id.activity_select_photo_layout_next_btn).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(result.getBooleanExtra("pickPhotoPrimitive", false));
        shadowOf(caller).receiveResult(started[0].intent, Activity.RESULT_OK, result);
        // The flag reaches the view only through the result intent's extra, which was checked just
        // before.
        assertTrue(caller.view.isIsPrimitive());
        assertEquals(1, caller.view.getPhotoSize());
        assertEquals(green, caller.view.getPhotos().get(0).getDataPath());

        // a cancelled picker changes nothing
        picker = openPicker(caller, started);
        picker.findViewById(R.id.title_left_bt).performClick();
        // The title's left button finishes the picker; passing back its own result code leaves
        // both the photos and the flag as they were.
        shadowOf(caller).receiveResult(started[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, caller.view.getPhotoSize());
        assertTrue(caller.view.isIsPrimitive());
    }

    /** Albums: one per folder after "all"; a photo whose file is gone can't be picked. */
    @Test
    public void albumsAndMissingFile() {
        Caller caller = caller();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PhotoPickerActivity picker = openPicker(caller, started);
        picker.findViewById(R.id.activity_select_photo_album_layout_click).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.activity_select_photo_shadow_layout).getVisibility());
        android.widget.ListView albums = (android.widget.ListView) picker.findViewById(R.id.popupwindow_select_photo_album_listview);
        // Three entries: the all-photos album plus one per bucket, Camera and Screenshots.
        assertEquals(3, albums.getAdapter().getCount());
        // Position 2 is the Screenshots album; performItemClick is given a null view because only
        // the position and id matter here.
        albums.performItemClick(null, 2, 2);
        idle();
        assertEquals("Screenshots", text(picker, R.id.activity_select_photo_album));
        GridView grid = (GridView) picker.findViewById(R.id.activity_photo_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // Choosing an album also hides the shadow layer that opening the list showed.
        assertEquals(View.GONE, picker.findViewById(R.id.activity_select_photo_shadow_layout).getVisibility());

        // Only the file is deleted; its MediaStore row remains, so the tile is still listed, and
        // the tap then finds the file gone.
        assertTrue(new File(blue).delete());
        tapPhoto(picker, 0);
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("完成", text(picker, R.id.activity_select_photo_layout_next_btn));
        // Nothing was picked, so the finish button shows no count and the preview button is
        // disabled.
        assertFalse(picker.findViewById(R.id.activity_select_photo_layout_preview_btn).isEnabled());
    }
}
