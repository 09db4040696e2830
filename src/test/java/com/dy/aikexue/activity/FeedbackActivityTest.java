/*
 * Tests the feedback screen opened from the profile tab. Each test fills the text fields, adds
 * photos by tapping the grid's last tile, picking camera or gallery in the dialog, and feeding
 * back an activity result pointing at a PNG written to disk. It then submits and checks what
 * `Backend`'s store holds in `suggestions` and `uploads`. Routes are swapped to make the
 * suggestion send fail or the upload return an empty body, and the token is changed to get uploads
 * refused, each time checking that photos are neither lost without reason nor sent twice.
 */
package com.dy.aikexue.activity;

import static com.dy.aikexue.activity.AccountFlow.app;
import static com.dy.aikexue.activity.AccountFlow.dialogMessage;
import static com.dy.aikexue.activity.AccountFlow.open;
import static com.dy.aikexue.activity.AccountFlow.profileTab;
import static com.dy.aikexue.activity.AccountFlow.tap;
import static com.dy.aikexue.activity.AccountFlow.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.Host;
import com.dy.aikexue.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import backend.Backend;

/** J16: send feedback with contact details and photos from the camera or the gallery. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** A small PNG written to the file, as a camera or a gallery would hold it. */
    private static File png(File file) throws Exception {
        // Creates the parent folders first, because the gallery files live in a subfolder of the
        // cache directory that may not exist yet.
        file.getParentFile().mkdirs();
        try (InputStream in = app().getResources().openRawResource(R.drawable.pic_btn_3x);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            int n;
            // `read` returns -1 at end of stream, which ends the copy. The buffer is 4096 bytes
            // long, so it never reads 0 before then.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }

    /**
     * Puts the value into the EditText with that id, as typing would.
     */
    private static void text(FeedbackActivity s, int id, String value) {
        ((EditText) s.findViewById(id)).setText(value);
    }

    /** Taps the grid's last entry (the "add" tile) and picks the option of the photo dialog. */
    private static ShadowActivity.IntentForResult pick(FeedbackActivity s, int option) {
        GridView grid = s.findViewById(R.id.fb_gridView);
        // The last grid entry is always the add tile while fewer than six photos are held. With no
        // photos the count is 1, so index 0 is tapped.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(option).performClick();
        // Choosing an option must close the dialog before the picker is started.
        assertFalse(dialog.isShowing());
        // Returns the `startActivityForResult` call that the option queued, with its intent and
        // request code.
        return shadowOf(s).getNextStartedActivityForResult();
    }

    private static void fromGallery(FeedbackActivity s, File photo) {
        ShadowActivity.IntentForResult asked = pick(s, R.id.rl_personal_select_two);
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        assertEquals(2, asked.requestCode);
        // Delivers a file Uri for the photo as the chosen item, as a gallery app would return it.
        shadowOf(s).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private static void submit(FeedbackActivity s) {
        tap(s.findViewById(R.id.fb_yes));
    }

    /** From the profile tab: a camera photo and a gallery photo are uploaded and the suggestion names both. */
    @Test
    public void feedbackWithTwoPhotosReachesTheStandIn() throws Exception {
        Backend b = Host.backend();
        FeedbackActivity fb = open(profileTab(), R.id.rl_user_encourage, FeedbackActivity.class);
        text(fb, R.id.fb_content, "实验加载太慢了");
        text(fb, R.id.fb_phoneNum, "13812345678");
        text(fb, R.id.fb_qq, "10001");

        ShadowActivity.IntentForResult camera = pick(fb, R.id.rl_personal_select_one);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        // The camera is told to write through a content Uri from the app's
        // `com.dy.aikexue.provider` authority, not a file Uri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.dy.aikexue.provider", output.getAuthority());
        // The PNG is written to the path the screen reads the camera shot from before the result
        // arrives. RESULT_OK comes with null data, as from a camera given an output Uri.
        png(new File(BaseApp.temPhotoDir + "tempImg.png"));
        shadowOf(fb).receiveResult(camera.intent, Activity.RESULT_OK, null);

        fromGallery(fb, png(new File(app().getCacheDir(), "gallery/flower.png")));
        GridView grid = fb.findViewById(R.id.fb_gridView);
        // Two photos plus the add tile make three entries.
        assertEquals(3, grid.getAdapter().getCount());

        submit(fb);
        Host.waitFor("the suggestion", () -> b.store.suggestions.size() == 1);
        // The screen finishes only once the suggestion has been answered, so the toast is read
        // after that.
        Host.waitFor("the answer", fb::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());

        JsonObject s = b.store.suggestions.get(0);
        assertEquals("ANDROID", s.get("source").getAsString());
        assertEquals("实验加载太慢了", s.get("context").getAsString());
        JsonObject contact = s.getAsJsonObject("contact");
        assertEquals("13812345678", contact.get("phone").getAsString());
        assertEquals("10001", contact.get("qq").getAsString());
        assertEquals("", contact.get("weixin").getAsString());
        JsonArray images = s.getAsJsonArray("images");
        assertEquals(2, images.size());
        assertEquals(2, b.store.uploads.size());
        for (JsonElement url : images) {
            // Each image URL carries in its `id` query parameter the key of an upload in the
            // store. Every upload is named "file.jpg", whatever the source file was called.
            String id = Uri.parse(url.getAsString()).getQueryParameter("id");
            assertTrue(url + " was uploaded", b.store.uploads.containsKey(id));
            assertEquals("file.jpg", b.store.uploads.get(id).name);
        }
    }

    /** Sent again after a failed send, the suggestion names each photo once. */
    @Test
    public void aSecondSendAfterAFailureNamesEachPhotoOnce() throws Exception {
        Backend b = Host.backend();
        FeedbackActivity fb = open(profileTab(), R.id.rl_user_encourage, FeedbackActivity.class);
        text(fb, R.id.fb_content, "再发一次");
        fromGallery(fb, png(new File(app().getCacheDir(), "gallery/a.png")));
        // The real route is kept so it can be restored after the forced failure.
        Backend.Route addSuggestion = b.route("/pub/api/addSuggestion");
        b.route("/pub/api/addSuggestion", req -> {
            throw new java.io.IOException("down");
        });
        // The latest alert dialog before the send is captured and passed to `dialogMessage`.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submit(fb);
        assertEquals("意见反馈失败，请检查网络设置", dialogMessage(before));
        b.route("/pub/api/addSuggestion", addSuggestion);

        // The photo from the failed attempt must not be listed again, so the resent suggestion
        // holds exactly one image.
        submit(fb);
        Host.waitFor("the suggestion", () -> b.store.suggestions.size() == 1);
        assertEquals(1, b.store.suggestions.get(0).getAsJsonArray("images").size());
    }

    /** Without text nothing is sent and the screen says why. */
    @Test
    public void emptyContentIsRefused() {
        Backend b = Host.backend();
        FeedbackActivity fb = open(profileTab(), R.id.rl_user_encourage, FeedbackActivity.class);
        text(fb, R.id.fb_phoneNum, "13812345678");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submit(fb);
        assertEquals("反馈信息不可为空", dialogMessage(before));
        // Lets pending work finish, so an empty store proves nothing was sent rather than not sent
        // yet.
        Host.settle();
        assertTrue(b.store.suggestions.isEmpty());
        assertFalse(fb.isFinishing());
    }

    /** Six photos fill the grid (the tile gives way to the sixth) and all six are uploaded. */
    @Test
    public void sixPhotosAreAllUploaded() throws Exception {
        Backend b = Host.backend();
        FeedbackActivity fb = open(profileTab(), R.id.rl_user_encourage, FeedbackActivity.class);
        text(fb, R.id.fb_content, "六张图");
        for (int i = 1; i <= 6; i++) {
            fromGallery(fb, png(new File(app().getCacheDir(), "gallery/p" + i + ".png")));
        }
        GridView grid = fb.findViewById(R.id.fb_gridView);
        // At six photos the add tile is gone, so the grid holds six entries, not seven.
        assertEquals(6, grid.getAdapter().getCount());
        submit(fb);
        Host.waitFor("the suggestion", () -> b.store.suggestions.size() == 1);
        assertEquals(6, b.store.suggestions.get(0).getAsJsonArray("images").size());
        assertEquals(6, b.store.uploads.size());
    }

    /** An upload refused for an expired login (301) still lets the suggestion go, without that photo. */
    @Test
    public void aRefusedUploadDoesNotHoldTheSuggestionBack() throws Exception {
        Backend b = Host.backend();
        FeedbackActivity fb = open(profileTab(), R.id.rl_user_encourage, FeedbackActivity.class);
        text(fb, R.id.fb_content, "登录过期了");
        fromGallery(fb, png(new File(app().getCacheDir(), "gallery/a.png")));
        // With an unknown token `Backend` refuses the upload, yet the suggestion still goes out
        // with an empty image list.
        user().setToken("expired");
        submit(fb);
        Host.waitFor("the suggestion", () -> b.store.suggestions.size() == 1);
        assertEquals(0, b.store.suggestions.get(0).getAsJsonArray("images").size());
        assertTrue(b.store.uploads.isEmpty());
        Host.waitFor("the answer", fb::isFinishing);
    }

    /** An upload answered with an empty body does not hold the suggestion back either. */
    @Test
    public void anEmptyUploadAnswerDoesNotHoldTheSuggestionBack() throws Exception {
        Backend b = Host.backend();
        FeedbackActivity fb = open(profileTab(), R.id.rl_user_encourage, FeedbackActivity.class);
        text(fb, R.id.fb_content, "空的回答");
        fromGallery(fb, png(new File(app().getCacheDir(), "gallery/a.png")));
        Backend.Route upload = b.route("/usr/api/uload");
        b.route("/usr/api/uload", req -> req.reply("application/json", new byte[0]));
        try {
            submit(fb);
            Host.waitFor("the suggestion", () -> b.store.suggestions.size() == 1);
        } finally {
            // Restored in `finally`, so the route is back even when the wait fails.
            b.route("/usr/api/uload", upload);
        }
        assertEquals(0, b.store.suggestions.get(0).getAsJsonArray("images").size());
    }
}
