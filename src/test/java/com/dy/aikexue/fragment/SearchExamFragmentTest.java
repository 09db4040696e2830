/*
 * Drives SearchExamFragment, the list opened from a home-page module title or from rl_all_exps,
 * against the backend store. home waits for the home page. openAll and openModule click into the
 * list, and loaded waits until CurFragment is a SearchExamFragment with rows and the latest dialog
 * hidden. Sorting and filtering go through the latest PopupWindow. The sort type and tags are
 * static on SearchExamFragment, so setUp resets them, and Categories fills separately, so tests
 * wait for it. Rows are read by title from adapter data, or as on-screen children after scrolling;
 * own and addExperiments change the store.
 */
package com.dy.aikexue.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.aikexue.Launcher;
import com.dy.aikexue.R;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.activity.PayComfirmActivity;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.beans.myExamBean;
import com.dy.sdk.cocos.CocosActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchExamFragmentTest {
    /**
     * Taken from Host.backend() before each test; the helpers below read and write its store.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
        // the list's sort and tags are kept in static fields, as for the app's whole life
        SearchExamFragment.sortType = 0;
        // Cleared in place; it is later compared with Arrays.asList, so it holds the chosen tags
        // in category order.
        SearchExamFragment.tags.clear();
    }

    /** J4: a module's list from the home page: sort, filter by tags, join and open, buy, detail. */
    @Test
    public void moduleListSortsFiltersAndActsOnRows() {
        MainActivity main = home();
        // Owning e1 before the list opens makes its row show Open instead of Buy.
        own(main, "e1");
        ListView list = openAll(main);
        // This is the default order with sortType 0: six experiments, then the two packages.
        assertEquals(Arrays.asList("光的折射", "电路串联与并联", "酸碱中和", "植物的光合作用", "自由落体", "电解水",
                "初中物理学习包", "化学入门学习包"), titles(list));

        // sort by price, lowest first
        main.CurFragment.getView().findViewById(R.id.view_sort).performClick();
        // The sort choices are rows of lv_sort in the popup; row 2 is the price-ascending choice.
        ListView sorts = (ListView) latestPopup().getContentView().findViewById(R.id.lv_sort);
        assertEquals("价格从低到高", sorts.getAdapter().getItem(2));
        // A null view is passed, so the sort must work from the position alone. The popup must
        // also close once the choice is made.
        sorts.performItemClick(null, 2, 2);
        waitForTitles(list, "酸碱中和", "植物的光合作用", "化学入门学习包", "电解水", "光的折射", "电路串联与并联",
                "自由落体", "初中物理学习包");
        assertFalse(latestPopup().isShowing());

        // filter: 物理 of 学科 and 初中 of 年级
        Host.waitFor("the categories", () -> SearchExamFragment.Categories.size() == 2);
        main.CurFragment.getView().findViewById(R.id.view_tag).performClick();
        View filter = latestPopup().getContentView();
        // Each TextView in ll_filter_types is a category; clicking one switches lv_filter_tags to
        // that category's tags, where row 0 is the no-limit row.
        LinearLayout types = (LinearLayout) filter.findViewById(R.id.ll_filter_types);
        assertEquals("学科", ((TextView) types.getChildAt(0)).getText().toString());
        assertEquals("年级", ((TextView) types.getChildAt(1)).getText().toString());
        ListView tags = (ListView) filter.findViewById(R.id.lv_filter_tags);
        assertEquals("物理", tagRow(tags, 1));
        // The pick in the first category is kept while the second category is shown, so confirm
        // sends one tag per category.
        tags.performItemClick(null, 1, 1);
        types.getChildAt(1).performClick();
        assertEquals("初中", tagRow(tags, 1));
        tags.performItemClick(null, 1, 1);
        filter.findViewById(R.id.btn_filter_confirm).performClick();
        // Confirm writes the picks to the static tags and reloads; only one item has both tags.
        assertEquals(Arrays.asList("物理", "初中"), SearchExamFragment.tags);
        waitForTitles(list, "光的折射");

        // no match: 生物 of 高中
        main.CurFragment.getView().findViewById(R.id.view_tag).performClick();
        filter = latestPopup().getContentView();
        types = (LinearLayout) filter.findViewById(R.id.ll_filter_types);
        tags = (ListView) filter.findViewById(R.id.lv_filter_tags);
        types.getChildAt(0).performClick();
        // Picking a tag in a category replaces that category's earlier pick, so the tags go from
        // the previous two to the new two rather than growing to four.
        tags.performItemClick(null, 3, 3);
        types.getChildAt(1).performClick();
        tags.performItemClick(null, 2, 2);
        filter.findViewById(R.id.btn_filter_confirm).performClick();
        assertEquals(Arrays.asList("生物", "高中"), SearchExamFragment.tags);
        View fail = main.CurFragment.getView().findViewById(R.id.layout_search_fail);
        // With no match, layout_search_fail is shown and the adapter is emptied, rather than
        // keeping the previous rows.
        Host.waitFor("no match", () -> fail.getVisibility() == View.VISIBLE);
        assertEquals("没有找到相关的实验", text(fail, R.id.search_fail_1));
        assertEquals(0, list.getAdapter().getCount());

        // an owned row opens, a row to buy is bought, a free row is joined and opened
        main.CurFragment.getView().findViewById(R.id.view_tag).performClick();
        // Confirming a freshly opened filter with no picks brings back all eight rows, still in
        // price order, so the sort survives a change of filter.
        latestPopup().getContentView().findViewById(R.id.btn_filter_confirm).performClick();
        waitForTitles(list, "酸碱中和", "植物的光合作用", "化学入门学习包", "电解水", "光的折射", "电路串联与并联",
                "自由落体", "初中物理学习包");
        ShadowActivity shadow = shadowOf(main);
        // An owned row's open button starts CocosActivity with CourseId set to the item id and an
        // ExperimentId taken from the item's data.
        row(list, "光的折射").findViewById(R.id.btn_search_exam_open).performClick();
        Intent open = shadow.getNextStartedActivity();
        assertEquals(CocosActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("e1", open.getStringExtra("CourseId"));
        assertEquals("refraction", open.getStringExtra("ExperimentId"));

        row(list, "电路串联与并联").findViewById(R.id.btn_search_exam_buy).performClick();
        // Buy starts PayComfirmActivity for a result with request code 100; the order travels as a
        // serialised ExamOrderBean holding the item id and its info.
        ShadowActivity.IntentForResult buy = shadow.getNextStartedActivityForResult();
        assertEquals(PayComfirmActivity.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(100, buy.requestCode);
        ExamOrderBean order = (ExamOrderBean) buy.intent.getSerializableExtra(ExamOrderBean.INTENT_DATA_KEY);
        assertEquals("e2", order.eid);
        assertEquals("电路串联与并联", order.eInfo.title);

        // A free row opens at once, and joining it reaches the server afterwards, so the test
        // waits for e3 to appear among the owned ids.
        row(list, "酸碱中和").findViewById(R.id.btn_search_exam_open).performClick();
        open = shadow.getNextStartedActivity();
        assertEquals("e3", open.getStringExtra("CourseId"));
        Host.waitFor("the free experiment joined", () -> user(main).owned.containsKey("e3"));

        // A click on the row itself, not on its buttons, opens the detail page.
        row(list, "电解水").performClick();
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("e6", detail.getStringExtra("id"));
    }

    /** The title picks the list: "实验" experiments of the module, "学习包" its packages, "免费" all it holds. */
    @Test
    public void titleChoosesWhatTheListHolds() {
        // These seed edits must come before home(). Each module's title decides which kinds
        // survive: the title with "实验" drops the package p1, the one with "学习包" drops the
        // experiment e5, and the one with "免费" keeps both kinds.
        JsonArray pages = backend.store.seed.getAsJsonArray("homePages");
        pages.get(1).getAsJsonObject().getAsJsonArray("examIds").add("p1"); // 最热实验: e1 e2 e3 p1
        pages.get(2).getAsJsonObject().getAsJsonArray("examIds").add("p2"); // 限时免费: e3 e4 p2
        pages.get(3).getAsJsonObject().getAsJsonArray("examIds").add("e5"); // 精选学习包: p1 p2 e5
        MainActivity main = home();

        ListView list = openModule(main, "最热实验");
        waitForTitles(list, "光的折射", "电路串联与并联", "酸碱中和");
        back(main);
        list = openModule(main, "精选学习包");
        waitForTitles(list, "初中物理学习包", "化学入门学习包");
        back(main);
        list = openModule(main, "限时免费");
        waitForTitles(list, "酸碱中和", "植物的光合作用", "化学入门学习包");
    }

    /** A title of no known kind says so and takes the loading overlay away; nothing is asked. */
    @Test
    public void unknownTitleSaysSoAndLeavesNoOverlay() {
        // A page whose name contains none of the known words exercises the unrecognised-title
        // branch.
        JsonObject page = new JsonObject();
        page.addProperty("_id", "h9");
        page.addProperty("name", "本周推荐");
        JsonArray ids = new JsonArray();
        ids.add("e1");
        page.add("examIds", ids);
        backend.store.seed.getAsJsonArray("homePages").add(page);
        MainActivity main = home();

        clickModuleTitle(main, "本周推荐");
        Host.waitFor("the list", () -> main.CurFragment instanceof SearchExamFragment);
        assertEquals("无法识别该类型实验", ShadowToast.getTextOfLatestToast());
        // The loading overlay was created, since the latest dialog is not null, but it must
        // already be hidden.
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertNotNull(overlay);
        assertFalse(overlay.isShowing());
        assertEquals(0, list(main).getAdapter().getCount());
    }

    /** Ten rows a page; the next page is asked when the row four from the end is shown. */
    @Test
    public void nextPageComesWhenTheSeventhRowShows() {
        // Eight seeded items plus seven copies make 15, so the first page is full at 10 and the
        // second holds 5.
        addExperiments(7); // 15 in all
        MainActivity main = home();
        ListView list = openAll(main);
        assertEquals(10, list.getAdapter().getCount());

        // Position 6 is the seventh row, four from the end of a 10-row page, which triggers the
        // next request.
        scrollTo(list, 6);
        Host.waitFor("the second page", () -> list.getAdapter().getCount() == 15);
        // The copies come after the seeded items, so x7 ends up last at index 14.
        assertEquals("自由落体 7", title(list, 14));
    }

    /** A page with no list is the last: the user is told, and no later page is asked. */
    @Test
    public void emptyPageIsTheLast() {
        MainActivity main = home();
        ListView list = openAll(main);
        // Only eight rows: scrolling still asks for a second page, which comes back empty.
        assertEquals(8, list.getAdapter().getCount());
        scrollTo(list, 6);
        Host.waitFor("the last page", () -> "这是最后一页啦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, list.getAdapter().getCount());
        // The empty page only brings the toast; the no-match layout stays hidden because rows are
        // already shown.
        assertEquals(View.GONE, main.CurFragment.getView().findViewById(R.id.layout_search_fail).getVisibility());
    }

    /**
     * Owned rows (here through an owned package) open, free rows open, the others show their price
     * after favour and Buy.
     */
    @Test
    public void rowsAreMarkedOwnedFreeOrToBuy() {
        MainActivity main = home();
        // Owning the package p2 is enough to mark its experiments owned.
        own(main, "p2"); // 化学入门学习包: e3 e6
        ListView list = openAll(main);

        View owned = row(list, "电解水");
        // The price text has three forms: "已购买" when owned, "免费" when price less favour is zero,
        // and otherwise "¥" with two decimals, e.g. 6 − 1 gives ¥5.00.
        assertEquals("已购买", text(owned, R.id.tv_search_exam_price));
        assertEquals(View.VISIBLE, owned.findViewById(R.id.btn_search_exam_open).getVisibility());
        assertEquals(View.GONE, owned.findViewById(R.id.btn_search_exam_buy).getVisibility());

        View free = row(list, "植物的光合作用"); // price 5, favour 5
        assertEquals("免费", text(free, R.id.tv_search_exam_price));
        assertEquals(View.VISIBLE, free.findViewById(R.id.btn_search_exam_open).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.btn_search_exam_buy).getVisibility());

        View toBuy = row(list, "光的折射"); // price 6, favour 1
        assertEquals("¥5.00", text(toBuy, R.id.tv_search_exam_price));
        assertEquals("1.95MB", text(toBuy, R.id.tv_search_exam_size));
        assertEquals(View.GONE, toBuy.findViewById(R.id.btn_search_exam_open).getVisibility());
        assertEquals(View.VISIBLE, toBuy.findViewById(R.id.btn_search_exam_buy).getVisibility());
    }

    /** After a sort, later pages still carry the user's token, so what they own shows as owned. */
    @Test
    public void pagesAfterASortStillKnowWhatIsOwned() {
        addExperiments(7);
        MainActivity main = home();
        // After sorting by price, p1 lands on page 2, so its owned mark depends on the later
        // request carrying the token.
        own(main, "p1"); // the dearest: last after sorting by price, on page 2
        ListView list = openAll(main);
        main.CurFragment.getView().findViewById(R.id.view_sort).performClick();
        ((ListView) latestPopup().getContentView().findViewById(R.id.lv_sort)).performItemClick(null, 2, 2);
        // Both the first title and the count of 10 are awaited, because the unsorted page of 10
        // would otherwise pass too early.
        Host.waitFor("the sorted list", () -> "酸碱中和".equals(title(list, 0)) && list.getAdapter().getCount() == 10);

        scrollTo(list, 6);
        Host.waitFor("the second page", () -> list.getAdapter().getCount() == 15);
        assertEquals("初中物理学习包", title(list, 14));
        // The owned mark is checked both in the item's Stage and in the shown price text.
        assertEquals(myExamBean.StageOpen, ((myExamBean) list.getAdapter().getItem(14)).Stage);
        assertEquals("已购买", text(row(list, "初中物理学习包"), R.id.tv_search_exam_price));
    }

    /** A list whose view is made again (detached, then attached) shows its rows and opens its sort. */
    @Test
    public void aViewMadeAgainIsWiredAndFilled() {
        MainActivity main = home();
        openAll(main);
        // The list is a platform Fragment. Detaching destroys its view and attaching builds a new
        // one, so loaded must find rows and the sort listener on the new view.
        android.app.Fragment list = main.CurFragment;
        main.getFragmentManager().beginTransaction().detach(list).commit();
        Host.settle();
        main.getFragmentManager().beginTransaction().attach(list).commit();
        waitForTitles(loaded(main), "光的折射", "电路串联与并联", "酸碱中和", "植物的光合作用", "自由落体", "电解水",
                "初中物理学习包", "化学入门学习包");
        list.getView().findViewById(R.id.view_sort).performClick();
        assertTrue(latestPopup().isShowing());
    }

    /** The filter's "不限" row is ticked while no tag of its category is; choosing it clears them. */
    @Test
    public void noLimitRowIsTickedWhenNoTagIs() {
        MainActivity main = home();
        openAll(main);
        Host.waitFor("the categories", () -> SearchExamFragment.Categories.size() == 2);
        main.CurFragment.getView().findViewById(R.id.view_tag).performClick();
        ListView tags = (ListView) latestPopup().getContentView().findViewById(R.id.lv_filter_tags);
        // With no tag chosen, only the no-limit row 0 is ticked.
        assertTrue(ticked(tags, 0));
        assertFalse(ticked(tags, 2));

        // Picking a tag unticks row 0; picking row 0 again clears that category's tag and ticks
        // row 0.
        tags.performItemClick(null, 2, 2); // 化学
        assertFalse(ticked(tags, 0));
        assertTrue(ticked(tags, 2));
        tags.performItemClick(null, 0, 0); // 不限
        assertTrue(ticked(tags, 0));
        assertFalse(ticked(tags, 2));
    }

    // ---- the app as its user drives it

    private static MainActivity home() {
        // Three cards are the sign that the server's home data has been drawn.
        MainActivity main = Launcher.launchPastSplash();
        Host.waitFor("the home page's data", () -> {
            LinearLayout cards = (LinearLayout) main.firstMainFragment.getView().findViewById(R.id.ll_above_all);
            return cards.getChildCount() == 3;
        });
        return main;
    }

    private static ListView openAll(MainActivity main) {
        // rl_all_exps opens the list of every item rather than one module's list.
        main.firstMainFragment.getView().findViewById(R.id.rl_all_exps).performClick();
        return loaded(main);
    }

    private static ListView openModule(MainActivity main, String title) {
        clickModuleTitle(main, title);
        return loaded(main);
    }

    private static void clickModuleTitle(MainActivity main, String title) {
        LinearLayout modules = (LinearLayout) main.firstMainFragment.getView().findViewById(R.id.ll_in_scroll_view);
        for (int i = 0; i < modules.getChildCount(); i++) {
            View module = modules.getChildAt(i);
            if (title.equals(text(module, R.id.tv_model_title))) {
                module.findViewById(R.id.rl_model_title).performClick();
                return;
            }
        }
        throw new AssertionError("no module " + title);
    }

    private static ListView loaded(MainActivity main) {
        // Waits also for the latest dialog, the loading overlay, to be hidden, so the rows seen
        // are the loaded ones.
        Host.waitFor("the list", () -> main.CurFragment instanceof SearchExamFragment
                && main.CurFragment.getView() != null && list(main).getAdapter().getCount() > 0
                && !ShadowDialog.getLatestDialog().isShowing());
        return list(main);
    }

    private static void back(MainActivity main) {
        main.CurFragment.getView().findViewById(R.id.layout_back).performClick();
        // Back through layout_back returns to the home fragment; the next module click needs it
        // visible.
        Host.waitFor("the home page", () -> main.firstMainFragment.isVisible());
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.CurFragment.getView().findViewById(R.id.examList);
    }

    private static PopupWindow latestPopup() {
        // Popups are tracked on the application's shadow; the latest is the one the last click
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void scrollTo(ListView list, int position) {
        // setSelection takes effect on a later layout, so the test waits until the row falls
        // within the visible range.
        list.setSelection(position);
        Host.waitFor("the row shown", () -> list.getLastVisiblePosition() >= position);
    }

    /** The shown row with that title, scrolled to. */
    private static View row(ListView list, String title) {
        // The title is located in adapter data, the list is scrolled there, and the child index is
        // the position minus the first visible position, e.g. 7 − 3 = 4.
        int at = titles(list).indexOf(title);
        assertTrue("no row " + title, at >= 0);
        scrollTo(list, at);
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        // Confirms that the on-screen child at that offset really is the wanted row.
        assertEquals(title, text(row, R.id.tv_search_exam_title));
        return row;
    }

    private static void waitForTitles(ListView list, String... titles) {
        // Requires exact equality, so order and count both have to match.
        Host.waitFor(Arrays.toString(titles), () -> titles(list).equals(Arrays.asList(titles)));
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(title(list, i));
        }
        return titles;
    }

    private static String title(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        // Returns null past the end so polling conditions can run while the list is still shorter.
        return i < adapter.getCount() ? ((myExamBean) adapter.getItem(i)).Title : null;
    }

    private static String tagRow(ListView tags, int i) {
        // Inflates a fresh row for tag i and reads its sortType text.
        return text(tags.getAdapter().getView(i, null, tags), R.id.sortType);
    }

    private static boolean ticked(ListView tags, int i) {
        // A row counts as ticked when icon_selected is visible in a freshly inflated view for that
        // position.
        return tags.getAdapter().getView(i, null, tags).findViewById(R.id.icon_selected).getVisibility() == View.VISIBLE;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // ---- the stand-in's state

    private Store.User user(MainActivity main) {
        // The user record is keyed by the token held in the app's UserData.
        return backend.store.user(new UserData(main).getToken());
    }

    private void own(MainActivity main, String id) {
        // The current time is stored as the owned value.
        user(main).owned.put(id, System.currentTimeMillis());
    }

    /** More experiments like e5, named "自由落体 1".. */
    private void addExperiments(int n) {
        // Creates x1 to xn as deep copies of e5, each with its own id and title, so editing them
        // leaves e5 unchanged.
        for (int i = 1; i <= n; i++) {
            JsonObject item = backend.store.item("e5").deepCopy();
            item.addProperty("_id", "x" + i);
            item.addProperty("title", "自由落体 " + i);
            backend.store.items.put("x" + i, item);
        }
    }
}
