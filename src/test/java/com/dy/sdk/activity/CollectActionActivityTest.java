/*
 * Checks that screens record a page view with the time spent on it, and that UploadLearnData sends
 * the stored records to the backend's learnData endpoint. The records are removed only once the
 * backend accepts them. CollectActionTool's instance and record list and UploadLearnData's failure
 * counter are static, which is why setUp resets them before every test. Records from
 * ReportDetailActivity carry its class name as their key.
 */
package com.dy.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.dy.sdk.bean.ActionRecord;
import com.dy.sdk.utils.CollectActionTool;
import com.dy.sdk.utils.UploadLearnData;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** S9: the SDK's screens record their page view and the time spent, and the records are uploaded. */
@RunWith(RobolectricTestRunner.class)
public class CollectActionActivityTest {
    /**
     * Key of the records ReportDetailActivity writes: its full class name.
     */
    private static final String KEY = ReportDetailActivity.class.getName();
    private Application app;
    private Backend backend;
    private String token;
    private String url;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        token = backend.store.newUser().token;
        url = backend.base() + "/usr/api/learnData";
        // records of earlier tests' screens stay in the process: start from an empty store
        CollectActionTool.instance = null;
        CollectActionTool.objs.clear();
        UploadLearnData.mFailTimes = 0;
    }

    /**
     * First uploaded record whose key matches, or null if none has arrived yet.
     */
    private JsonObject uploaded(String key) {
        for (JsonObject r : backend.store.learnData) {
            if (key.equals(r.get("key").getAsString())) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void aScreensViewAndTimeAreUploaded() throws Exception {
        ReportDetailActivity screen = Robolectric.buildActivity(ReportDetailActivity.class).setup().get();
        // A real 3100 ms pause, so that the visit lasts more than three seconds and its time
        // counts.
        Thread.sleep(3100);
        // The back button closes the screen, which ends the visit.
        screen.findViewById(R.id.img_back).performClick();

        UploadLearnData.uploadLearnData(url, token);
        // a record stored while the upload is under way is not sent, and stays for the next run
        CollectActionTool.put(new ActionRecord("later", app.getPackageName(), "", 0));
        CollectActionTool.writeToFile();
        // once the server has them, the stored records are gone
        Host.waitFor("the upload", () -> uploaded(KEY) != null && !String.valueOf(CollectActionTool.getJson()).contains(KEY));
        assertTrue(String.valueOf(CollectActionTool.getJson()).contains("later"));
        JsonObject record = uploaded(KEY);
        assertEquals(app.getPackageName(), record.get("host").getAsString());
        assertEquals("android_pv", record.getAsJsonObject("ext").get("type").getAsString());
        long used = record.get("used").getAsLong();
        // Allows the 3100 ms slept plus delays, up to 59999 ms.
        assertTrue("used " + used, used >= 3000 && used < 60000);
    }

    @Test
    public void aVisitUnderThreeSecondsCountsOnlyAsAView() {
        ReportDetailActivity screen = Robolectric.buildActivity(ReportDetailActivity.class).setup().get();
        // Finished at once, so the record counts only as a view with used 0.
        screen.finish();

        UploadLearnData.uploadLearnData(url, token);
        Host.waitFor("the upload", () -> uploaded(KEY) != null);
        assertEquals(0, uploaded(KEY).get("used").getAsLong());
    }

    @Test
    public void refusedUploadKeepsTheRecordsForTheNextRun() {
        Robolectric.buildActivity(ReportDetailActivity.class).setup().get().finish();

        // The unknown token nobody is refused: the failure counter reaches 1, the records stay and
        // the server stores nothing.
        UploadLearnData.uploadLearnData(url, "nobody");
        Host.waitFor("the refusal", () -> UploadLearnData.mFailTimes == 1);
        assertNotNull(CollectActionTool.getJson());
        assertTrue(backend.store.learnData.isEmpty());

        UploadLearnData.uploadLearnData(url, token);
        // A later accepted upload sets the failure counter back to 0 and sends the kept record.
        Host.waitFor("the upload's answer", () -> UploadLearnData.mFailTimes == 0);
        assertNotNull(uploaded(KEY));
    }
}
