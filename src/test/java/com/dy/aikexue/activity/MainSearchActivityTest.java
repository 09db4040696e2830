/*
 * Robolectric tests drive the search screen against the backend from Host, checking results,
 * paging, the kept search history, and searches limited to a module or to what the user owns.
 * setUp clears static fields on SearchExamFragment and BaseApp so nothing an earlier test's app
 * left there carries over. It then launches the main activity past the splash and waits until the
 * home page has loaded. Each test opens the search screen, either through the home page's button
 * (started) or directly (open), types a key, presses search, and waits on the result list's
 * adapter through the helpers at the bottom.
 */
package com.dy.aikexue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.Host;
import com.dy.aikexue.Launcher;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.fragment.SearchExamFragment;
import com.dy.sdk.cocos.CocosActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainSearchActivityTest {
    /**
     * The backend whose store the tests seed with items and read to check owned experiments.
     */
    private Backend backend;
    /**
     * Launched in setUp; open() uses it as the intent's context, and one test reads its user's
     * token.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        // a new process has no search tab yet: no user data kept from an earlier test's app
        for (String name : new String[]{"userData", "utils"}) {
            // A null target on set means these are static fields, reached by reflection and reset
            // to null one by one.
            Field f = SearchExamFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Reset the same way, to false rather than null.
        Field unBind = SearchExamFragment.class.getDeclaredField("unBind");
        unBind.setAccessible(true);
        unBind.set(null, false);
        BaseApp.examPackageActivity = null;
        BaseApp.examDetailActivity = null;
        // The tests start only after the home page's above-all layout has filled to three
        // children, which is taken as its data having arrived.
        main = Launcher.launchPastSplash();
        Host.waitFor("the home page's data", () ->
                ((LinearLayout) main.firstMainFragment.getView().findViewById(R.id.ll_above_all)).getChildCount() == 3);
    }

    /** J5: search from the home page by the button and by Enter; the keys are kept in history. */
    @Test
    public void searchByKeyFromHomeKeepsHistory() {
        // The home page's search icon starts MainSearchActivity, and started() picks up that
        // intent.
        main.firstMainFragment.getView().findViewById(R.id.ivbtn_first_main_fragment_search).performClick();
        MainSearchActivity search = started(main);

        type(search, "电");
        search.findViewById(R.id.search_btn).performClick();
        // waitForTitles polls until the adapter's titles equal exactly these, in this order.
        waitForTitles(search, "电路串联与并联", "电解水");
        // history() drops blank rows, so this means exactly one kept key.
        assertEquals(Arrays.asList("电"), history(search));

        // the soft keyboard's Enter arrives as a new line
        type(search, "光");
        key(search).append("\n");
        // The newline is taken out of the field again, yet the search still runs, as the wait
        // below shows.
        assertEquals("光", key(search).getText().toString());
        waitForTitles(search, "光的折射", "植物的光合作用");
        // Newest first: "光" was searched last, so it leads.
        assertEquals(Arrays.asList("光", "电"), history(search));
        // The preference holds the keys newest first, each followed by the marker "AACE885", so
        // "光" then "电" gives "光AACE885电AACE885".
        assertEquals("光AACE885电AACE885",
                search.getSharedPreferences("history_data", Context.MODE_PRIVATE).getString("key", ""));

        // a free result is joined and opened
        ListView results = results(search);
        // Only visible rows have views, so row 1 is scrolled into view first; getChildAt counts
        // from the first visible row, hence the subtraction (first visible 0 gives child 1).
        results.setSelection(1);
        Host.waitFor("the row shown", () -> results.getLastVisiblePosition() >= 1);
        results.getChildAt(1 - results.getFirstVisiblePosition()).findViewById(R.id.btn_search_exam_open).performClick();
        // The second result for "光" is the one with CourseId e4.
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(CocosActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("e4", open.getStringExtra("CourseId"));
        // Joining finishes after the screen is started, so the test polls the user's owned map in
        // the store until e4 shows up.
        Host.waitFor("the free experiment joined", () ->
                backend.store.user(new UserData(search).getToken()).owned.containsKey("e4"));

        // a history row searches its key again
        search.findViewById(R.id.search_key).performClick();
        ((ListView) search.findViewById(R.id.lv_search_history)).performItemClick(null, 1, 1);
        assertEquals("电", key(search).getText().toString());
        waitForTitles(search, "电路串联与并联", "电解水");
        // Searching a kept key again moves it to the front instead of adding it twice.
        assertEquals(Arrays.asList("电", "光"), history(search));
    }

    /** The last four keys are kept, newest first, each once; the clear button forgets them. */
    @Test
    public void historyKeepsTheLastFourKeys() {
        // An empty Intent makes open() add homePageId "".
        MainSearchActivity search = open(new Intent());
        // Traced newest first: 光; 电 光; 酸 电 光; 光 酸 电 (the repeat moves up); 水 光 酸 电; 落 水 光 酸, where
        // "电" falls off as the fifth.
        for (String k : new String[]{"光", "电", "酸", "光", "水", "落"}) {
            type(search, k);
            search.findViewById(R.id.search_btn).performClick();
            // Each search waits for the latest dialog to close before typing the next key, so the
            // searches never overlap.
            Host.waitFor("the answer for " + k, () -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(Arrays.asList("落", "水", "光", "酸"), history(search));

        // kept for the next time the screen opens
        MainSearchActivity again = open(new Intent());
        assertEquals(Arrays.asList("落", "水", "光", "酸"), history(again));

        again.findViewById(R.id.btn_clean).performClick();
        // shownHistory keeps blank rows, so this shows the list still has four rows after
        // clearing, all empty.
        assertEquals(Arrays.asList("", "", "", ""), shownHistory(again));
        assertEquals("", again.getSharedPreferences("history_data", Context.MODE_PRIVATE).getString("key", ""));
    }

    /** A key with "&" in it is searched whole. */
    @Test
    public void aKeyWithAnAmpersandIsSearchedWhole() {
        // deepCopy leaves e1 itself unchanged; the copy gets its own id and a title with "&".
        JsonObject item = backend.store.item("e1").deepCopy();
        item.addProperty("_id", "b1");
        item.addProperty("title", "光&影");
        backend.store.items.put("b1", item);
        MainSearchActivity search = open(new Intent());
        type(search, "光&影");
        search.findViewById(R.id.search_btn).performClick();
        Host.waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Only the one title comes back; a search for just "光" would also match the other "光"
        // titles.
        assertEquals(Arrays.asList("光&影"), titles(search));
    }

    /**
     * Ten results a page; the next is asked when the row four from the end is shown, and again
     * when that row shows after the request failed.
     */
    @Test
    public void resultsComePageByPage() {
        // Twelve copies of e1, titled "浮力 1" to "浮力 12": with ten a page, the first page holds 10
        // and the second holds 2.
        for (int i = 1; i <= 12; i++) {
            JsonObject item = backend.store.item("e1").deepCopy();
            item.addProperty("_id", "b" + i);
            item.addProperty("title", "浮力 " + i);
            backend.store.items.put("b" + i, item);
        }
        MainSearchActivity search = open(new Intent());
        type(search, "浮力");
        search.findViewById(R.id.search_btn).performClick();
        ListView results = (ListView) search.findViewById(R.id.lv_res_show);
        Host.waitFor("the first page", () -> results.getAdapter().getCount() == 10);

        // The route's handler is kept so it can be put back; until then every searchExam request
        // throws, so the next-page request fails.
        Backend.Route searchExam = backend.route("/pub/api/searchExam");
        backend.route("/pub/api/searchExam", req -> {
            throw new java.io.IOException("down");
        });
        try {
            // With 10 rows, the row four from the end is 10 - 4 = 6, so showing it asks for page
            // two.
            results.setSelection(6);
            Host.waitFor("the failure", () -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Put back in finally so a failed wait does not leave the route throwing for the rest
            // of this test.
            backend.route("/pub/api/searchExam", searchExam);
        }
        // The list scrolls back to the top and settles, so that row 6 appears again as a new
        // showing, and the page is asked for a second time.
        results.setSelection(0);
        Host.waitFor("the top", () -> results.getFirstVisiblePosition() == 0 && !results.isLayoutRequested());
        results.setSelection(6);
        // 10 rows from the first page plus 2 from the second make 12.
        Host.waitFor("the second page", () -> results.getAdapter().getCount() == 12);
        assertEquals("浮力 12", titles(search).get(11));
    }

    /** From a module's list the search stays in that module; "listMine" searches what the user owns. */
    @Test
    public void searchWithinAModuleOrWithinMine() {
        // Of that module's three experiments, only one title matches "电".
        MainSearchActivity search = open(new Intent().putExtra("homePageId", "h2")); // 最热实验: e1 e2 e3
        type(search, "电");
        search.findViewById(R.id.search_btn).performClick();
        waitForTitles(search, "电路串联与并联");

        // A timestamp under e6 in the user's owned map marks it as owned, so the listMine search
        // can find it.
        backend.store.user(new UserData(main).getToken()).owned.put("e6", System.currentTimeMillis());
        MainSearchActivity mine = open(new Intent().putExtra("listMine", true));
        type(mine, "电");
        mine.findViewById(R.id.search_btn).performClick();
        waitForTitles(mine, "电解水");
        // Results from the owned list are checked for the open stage.
        assertEquals(myExamBean.StageOpen, ((myExamBean) results(mine).getAdapter().getItem(0)).Stage);
    }

    /** Nothing found: the user is told and the empty panel shows. */
    @Test
    public void nothingFoundShowsTheEmptyPanel() {
        MainSearchActivity search = open(new Intent());
        type(search, "不存在的实验");
        search.findViewById(R.id.search_btn).performClick();
        Host.waitFor("the answer", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_show_nothing).getVisibility());
        assertEquals(0, results(search).getAdapter().getCount());
    }

    /** With no token nothing is asked: the user is told to log in again and the overlay goes. */
    @Test
    public void noTokenAsksToLogInAndLeavesNoOverlay() {
        MainSearchActivity search = open(new Intent());
        // The token is emptied after the screen opens and before the search.
        new UserData(search).setToken("");
        type(search, "光");
        search.findViewById(R.id.search_btn).performClick();
        // Checked at once with no wait, since no request is made.
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A search refused for lack of a token keeps no history.
        assertTrue(history(search).isEmpty());
    }

    // ----

    private static MainSearchActivity started(MainActivity from) {
        // The intent is taken from main's shadow, checked for its target, and used to build the
        // screen, so the screen gets exactly the extras the home page gave it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MainSearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainSearchActivity.class, intent).setup().get();
    }

    /** Opened as SearchExamFragment and MyExamFragement open it: with the extras they give. */
    private MainSearchActivity open(Intent extras) {
        Intent intent = new Intent(main, MainSearchActivity.class).putExtras(extras);
        // putExtras copies nothing from an intent without extras, which leaves getExtras null;
        // homePageId "" then makes sure the screen always gets an extras bundle.
        if (intent.getExtras() == null) {
            intent.putExtra("homePageId", "");
        }
        return Robolectric.buildActivity(MainSearchActivity.class, intent).setup().get();
    }

    private static EditText key(MainSearchActivity search) {
        return (EditText) search.findViewById(R.id.search_key);
    }

    private static void type(MainSearchActivity search, String text) {
        // Only the text is set; no key events are sent.
        key(search).setText(text);
    }

    private static ListView results(MainSearchActivity search) {
        return (ListView) search.findViewById(R.id.lv_res_show);
    }

    /**
     * The titles are read from the adapter, so rows that are not on screen count too.
     */
    private static List<String> titles(MainSearchActivity search) {
        List<String> titles = new ArrayList<>();
        ListView list = results(search);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((myExamBean) list.getAdapter().getItem(i)).Title);
        }
        return titles;
    }

    private static void waitForTitles(MainSearchActivity search, String... titles) {
        Host.waitFor(Arrays.toString(titles), () -> titles(search).equals(Arrays.asList(titles)));
    }

    /** The history rows that show a key. */
    private static List<String> history(MainSearchActivity search) {
        // The blank rows are taken out of a copy of shownHistory, leaving only the kept keys in
        // list order.
        List<String> keys = new ArrayList<>(shownHistory(search));
        keys.removeIf(String::isEmpty);
        return keys;
    }

    private static List<String> shownHistory(MainSearchActivity search) {
        ListView list = (ListView) search.findViewById(R.id.lv_search_history);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position, whatever
            // is on screen.
            View row = list.getAdapter().getView(i, null, list);
            keys.add(((TextView) row.findViewById(R.id.tv_history_key)).getText().toString());
        }
        return keys;
    }
}
