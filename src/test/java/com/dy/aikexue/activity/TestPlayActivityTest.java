/*
 * Tests for the developer test list cover loading experiments page by page from the backend,
 * opening one in test mode in CocosActivity, and appending typed notes to a file. fresh fetches
 * the backend, resets CocosProcess and sets the network type to Wi-Fi before each test.
 */
package com.dy.aikexue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.aikexue.R;
import com.dy.sdk.cocos.CocosActivity;
import com.dy.sdk.cocos.CocosProcess;
import com.dy.sdk.utils.CFileTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** J18: the developer test list. */
@RunWith(RobolectricTestRunner.class)
public class TestPlayActivityTest {

    @Before
    public void fresh() {
        Host.backend();
        CocosProcess.fresh();
        CocosProcess.network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void listsExperimentsPageByPageAndOpensOneInTestMode() {
        TestPlayActivity list = Robolectric.buildActivity(TestPlayActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_testpla_exam);
        // The first page holds all six experiments.
        Host.waitFor("the experiments", () -> rows.getCount() == 6);
        assertEquals("1. 光的折射", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_test_play_title)).getText().toString());
        assertEquals("refraction", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_test_play_key)).getText().toString());
        assertEquals(1, list.page);

        // Showing the last row asks for page 2; the backend has no more, so a toast comes, page
        // becomes 2, and the count stays 6.
        rows.setSelection(5);
        Host.waitFor("the next page", () -> "没有更多实验了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.page);
        assertEquals(6, rows.getCount());

        shadowOf(rows).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CocosActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("e1", open.getStringExtra("CourseId"));
        // ExperimentId carries the key shown in the tapped row.
        assertEquals("refraction", open.getStringExtra("ExperimentId"));

        CocosActivity experiment = Robolectric.buildActivity(CocosActivity.class, open).setup().get();
        Host.waitFor("the engine", () -> engineText(experiment).contains("Testing: YES"));
        // The experiment's start is also recorded as a success on CocosActivity.
        assertTrue(CocosActivity.isShowExpSuccess());
    }

    /** What the engine screen says. */
    private static String engineText(CocosActivity experiment) {
        // Joins the text of every view under the content view whose text contains "GAMEKEY", in
        // the order they were found.
        StringBuilder sb = new StringBuilder();
        ArrayList<View> found = new ArrayList<>();
        experiment.findViewById(android.R.id.content).findViewsWithText(found, "GAMEKEY", View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            sb.append(((TextView) v).getText());
        }
        return sb.toString();
    }

    @Test
    public void noteIsAppendedToAFile() {
        TestPlayActivity list = Robolectric.buildActivity(TestPlayActivity.class).setup().get();
        EditText note = (EditText) list.findViewById(R.id.et_testplay_startexam);
        note.setText("refraction ok;");
        list.findViewById(R.id.btn_testplay_start).performClick();
        note.setText("circuit ok;");
        list.findViewById(R.id.btn_testplay_start).performClick();

        // The two notes are appended to 1.txt at the root of external storage, in order and with
        // no separator.
        File file = new File(Environment.getExternalStorageDirectory(), "1.txt");
        assertEquals("refraction ok;circuit ok;", CFileTool.getTxtFileContent(file.getPath()));
    }
}
