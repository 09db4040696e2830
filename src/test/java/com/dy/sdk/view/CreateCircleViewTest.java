/*
 * Exercises CreateCircleView against the in-process Backend: photos arrive as an activity result,
 * the send button enables, photos upload, the discussion is created and cached, and offline posts
 * queue until a connectivity broadcast. setUp gives each test a fresh user, an activity showing
 * the view, and a listener that records every code passed to sendCircle. Tests wait on that list,
 * or on toasts and cards, through Host.waitFor rather than on fixed delays, because the requests
 * finish in the background. Where a test swaps a backend route for a failing or slow handler, it
 * saves the original and puts it back in finally, so a failed assertion still restores it.
 */
package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.photopicker.model.Photo;
import com.dy.sdk.R;
import com.dy.sdk.bean.CardBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.Store;

/** S10: a course-circle post with photos, sent at once or queued while offline. */
@RunWith(RobolectricTestRunner.class)
public class CreateCircleViewTest {
    private Activity activity;
    private Backend backend;
    private Store.User user;
    private CreateCircleView view;
    /**
     * Every code reported through sendCircle, in arrival order; tests count HTTP_OK entries in it.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() {
        backend = Host.backend();
        user = backend.store.newUser();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CreateCircleView(activity);
        activity.setContentView(view);
        String head = backend.base() + "/";
        // "course7" is the scope the posts carry and the key under which later assertions find the
        // cached card and the offline queue; both base addresses point at the test backend.
        view.init("course7", "1", user.token, head, head);
        view.setSendCircleListener(new CreateCircleView.SendCircleListener() {
            @Override
            public void closeCircle() {
            }

            @Override
            public void sendCircle(int code) {
                codes.add(code);
            }
        });
    }

    /**
     * Writes a one-colour 40 by 30 JPEG into the cache directory and wraps it in a Photo holding
     * the file's path and size, so the view has a real file to read and upload.
     */
    private Photo photo(String name, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo p = new Photo();
        p.setDataPath(file.getPath());
        p.setSize(file.length());
        return p;
    }

    /** The photos come back from the picker as the Activity's result. */
    private void pick(Photo... photos) {
        ArrayList<Photo> list = new ArrayList<>();
        for (Photo p : photos) {
            list.add(p);
        }
        // These extras are the keys the view reads from the picker's result; the request code 5 is
        // handed straight to onActivityResult.
        Intent data = new Intent().putExtra("pickPhotoData", list).putExtra("pickPhotoPrimitive", false);
        view.onActivityResult(5, Activity.RESULT_OK, data);
    }

    private Button send() {
        return (Button) view.findViewById(R.id.btn_course_content_send_note);
    }

    /** Text and two photos: both are uploaded, one after the other, and the post names both URLs. */
    @Test
    public void postsTextWithTwoPhotos() throws Exception {
        // Send stays disabled while there is neither text nor a photo.
        assertFalse(send().isEnabled());
        pick(photo("a.jpg", Color.RED), photo("b.jpg", Color.BLUE));
        assertEquals("2", ((TextView) view.findViewById(R.id.tv_count)).getText().toString());
        assertTrue(send().isEnabled());
        view.et_note.setText("今天的实验很有趣");
        // The counter shows the note's 8 characters against the limit.
        assertEquals("8/150", ((TextView) view.findViewById(R.id.tv_size)).getText().toString());
        send().performClick();

        // The listener, not the click, signals the end, since the uploads and the post run in the
        // background.
        Host.waitFor("the post", () -> codes.contains(CreateCircleView.HTTP_OK));
        assertEquals(activity.getString(R.string.pubiishSucceed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.store.discussions.size());
        JsonObject root = backend.store.discussions.get(0).getAsJsonObject("root");
        assertEquals("今天的实验很有趣", root.get("content").getAsString());
        assertEquals("10", root.get("type").getAsString());
        assertEquals(1, root.getAsJsonObject("acl").get("ALL").getAsInt());
        assertEquals("course7", backend.store.discussions.get(0).getAsJsonArray("scopes").get(0).getAsString());
        JsonArray imgs = root.getAsJsonObject("files").getAsJsonArray("IMG");
        assertEquals(2, imgs.size());
        assertEquals(2, backend.store.uploads.size());
        // Builds the expected URLs in the order the store iterates its uploads; once quotes are
        // stripped and commas spaced, the comparison passes only if the post lists the same URLs
        // in the same order.
        List<String> uploaded = new ArrayList<>();
        for (Store.Upload u : backend.store.uploads.values()) {
            uploaded.add(backend.base() + "/pub/api/file?id=" + u.id);
        }
        assertEquals(uploaded.toString(), imgs.toString().replace("\"", "").replace(",", ", "));
        // After success the note is emptied and send is disabled again.
        assertEquals("", view.et_note.getText().toString());
        assertFalse(send().isEnabled());
        // The new discussion's id appears in the course's cached entry under "temp2".
        assertTrue(activity.getSharedPreferences("temp2", 0).getString("course7", "").contains(root.get("_id").getAsString()));
    }

    /** A failed upload, the second of two and then the first, stops the post and says so. */
    @Test
    public void aFailedUploadStopsThePost() throws Exception {
        // Keeps the normal upload handler so the wrapper can pass through to it and finally can
        // restore it.
        Backend.Route upload = backend.route("/usr/api/uload");
        final List<Integer> fail = new ArrayList<>();
        final int[] calls = {0};
        final JsonObject failed = new JsonObject();
        failed.addProperty("code", 1);
        // Numbers every upload call across both sends; a call whose number is in fail answers with
        // code 1 instead of storing anything.
        backend.route("/usr/api/uload", req -> fail.contains(++calls[0]) ? failed : upload.handle(req));
        try {
            pick(photo("a.jpg", Color.RED), photo("b.jpg", Color.BLUE));
            view.et_note.setText("两张照片");
            // First send: call 1 uploads photo a and call 2, for photo b, fails.
            fail.add(2);
            send().performClick();
            Host.waitFor("the upload error", () -> activity.getString(R.string.uploadingPhotoError).equals(ShadowToast.getTextOfLatestToast()));
            // Cleared so the next wait can only pass on a fresh toast.
            ShadowToast.reset();
            // Second send: call 3 is its first upload and fails at once; the total of 3 calls
            // shows nothing is uploaded after a failure.
            fail.add(3);
            send().performClick();
            Host.waitFor("the upload error", () -> activity.getString(R.string.uploadingPhotoError).equals(ShadowToast.getTextOfLatestToast()));
            // Lets outstanding work run, so any post still on its way would reach the store before
            // the checks.
            Host.settle();
        } finally {
            backend.route("/usr/api/uload", upload);
        }
        assertEquals(3, calls[0]);
        assertTrue(backend.store.discussions.isEmpty());
        assertFalse(codes.contains(CreateCircleView.HTTP_OK));
    }

    /** Two discussions: the course's cached card holds both, newest first; the card handed on can be serialized. */
    @Test
    public void discussionsJoinTheCachedCard() throws Exception {
        final List<CardBean> cards = new ArrayList<>();
        // In discussion mode each successful post hands a CardBean to this callback; each loop
        // waits for the list to grow before sending the next text.
        view.setSendDiscussOk(cards::add);
        view.setIsSendDisscuss(true);
        for (String text : new String[]{"第一个问题", "第二个问题"}) {
            final int before = cards.size();
            view.et_note.setText(text);
            send().performClick();
            Host.waitFor(text, () -> cards.size() > before);
        }
        // The cached card under "temp2" and "course7", parsed back, must hold both discussions
        // with the newest at index 0.
        CardBean cached = new Gson().fromJson(activity.getSharedPreferences("temp2", 0).getString("course7", ""), CardBean.class);
        assertEquals(2, cached.getData().getDiscuss().size());
        assertEquals("第二个问题", cached.getData().getDiscuss().get(0).getRoot().getContent());
        // Throws if anything the handed-on card holds is not Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(cards.get(1));
    }

    /** Nothing to send: neither text nor photos. */
    @Test
    public void anEmptyPostIsNotSent() {
        // Called directly because the button is disabled while empty; the toast is checked at
        // once, so the refusal happens before any request.
        view.sendCircleMsm();
        assertEquals(activity.getString(R.string.cannotSendEmptyinFormation), ShadowToast.getTextOfLatestToast());
        assertTrue(codes.isEmpty());
    }

    /** A picked photo that is gone by the time of sending stops the post. */
    @Test
    public void aMissingPhotoStopsThePost() throws Exception {
        Photo gone = photo("gone.jpg", Color.GREEN);
        pick(gone);
        // Deleted after picking, so the file check at send time is what stops the post, and it
        // stops it before the toast is read.
        new File(gone.getDataPath()).delete();
        send().performClick();
        assertEquals(activity.getString(R.string.selectPhotoCannotExist), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store.discussions.isEmpty());
    }

    /**
     * Offline, two posts with a photo each wait in "tempmessage" and go out one after the other
     * when the network comes back, each with its own photo, leaving the post being written and
     * another course's queue alone.
     */
    @Test
    public void offlinePostsGoOutWhenTheNetworkReturns() throws Exception {
        // Offline saving is on and the connectivity receiver registered before the network is
        // taken away; a null active network means offline.
        view.isSaveOfflineMessage(true);
        view.registerReceiver();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (String text : new String[]{"离线时写的", "第二条"}) {
            pick(photo(text + ".jpg", Color.RED));
            view.et_note.setText(text);
            send().performClick();
        }
        // Both sends were refused with the offline toast, the first text is queued under the
        // course's key, and nothing reached the backend.
        assertEquals(activity.getString(R.string.cannotNetWorkSendCircle), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSharedPreferences("tempmessage", 0).getString("course7", "").contains("离线时写的"));
        assertTrue(backend.store.discussions.isEmpty());
        // Text written after queueing must survive the flush, and another course's queue under
        // "course8" must stay as set.
        view.et_note.setText("正在写");
        activity.getSharedPreferences("tempmessage", 0).edit().putString("course8", "{\"list\":[]}").commit();

        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        Backend.Route create = backend.route("/usr/api/createDiscuss");
        // Each post waits 500 ms, so flushes that overlapped would mix up texts or photos; the
        // loop below checks each post has its own text and exactly one photo, in queue order.
        backend.route("/usr/api/createDiscuss", req -> { // a slow answer to each post
            Thread.sleep(500);
            return create.handle(req);
        });
        try {
            // The broadcast wakes the receiver; the wait passes once exactly two posts report
            // HTTP_OK.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Host.waitFor("the queued posts", () -> Collections.frequency(codes, CreateCircleView.HTTP_OK) == 2);
        } finally {
            backend.route("/usr/api/createDiscuss", create);
        }
        for (int i = 0; i < 2; i++) {
            JsonObject root = backend.store.discussions.get(i).getAsJsonObject("root");
            assertEquals(i == 0 ? "离线时写的" : "第二条", root.get("content").getAsString());
            assertEquals(1, root.getAsJsonObject("files").getAsJsonArray("IMG").size());
        }
        assertEquals("正在写", view.et_note.getText().toString());
        // The sent queue for "course7" is emptied to an empty string.
        assertEquals("", activity.getSharedPreferences("tempmessage", 0).getString("course7", ""));
        assertEquals("{\"list\":[]}", activity.getSharedPreferences("tempmessage", 0).getString("course8", "")); // another course's queue stays
        view.upRegiterReceiver();
    }
}
