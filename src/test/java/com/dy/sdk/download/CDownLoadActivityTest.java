/*
 * Checks CDownLoad's downloads against the backend: each is recorded in SQLite with a status, its
 * end reaches registered callbacks, and the list screen shows each row's state and lets the user
 * continue, open and delete. Removing a file from the backend's store makes a download fail, and
 * putting it back lets continuing succeed. The setup clears both singletons, so every test has a
 * new downloader and a new database helper. A separate test runs the table helpers directly on the
 * open database.
 */
package com.dy.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.google.gson.JsonObject;

import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;

/** S7: each download recorded in SQLite and its end told to callers; the list shows their state, continues a stopped one, opens. */
@RunWith(RobolectricTestRunner.class)
public class CDownLoadActivityTest {
    /**
     * Application context passed to the downloader, the database helper and the folders.
     */
    private Application app;
    /**
     * Backend whose stored files are removed and restored to make downloads fail.
     */
    private Backend backend;
    /** How each download ended, by its URL, as a caller's registered callback hears it. */
    private final Map<String, String> ended = new ConcurrentHashMap<>();

    /**
     * Clears both singletons, then registers on the new downloader. Success records the local path
     * and whether the callback's id matches the DlmC's id.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        for (Class<?> type : new Class<?>[]{CDownLoad.class, DownLoadSqlUtil.class}) {
            Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        CDownLoad.getInstance(app).registerDownCallBack(new CDownLoad.DownCallBack() {
            @Override
            public void onSuccess(String downId, String url, String localPath, DlmC dlmC, HResp resp) {
                ended.put(url, "done " + localPath + " " + downId.equals(dlmC.id));
            }

            @Override
            public void onProcess(DlmC dlmC, float kbSpeed, float rate) {
            }

            @Override
            public void onError(DlmC dlmC, String localPath, Throwable throwable) {
                ended.put(dlmC.getUrl(), "error " + localPath);
            }
        });
    }

    @Test
    public void stoppedDownloadContinuesFromTheListAndOpens() {
        String url = backend.base() + "/fs/pub/lab-data.zip";
        String local = new File(app.getExternalFilesDir("kuxiao"), "实验数据.zip").getPath();
        // the server cannot give the file at first, so the download stops
        JsonObject file = backend.store.files.remove("f6");
        CDownLoad.getInstance(app).downLoad(url, local, false);
        Host.waitFor("the failed download", () -> ended.containsKey(url));
        assertEquals("error " + local, ended.get(url));
        assertFalse(CDownLoad.isHasDownFile(app, url));
        assertEquals(2, CDownLoad.getDownLoadInfo(app, url).getStatus());
        backend.store.files.put("f6", file);

        // The list shows the stopped download as one row offering continue, with no pause and no
        // open.
        CDownLoadActivity list = Robolectric.buildActivity(CDownLoadActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_download);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getChildAt(0);
        assertEquals("实验数据.zip", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_continue_down).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_pause_down).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_open_down).getVisibility());

        // Pause shows as soon as continue is tapped; open shows only once the download ends.
        row.findViewById(R.id.btn_continue_down).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_pause_down).getVisibility());
        Host.waitFor("the download to end", () -> row.findViewById(R.id.btn_open_down).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_time).getVisibility());
        // The whole file arrived: 3145728 bytes is 3 × 1024 × 1024.
        assertEquals(3145728, new File(local).length());
        // "true" confirms that the id given to onSuccess matches the DlmC's id.
        assertEquals("done " + local + " true", ended.get(url));
        assertTrue(CDownLoad.isHasDownFile(app, url));
        // Asked for status 3, isHasDownFile returns the local path; status 3 marks a finished
        // download.
        assertEquals(local, CDownLoad.isHasDownFile(app, url, 3));
        assertEquals(3, CDownLoad.getDownLoadInfo(app, url).getStatus());

        // Opening asks the system to view the file as a zip, by its local path.
        row.findViewById(R.id.btn_open_down).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/zip", open.getType());
        assertEquals(local, open.getData().getPath());

        // Deleting removes the file and its record, and the empty list gives way to the
        // no-downloads text.
        row.findViewById(R.id.btn_delete_down).performClick();
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_download).getVisibility());
        assertFalse(new File(local).exists());
        assertNull(CDownLoad.getDownLoadInfo(app, url));
    }

    /** Continue acts on the tapped row; after a row is deleted, the rows left still follow their downloads. */
    @Test
    public void continueActsOnTheTappedRow() {
        // Both files are removed, so both downloads stop, and both are restored before the list
        // opens.
        JsonObject zip = backend.store.files.remove("f6");
        JsonObject mp3 = backend.store.files.remove("f3");
        File dir = app.getExternalFilesDir("kuxiao");
        CDownLoad.getInstance(app).downLoad(backend.base() + "/fs/pub/lab-data.zip", new File(dir, "a.zip").getPath(), false);
        CDownLoad.getInstance(app).downLoad(backend.base() + "/fs/pub/circuit-talk.mp3", new File(dir, "b.mp3").getPath(), false);
        Host.waitFor("both downloads to stop", () -> ended.size() == 2);
        backend.store.files.put("f6", zip);
        backend.store.files.put("f3", mp3);

        CDownLoadActivity list = Robolectric.buildActivity(CDownLoadActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_download);
        // Two rows, one per stopped download.
        assertEquals(2, rows.getChildCount());
        View first = rows.getChildAt(0);
        View second = rows.getChildAt(1);
        // Only the tapped row starts; the other still offers continue and no pause.
        first.findViewById(R.id.btn_continue_down).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_pause_down).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.btn_continue_down).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.btn_pause_down).getVisibility());
        Host.waitFor("the first download to end", () -> first.findViewById(R.id.btn_open_down).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, second.findViewById(R.id.btn_open_down).getVisibility());

        // the finished first row is deleted: the other row moves up, continues there and ends there
        first.findViewById(R.id.btn_delete_down).performClick();
        // The redraw happens after the click returns, so the test waits for it.
        Host.waitFor("the list to redraw", () -> rows.getChildCount() == 1);
        View left = rows.getChildAt(0);
        left.findViewById(R.id.btn_continue_down).performClick();
        Host.waitFor("the other download to end", () -> left.findViewById(R.id.btn_open_down).getVisibility() == View.VISIBLE);
        // a redraw shows it finished still, and pausing it changes nothing
        DownLoadInfo done = (DownLoadInfo) rows.getAdapter().getItem(0);
        // Pausing a finished download and redrawing must keep it shown as finished, with status 3.
        CDownLoad.getInstance(app).pauseDownLoad(done);
        ((DownListAdapter) rows.getAdapter()).notifyDataSetChanged();
        // The list is redrawn once no layout is pending any more.
        Host.waitFor("the list to redraw", () -> !rows.isLayoutRequested());
        View redrawn = rows.getChildAt(0);
        assertEquals(View.VISIBLE, redrawn.findViewById(R.id.btn_open_down).getVisibility());
        assertEquals(View.GONE, redrawn.findViewById(R.id.btn_pause_down).getVisibility());
        assertEquals(View.GONE, redrawn.findViewById(R.id.progressBar).getVisibility());
        assertEquals(3, CDownLoad.getDownLoadInfo(app, done.getUrl()).getStatus());
    }

    /** The table's upgrade helpers: a batch that fails ends its transaction, and a column is renamed in place. */
    @Test
    public void tableHelpersLeaveTheTableUsable() {
        // The batch holds the same object twice, both with _id 7; afterwards no transaction may be
        // left open.
        DownLoadSqlUtil sql = DownLoadSqlUtil.getInstance(app);
        SQLiteDatabase db = sql.openDatabase();
        DownLoadInfo info = new DownLoadInfo();
        info.set_id(7);
        DownLoadSqlUtil.insertAllInfo(db, Arrays.asList(info, info));
        assertFalse(db.inTransaction());

        // Renames "other" to "extra" on the download table; the column stays at index 13.
        new DownLoadSQLiteHelper(app, "cdown.db", null, 1).updateColumn(db, "other", "extra", "varchar");
        Cursor c = db.query("download", null, null, null, null, null, null);
        assertEquals(13, c.getColumnIndex("extra"));
        c.close();
        sql.closeDatabase();
    }

    @Test
    public void noDownloadsSaysSo() {
        // With no recorded downloads, the list is hidden and the no-downloads text is shown.
        CDownLoadActivity list = Robolectric.buildActivity(CDownLoadActivity.class).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.lv_download).getVisibility());
        assertTrue(list.findViewById(R.id.tv_no_download).isShown());
    }
}
