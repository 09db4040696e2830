package com.dy.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** S7's list: the downloads with their state; a stopped one continues from the list, then opens. */
@RunWith(RobolectricTestRunner.class)
public class CDownLoadActivityTest {
    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        for (Class<?> type : new Class<?>[]{CDownLoad.class, DownLoadSqlUtil.class}) {
            Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void stoppedDownloadContinuesFromTheListAndOpens() {
        String url = backend.base() + "/fs/pub/lab-data.zip";
        String local = new File(app.getExternalFilesDir("kuxiao"), "实验数据.zip").getPath();
        // the server cannot give the file at first, so the download stops
        JsonObject file = backend.store.files.remove("f6");
        AtomicReference<String> ended = new AtomicReference<>();
        CDownLoad.getInstance(app).registerDownCallBack(new CDownLoad.DownCallBack() {
            @Override
            public void onSuccess(String downId, String u, String localPath, DlmC dlmC, HResp resp) {
            }

            @Override
            public void onProcess(DlmC dlmC, float kbSpeed, float rate) {
            }

            @Override
            public void onError(DlmC dlmC, String localPath, Throwable throwable) {
                ended.set(localPath);
            }
        });
        CDownLoad.getInstance(app).downLoad(url, local, false);
        Host.waitFor("the failed download", () -> ended.get() != null);
        backend.store.files.put("f6", file);

        CDownLoadActivity list = Robolectric.buildActivity(CDownLoadActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_download);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getChildAt(0);
        assertEquals("实验数据.zip", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_continue_down).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_pause_down).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_open_down).getVisibility());

        row.findViewById(R.id.btn_continue_down).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_pause_down).getVisibility());
        Host.waitFor("the download to end", () -> row.findViewById(R.id.btn_open_down).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_time).getVisibility());
        assertEquals(3145728, new File(local).length());
        assertEquals(local, CDownLoad.isHasDownFile(app, url, 3));

        row.findViewById(R.id.btn_open_down).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/zip", open.getType());
        assertEquals(local, open.getData().getPath());

        row.findViewById(R.id.btn_delete_down).performClick();
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_download).getVisibility());
        assertFalse(new File(local).exists());
        assertNull(CDownLoad.getDownLoadInfo(app, url));
    }

    @Test
    public void continueActsOnTheTappedRow() {
        AtomicReference<Integer> stopped = new AtomicReference<>(0);
        CDownLoad.getInstance(app).registerDownCallBack(new CDownLoad.DownCallBack() {
            @Override
            public void onSuccess(String downId, String u, String localPath, DlmC dlmC, HResp resp) {
            }

            @Override
            public void onProcess(DlmC dlmC, float kbSpeed, float rate) {
            }

            @Override
            public void onError(DlmC dlmC, String localPath, Throwable throwable) {
                stopped.updateAndGet(n -> n + 1);
            }
        });
        JsonObject zip = backend.store.files.remove("f6");
        JsonObject mp3 = backend.store.files.remove("f3");
        File dir = app.getExternalFilesDir("kuxiao");
        CDownLoad.getInstance(app).downLoad(backend.base() + "/fs/pub/lab-data.zip", new File(dir, "a.zip").getPath(), false);
        CDownLoad.getInstance(app).downLoad(backend.base() + "/fs/pub/circuit-talk.mp3", new File(dir, "b.mp3").getPath(), false);
        Host.waitFor("both downloads to stop", () -> stopped.get() == 2);
        backend.store.files.put("f6", zip);
        backend.store.files.put("f3", mp3);

        CDownLoadActivity list = Robolectric.buildActivity(CDownLoadActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_download);
        assertEquals(2, rows.getChildCount());
        View first = rows.getChildAt(0);
        View second = rows.getChildAt(1);
        first.findViewById(R.id.btn_continue_down).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_pause_down).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.btn_continue_down).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.btn_pause_down).getVisibility());
        Host.waitFor("the first download to end", () -> first.findViewById(R.id.btn_open_down).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, second.findViewById(R.id.btn_open_down).getVisibility());
    }

    @Test
    public void noDownloadsSaysSo() {
        CDownLoadActivity list = Robolectric.buildActivity(CDownLoadActivity.class).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.lv_download).getVisibility());
        assertTrue(list.findViewById(R.id.tv_no_download).isShown());
    }
}
