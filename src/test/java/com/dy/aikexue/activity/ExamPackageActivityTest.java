/*
 * Tests the package detail screen. Each test opens `ExamPackageActivity` from a home card, a home
 * module item or a direct intent, waits for the experiment list to fill, and then checks the rows,
 * the bottom bar and the intents started by taps. The test state of `Backend`, reached through
 * `backend.store`, is changed before opening to cover an owned package, an unavailable engine key,
 * malformed experiments and a completed payment. Row helpers inflate fresh row views through the
 * adapter rather than reading on-screen children, except where layout after a reload is checked.
 */
package com.dy.aikexue.activity;

import static com.dy.aikexue.activity.ExamFlow.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.aikexue.R;
import com.dy.aikexue.adapter.Experiment;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.sdk.cocos.CocosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;
import backend.Store;

/** J8: package detail. */
@RunWith(RobolectricTestRunner.class)
public class ExamPackageActivityTest {
    private Backend backend;

    @Before
    public void fresh() {
        // Screens left in `BaseApp`'s static fields by an earlier test are cleared before this
        // test's backend is taken.
        ExamFlow.forgetScreens();
        backend = Host.backend();
    }

    private static ListView list(ExamPackageActivity pkg) {
        return pkg.findViewById(R.id.lv_exp_content);
    }

    private static void listed(ExamPackageActivity pkg, int rows) {
        // The adapter counts the header row at position 0 as well, so 2 experiments are listed
        // once the count reaches 3.
        Host.waitFor(rows + " experiments", () -> list(pkg).getAdapter().getCount() == rows + 1);
    }

    /** The row of the list at that place (1 is the first, under the header), laid out. */
    private static View row(ExamPackageActivity pkg, int position) {
        ListView list = list(pkg);
        // A null convert view makes the adapter inflate and bind a new row, independent of what
        // the ListView has on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static Experiment item(ExamPackageActivity pkg, int position) {
        return (Experiment) list(pkg).getItemAtPosition(position);
    }

    /** The package's Buy in the bottom bar (each row holds a button of that id too). */
    private static View buy(ExamPackageActivity pkg) {
        // The lookup starts from the parent of `tv_price`, which is the bottom bar. A plain
        // `findViewById` on the activity could return a row's `btn_buy` instead.
        return ((View) pkg.findViewById(R.id.tv_price).getParent()).findViewById(R.id.btn_buy);
    }

    private static boolean shows(View row, int button) {
        return row.findViewById(button).getVisibility() == View.VISIBLE;
    }

    /**
     * A priced package from a home card: its experiments, none usable before it is bought, the sum
     * to pay and Buy; an experiment opens its detail, Buy the payment of the package.
     */
    @Test
    public void pricedPackageFromAHomeCardListsItsExperiments() {
        MainActivity main = ExamFlow.home();
        // Card 1 opens package p1, which is priced and not yet owned.
        ExamPackageActivity pkg = ExamFlow.openCard(main, 1, ExamPackageActivity.class);
        listed(pkg, 2);

        View head = list(pkg).getAdapter().getView(0, null, list(pkg));
        assertEquals("初中物理学习包", ((TextView) head.findViewById(R.id.tv_expName)).getText().toString());
        assertEquals("共2个实验", ((TextView) head.findViewById(R.id.tv_exam_pg_sum)).getText().toString());
        assertEquals("大小 4.95MB", ((TextView) head.findViewById(R.id.tv_ExpSize)).getText().toString());
        // The sum shown is the price less the favor: 12 − 3 = 9.00, matching the order checked
        // below.
        assertEquals("合计:￥9.00   ", shown(pkg, R.id.tv_price));
        assertEquals(View.VISIBLE, buy(pkg).getVisibility());
        assertEquals("光的折射", item(pkg, 1).getExpName());
        assertEquals("电路串联与并联", item(pkg, 2).getExpName());
        View first = row(pkg, 1);
        assertEquals("光的折射", ((TextView) first.findViewById(R.id.tv_expName)).getText().toString());
        // The package is not bought, so no row offers buy, open or start.
        assertFalse(shows(first, R.id.btn_buy) || shows(first, R.id.iv_open) || shows(first, R.id.btn_update));

        // Position 2 and id 2 select the second experiment, e2. Its detail is told that the
        // package is unpaid.
        list(pkg).performItemClick(row(pkg, 2), 2, 2);
        Intent detail = shadowOf(pkg).getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("e2", detail.getStringExtra("id"));
        assertFalse(detail.getBooleanExtra("isPgPayed", true));

        buy(pkg).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(pkg).getNextStartedActivityForResult();
        assertEquals(PayComfirmActivity.class.getName(), buy.intent.getComponent().getClassName());
        // Buy starts the payment for a result with request code 100. The order carries the package
        // id, the experiment count and the undiscounted price with its favor.
        assertEquals(100, buy.requestCode);
        ExamOrderBean order = (ExamOrderBean) buy.intent.getSerializableExtra("exam_order_data");
        assertEquals("p1", order.eid);
        assertEquals(2, order.eInfo.count);
        assertEquals(12f, order.eInfo.price, 0f);
        assertEquals(3f, order.eInfo.favor, 0f);
    }

    private ExamPackageActivity open(String id) {
        // Opens the package directly by id with no home page, then waits until its two experiments
        // are listed.
        ExamPackageActivity pkg = Robolectric.buildActivity(ExamPackageActivity.class,
                new Intent(ExamFlow.app(), ExamPackageActivity.class).putExtra("id", id)).setup().get();
        listed(pkg, 2);
        return pkg;
    }

    /**
     * A free package from a home module is joined at once: it is the user's, its experiments can be
     * started, one opens its detail as owned, and a reload on a network change lists them once.
     */
    @Test
    public void freePackageIsJoinedAtOnce() {
        MainActivity main = ExamFlow.home();
        Store.User user = ExamFlow.user(backend);
        // Opening a free package joins it straight away: a toast confirms it, and the user's store
        // record owns p2 without any payment.
        ExamPackageActivity pkg = ExamFlow.openItem(main, "化学入门学习包", ExamPackageActivity.class);
        listed(pkg, 2);
        ExamFlow.toastSays("您已成功参与学习包");
        assertTrue(user.owned.containsKey("p2"));
        assertFalse(buy(pkg).getVisibility() == View.VISIBLE);
        assertEquals("酸碱中和(限时免费)", item(pkg, 1).getExpName());
        // State "1" marks an experiment that can be started, and such a row shows `btn_update`.
        assertEquals("1", item(pkg, 1).getState());
        assertTrue(shows(row(pkg, 2), R.id.btn_update));

        // Starting row 2 launches the Cocos screen with the experiment's id and its engine key,
        // "electrolysis".
        row(pkg, 2).findViewById(R.id.btn_update).performClick();
        Intent cocos = shadowOf(pkg).getNextStartedActivity();
        assertEquals(CocosActivity.class.getName(), cocos.getComponent().getClassName());
        assertEquals("e6", cocos.getStringExtra("CourseId"));
        assertEquals("electrolysis", cocos.getStringExtra("ExperimentId"));

        list(pkg).performItemClick(row(pkg, 2), 2, 2);
        Intent detail = shadowOf(pkg).getNextStartedActivity();
        assertEquals("e6", detail.getStringExtra("id"));
        // The detail now opens as owned, unlike in the priced test.
        assertTrue(detail.getBooleanExtra("isPgPayed", false));

        // After the broadcast the screen reloads: state "2" marks row 2 as openable, and a count
        // of 3 shows the rows were replaced rather than appended.
        ExamFlow.networkChanged();
        Host.waitFor("the open buttons", () -> "2".equals(item(pkg, 2).getState()));
        assertEquals(3, list(pkg).getAdapter().getCount());
        // Waiting for layout ensures the on-screen children are bound to the reloaded data before
        // one is read.
        Host.waitFor("the rows laid out again", () -> !list(pkg).isLayoutRequested());
        // `getChildAt` indexes visible children, so the first visible position is subtracted from
        // list position 2.
        View shown = list(pkg).getChildAt(2 - list(pkg).getFirstVisiblePosition());
        assertTrue(shows(shown, R.id.iv_open));
        assertFalse(shows(shown, R.id.btn_update));
    }

    /** In an owned package an experiment without its engine key is marked and cannot be started. */
    @Test
    public void unavailableExperimentOfAnOwnedPackageIsMarked() {
        CouponShop.signIn(backend);
        // Removing `abbrTitle` from e6 leaves that experiment without the engine key that is
        // passed to Cocos.
        backend.store.item("e6").remove("abbrTitle");
        ExamPackageActivity pkg = open("p2");
        assertEquals("电解水(实验失效)", item(pkg, 2).getExpName());
        // State "10" together with the "(实验失效)" suffix marks the experiment as unusable. Its row
        // shows no button, while row 1 still shows state "1".
        assertEquals("10", item(pkg, 2).getState());
        View row = row(pkg, 2);
        assertFalse(shows(row, R.id.btn_buy) || shows(row, R.id.iv_open) || shows(row, R.id.btn_update));
        assertEquals("1", item(pkg, 1).getState());
    }

    /** An experiment without an id, or of a negative size, is left out; the others and the sum show. */
    @Test
    public void experimentsWithoutAnIdOrASizeAreLeftOut() {
        CouponShop.signIn(backend);
        // p1 gains e5, e1 loses its `_id` and e2 gets size −1. Of the three only e5, "自由落体", is
        // left to list.
        backend.store.item("p1").getAsJsonArray("examIds").add("e5");
        backend.store.item("e1").remove("_id");
        backend.store.item("e2").addProperty("size", -1);
        ExamPackageActivity pkg = Robolectric.buildActivity(ExamPackageActivity.class,
                new Intent(ExamFlow.app(), ExamPackageActivity.class).putExtra("id", "p1")).setup().get();
        // The sum stays 9.00 even though the experiments are filtered, so it does not depend on
        // which rows are shown.
        Host.waitFor("the sum to pay", () -> "合计:￥9.00   ".equals(shown(pkg, R.id.tv_price)));
        listed(pkg, 1);
        assertEquals("自由落体", item(pkg, 1).getExpName());
    }

    /** Back from paying for the package, it is loaded again as owned. */
    @Test
    public void paidPackageIsShownAsOwned() {
        Store.User user = CouponShop.signIn(backend);
        ExamPackageActivity pkg = open("p1");
        // Before payment the experiment is in state "10", not the owned state "1".
        assertEquals("10", item(pkg, 1).getState());
        buy(pkg).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(pkg).getNextStartedActivityForResult();
        // Ownership is written into the store before result 101 is delivered, so the reload that
        // the result triggers finds the package owned.
        user.owned.put("p1", System.currentTimeMillis());
        shadowOf(pkg).receiveResult(buy.intent, 101, null);
        Host.waitFor("the owned package", () -> "1".equals(item(pkg, 1).getState()));
        assertFalse(buy(pkg).getVisibility() == View.VISIBLE);
        // Once the package is owned, the price line is emptied and Buy is hidden.
        assertEquals("", shown(pkg, R.id.tv_price));
    }
}
