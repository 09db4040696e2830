package com.dy.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dy.aikexue.Host;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** S7's core: each download is recorded in SQLite, and its end reaches the registered callbacks. */
@RunWith(RobolectricTestRunner.class)
public class CDownLoadTest {
    private final Map<String, String> ended = new ConcurrentHashMap<>();
    private final CDownLoad.DownCallBack callBack = new CDownLoad.DownCallBack() {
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
    };
    private String base;
    private File dir;

    @Before
    public void setUp() throws Exception {
        base = Host.backend().base();
        for (Class<?> type : new Class<?>[]{CDownLoad.class, DownLoadSqlUtil.class}) {
            Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        CDownLoad.getInstance(H.CTX).registerDownCallBack(callBack);
        dir = H.CTX.getExternalFilesDir("down");
    }

    @After
    public void tearDown() {
        CDownLoad.getInstance(H.CTX).removeDownCallBack(callBack);
    }

    @Test
    public void finishedDownloadIsRecordedAsDone() {
        String url = base + "/cocos?f=res_android/common/1/common1.zip";
        String local = new File(dir, "common1.zip").getPath();
        CDownLoad.getInstance(H.CTX).downLoad(url, local, true);
        Host.waitFor("the download", () -> ended.containsKey(url));

        assertEquals("done " + local + " true", ended.get(url));
        assertTrue(new File(local).length() > 0);
        assertTrue(CDownLoad.isHasDownFile(H.CTX, url));
        assertEquals(local, CDownLoad.isHasDownFile(H.CTX, url, 3));
        assertEquals(3, CDownLoad.getDownLoadInfo(H.CTX, url).getStatus());
    }

    @Test
    public void failedDownloadIsRecordedAsPausedAndReported() {
        String url = base + "/cocos?f=res_android/nosuch/1/nosuch1.zip";
        String local = new File(dir, "nosuch1.zip").getPath();
        CDownLoad.getInstance(H.CTX).downLoad(url, local, false);
        Host.waitFor("the download", () -> ended.containsKey(url));

        assertEquals("error " + local, ended.get(url));
        assertFalse(CDownLoad.isHasDownFile(H.CTX, url));
        assertNull(CDownLoad.isHasDownFile(H.CTX, url, 3));
        assertEquals(2, CDownLoad.getDownLoadInfo(H.CTX, url).getStatus());
    }
}
