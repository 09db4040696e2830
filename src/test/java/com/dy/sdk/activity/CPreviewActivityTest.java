/*
 * Opens CPreviewActivity with intents made by previewFile for each kind of file and checks where
 * it sends the user. Document pages go to CPhotoViewActivity, a video by fid goes to
 * CPlayVideoActivity, audio and text go to WebViewActivity, and any other file is offered as a
 * download that is then opened with ACTION_VIEW. Files f1, f2, f4, f5 and f7 live in the backend's
 * store; some tests edit the stored JSON to stand for conversion ending on the server. A screen
 * that hands off finishes, so waiting for isFinishing means the file info has arrived. Otherwise
 * the tv_result status text shows the outcome.
 */
package com.dy.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import backend.Backend;

/** S1: a file is previewed by its type, as another app's screen asks for it. */
@RunWith(RobolectricTestRunner.class)
public class CPreviewActivityTest {
    private Backend backend;
    private String token;
    private Application app;

    @Before
    public void setUp() {
        // Used to build intents, find the download folder and catch activities started from the
        // application context.
        app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        token = backend.store.newUser().token;
    }

    /**
     * Runs the full setup cycle; the controller is not kept, so these screens are never destroyed.
     */
    private CPreviewActivity open(Intent intent) {
        ActivityController<CPreviewActivity> c = Robolectric.buildActivity(CPreviewActivity.class, intent).setup();
        return c.get();
    }

    /**
     * The status line where the screen reports conversion in progress, failure, retry or no
     * preview.
     */
    private String status(CPreviewActivity a) {
        return ((TextView) a.findViewById(R.id.tv_result)).getText().toString();
    }

    @Test
    public void documentIsShownAsItsPages() {
        // Type doc with a fid and token and no path, so the screen looks up f1 on the backend.
        CPreviewActivity preview = open(CPreviewActivity.previewFile(app, "doc", null, "实验报告模板.pdf", "f1", token));
        Host.waitFor("the file info", preview::isFinishing);

        // The shadow records the hand-off instead of starting it, so the test builds the viewer
        // itself from the same intent.
        Intent pages = shadowOf(preview).getNextStartedActivity();
        assertEquals(CPhotoViewActivity.class.getName(), pages.getComponent().getClassName());
        ArrayList<String> urls = pages.getStringArrayListExtra("PhotoUrlList");
        // f1 has three pages, and the first one is the backend's blue image.
        assertEquals(3, urls.size());
        assertEquals(backend.base() + "/img/blue.png", urls.get(0));

        CPhotoViewActivity viewer = Robolectric.buildActivity(CPhotoViewActivity.class, pages).setup().get();
        // The index label is position + 1 over the total, so the first page shows 1/3.
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.tv_photo_index)).getText().toString());
        assertEquals("实验报告模板.pdf", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.vp_photo);
        // Page images load asynchronously; this waits until the pager's first child has a
        // drawable.
        Host.waitFor("the first page's image", () -> pager.getChildCount() > 0
                && ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() != null);
        // Moving to position 2 changes the label to 3/3.
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.tv_photo_index)).getText().toString());
    }

    @Test
    public void fileInConversionIsAskedAgainOnTap() {
        CPreviewActivity preview = open(CPreviewActivity.previewFile(app, "doc", null, "化学课件.ppt", "f4", token));
        // f4 is still being converted, so the screen stays open and shows a status that can be
        // tapped to refresh.
        Host.waitFor("the file info", () -> status(preview).length() > 0);
        assertEquals("文件正在转码中, 点击刷新", status(preview));
        assertFalse(preview.isFinishing());

        // the conversion ends on the server; a tap on the status asks again
        JsonObject file = backend.store.files.get("f4");
        file.addProperty("status", "done");
        JsonArray pages = new JsonArray();
        pages.add(backend.base() + "/img/red.png");
        file.add("pages", pages);
        preview.findViewById(R.id.tv_result).performClick();
        // With status done and one page, the tap asks again and the screen hands off one URL.
        Host.waitFor("the new file info", preview::isFinishing);
        Intent started = shadowOf(preview).getNextStartedActivity();
        assertEquals(1, started.getStringArrayListExtra("PhotoUrlList").size());
    }

    @Test
    public void failedConversionIsFinal() {
        // f5's stored status is a failed conversion.
        CPreviewActivity preview = open(CPreviewActivity.previewFile(app, "doc", null, "旧课件.ppt", "f5", token));
        Host.waitFor("the file info", () -> status(preview).length() > 0);
        assertEquals("文件转码失败", status(preview));

        // Even after the backend reports done, a tap must not ask again or hand off.
        backend.store.files.get("f5").addProperty("status", "done");
        preview.findViewById(R.id.tv_result).performClick();
        // The condition is already true, so this wait needs nothing to change; the checks below
        // then expect no loading view and no hand-off.
        Host.waitFor("a while", () -> true);
        assertEquals(View.GONE, preview.findViewById(R.id.loading).getVisibility());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void fileThatCannotBePreviewedIsDownloadedThenOpened() {
        // Type other with a path and no fid: the screen cannot show the file and offers a download
        // labelled with its size.
        String path = backend.base() + "/fs/pub/lab-data.zip";
        CPreviewActivity preview = open(CPreviewActivity.previewFile(app, "other", path, "实验数据.zip"));
        Button button = preview.findViewById(R.id.btn_preview_download);
        Host.waitFor("the file info", () -> button.getVisibility() == View.VISIBLE);
        assertEquals("该文件暂不支持预览", status(preview));
        // The file is 3145728 bytes; divided by 1048576 that is the 3.0 in the label.
        assertEquals("下载（3.0MB）", button.getText().toString());

        button.performClick();
        // The button's text changes to the open-with-another-app label once the download has
        // finished.
        Host.waitFor("the download", () -> "用其他应用打开".contentEquals(button.getText()));
        // The download goes into the app's external files folder kuxiao, under the name passed to
        // previewFile.
        File local = new File(app.getExternalFilesDir("kuxiao"), "实验数据.zip");
        assertEquals(3145728, local.length());
        assertEquals(View.GONE, preview.findViewById(R.id.lin_down_progress).getVisibility());

        button.performClick();
        // The view intent is started from the application context, so it is the application's
        // shadow that records it.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/zip", open.getType());
        assertEquals(local.getPath(), open.getData().getPath());
    }

    @Test
    public void unknownFileAsksToRetry() {
        // There is no file nosuch in the store, so the request fails and the status asks the user
        // to retry.
        CPreviewActivity preview = open(CPreviewActivity.previewFile(app, "doc", null, "不存在.doc", "nosuch", token));
        Host.waitFor("the file info", () -> status(preview).length() > 0);
        assertEquals("请求失败, 点击重试", status(preview));
    }

    @Test
    public void videoIsPlayedByItsFid() {
        CPreviewActivity preview = open(CPreviewActivity.previewFile(app, "video", null, "光的折射演示.mp4", "f2", token));
        Host.waitFor("the file info", preview::isFinishing);
        // The hand-off carries the Fid, Token and IsFidFile extras that select
        // CPlayVideoActivity's file-id mode.
        Intent play = shadowOf(preview).getNextStartedActivity();
        assertEquals(CPlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("f2", play.getStringExtra("Fid"));
        assertEquals(token, play.getStringExtra("Token"));
        assertTrue(play.getBooleanExtra("IsFidFile", false));
    }

    @Test
    public void mediaAndTextOpenInTheWebView() {
        // Audio given by a path goes to WebViewActivity with that path as its Url extra.
        CPreviewActivity preview = open(CPreviewActivity.previewFile(app, "audio", backend.base() + "/fs/pub/circuit-talk.mp3", "电路讲解.mp3"));
        Host.waitFor("the file info", preview::isFinishing);
        Intent web = shadowOf(preview).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(backend.base() + "/fs/pub/circuit-talk.mp3", web.getStringExtra("Url"));

        // For text given by fid, previewFile's intent is used to build WebViewActivity directly,
        // with no preview screen in between.
        Intent text = CPreviewActivity.previewFile(app, "text", null, "实验须知.md", "f7", token);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, text).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page loads the backend's dload endpoint with the fid, the token and type mdview.
        assertEquals(backend.base() + "/usr/api/dload?fid=f7&token=" + token + "&type=mdview", url);
        assertEquals("实验须知.md", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(url);
    }
}
