/*
 * Uploads real files to the in-process backend from Host and watches FileUploadingService only
 * through its listeners: the URL for each file, the error code for each file, and the list handed
 * over when a batch ends. The callbacks arrive off the test thread, so the results go into
 * concurrent collections and the tests poll them with Host.waitFor. setUp makes a new user on the
 * backend and builds a fresh service whose default upload URL carries that user's token.
 */
package com.dy.sdk.utils.FileUploadingServiceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.dy.sdk.activity.CPreviewActivity;
import com.dy.sdk.activity.WebViewActivity;
import com.dy.sdk.bean.UpLoadFileBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

/** S8: files are uploaded one at a time as field "file", and each comes back with its URL. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadingServiceTest {
    private Application app;
    private Backend backend;
    private String uploadUrl;
    /**
     * Local file path to the URL the server returned, filled by the success callback.
     */
    private final Map<String, String> urls = new ConcurrentHashMap<>();
    /**
     * Local file path to error code, for example 301 for a refused token or FILE_NOT_FONT for a
     * missing file.
     */
    private final Map<String, Integer> errors = new ConcurrentHashMap<>();
    /**
     * Gets one entry per finished batch, each holding one ReturnEntity per file in that batch.
     */
    private final List<List<UploadService.ReturnEntity>> completed = new CopyOnWriteArrayList<>();
    private FileUploadingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        // A fresh user's token makes uploads accepted; the refused-token test swaps it for
        // "nobody".
        uploadUrl = backend.base() + "/fs/api/upload?token=" + backend.store.newUser().token;
        service = new FileUploadingService();
        service.setDefaultUploadUrl(uploadUrl);
        // The error listener gets the upload URL, the local path and the result code; only path
        // and code are kept.
        service.setOnLoadErrorListener((url, filePath, result) -> errors.put(filePath, result));
        service.setOnUploadSucceedListener(new FileUploadingService.OnUploadSucceedListener() {
            @Override
            public void uploadSucceed(String url, String filePath, String httpUrl, UpLoadFileBean bean) {
                urls.put(filePath, httpUrl);
            }

            @Override
            public void uploadTaskComplete(List<UploadService.ReturnEntity> returnList) {
                completed.add(returnList);
            }
        });
    }

    private File text(String name, String content) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /**
     * Performs a plain HTTP GET and returns the whole body, to check what the server serves at a
     * returned URL.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = con.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            // read gives -1 at the end of the stream, and the loop also stops on a zero-length
            // read.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
        }
        return body.toByteArray();
    }

    @Test
    public void twoFilesComeBackWithTheirUrls() throws Exception {
        File notes = text("notes.txt", "入射角 30°，折射角 22°");
        File photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        service.addTask(Arrays.asList(notes.getPath(), photo.getPath()));
        // Waits for the batch to end rather than for each URL; the entries are then checked one by
        // one.
        Host.waitFor("both uploads", () -> !completed.isEmpty());

        assertEquals(2, completed.get(0).size());
        for (UploadService.ReturnEntity r : completed.get(0)) {
            assertTrue(r.toString(), r.isUploadSucceed());
        }
        assertEquals(2, urls.size());
        assertTrue(urls.get(notes.getPath()).startsWith(backend.base() + "/fs/pub/"));
        // The server hands back the uploaded bytes unchanged, so the UTF-8 text decodes to the
        // same string.
        assertEquals("入射角 30°，折射角 22°", new String(get(urls.get(notes.getPath())), StandardCharsets.UTF_8));
        // S1: the uploaded text previewed by its path is a web page with the text
        Intent preview = CPreviewActivity.previewFile(app, "text", urls.get(notes.getPath()), "notes.txt");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, preview).setup().get();
        // The web view's last loaded URL is the page the preview built, and fetching it must yield
        // the uploaded text.
        String shown = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(new String(get(shown), StandardCharsets.UTF_8).contains("入射角 30°，折射角 22°"));
        assertTrue(get(urls.get(photo.getPath())).length > 0);
        // Exactly one stored file per upload, with no duplicates.
        assertEquals(2, backend.store.fileData.size());
        // Nothing is left queued once the batch has ended.
        assertEquals(0, service.getWaitTaskCount());
    }

    @Test
    public void aFileAlreadyUploadedThereIsNotSentAgain() throws Exception {
        File notes = text("again.txt", "once");
        service.addTask(notes.getPath());
        Host.waitFor("the upload", () -> urls.containsKey(notes.getPath()));
        // Removing the entry lets the next assertion see only what the second addTask reports.
        String first = urls.remove(notes.getPath());

        // The assertion after this does not wait. So the known file's URL must come back during
        // the call itself, and the backend must still hold one file.
        service.addTask(uploadUrl, notes.getPath());
        assertEquals(first, urls.get(notes.getPath()));
        assertEquals(1, backend.store.fileData.size());
    }

    @Test
    public void refusedTokenIsPassedOnAs301() throws Exception {
        File notes = text("refused.txt", "no");
        service.addTask(backend.base() + "/fs/api/upload?token=nobody", notes.getPath());
        Host.waitFor("the answer", () -> errors.containsKey(notes.getPath()));
        // A refused token comes back through the error listener as 301, and nothing is stored.
        assertEquals(301, (int) errors.get(notes.getPath()));
        assertEquals(0, backend.store.fileData.size());
    }

    @Test
    public void aMissingFileFailsAndTheNextStillGoes() throws Exception {
        String missing = new File(app.getFilesDir(), "gone.txt").getPath();
        File notes = text("after.txt", "still sent");
        // The missing file comes first, and its failure must not stop the second file. The batch
        // still reports two entries.
        service.addTask(Arrays.asList(missing, notes.getPath()));
        Host.waitFor("both files", () -> !completed.isEmpty());
        assertEquals(UploadService.FILE_NOT_FONT, (int) errors.get(missing));
        assertTrue(urls.containsKey(notes.getPath()));
        assertEquals(2, completed.get(0).size());
    }
}
