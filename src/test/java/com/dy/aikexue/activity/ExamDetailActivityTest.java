/*
 * Robolectric tests of the experiment detail screen. It is opened from a home card, a module item,
 * My experiments, or directly by an intent carrying an id and an isPgPayed flag. Each test waits
 * until the name is shown, then reads which of Buy, Update and Open is visible, the price line,
 * and the intent sent to CocosActivity or PayComfirmActivity. Ownership is set on the backend
 * user's owned map and the local version through Utils. The button choice follows from what is
 * owned and from comparing the stored version with the server's.
 */
package com.dy.aikexue.activity;

import static com.dy.aikexue.activity.ExamFlow.shown;
import static com.dy.aikexue.activity.ExamFlow.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dy.aikexue.Host;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.aikexue.beans.myExamBean;
import com.dy.sdk.cocos.CocosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

/** J7: experiment detail. */
@RunWith(RobolectricTestRunner.class)
public class ExamDetailActivityTest {
    private Backend backend;

    @Before
    public void fresh() {
        ExamFlow.forgetScreens();
        backend = Host.backend();
    }

    private static void loaded(ExamDetailActivity detail) {
        // The name field is filled only once the load completes, so a non-empty name means the
        // data has arrived.
        Host.waitFor("the experiment", () -> !shown(detail, R.id.tv_expName).isEmpty());
    }

    private static void startsExperiment(ExamDetailActivity detail, String id, String key) {
        // Open and Update both launch CocosActivity with CourseId set to the experiment id and
        // ExperimentId set to its engine key, for example e3 with neutralize.
        Intent cocos = shadowOf(detail).getNextStartedActivity();
        assertEquals(CocosActivity.class.getName(), cocos.getComponent().getClassName());
        assertEquals(id, cocos.getStringExtra("CourseId"));
        assertEquals(key, cocos.getStringExtra("ExperimentId"));
    }

    /** A priced experiment from a home card: its info, screenshots, the sum after the favour, and Buy. */
    @Test
    public void pricedExperimentFromAHomeCardIsBought() {
        MainActivity main = ExamFlow.home();
        ExamDetailActivity detail = ExamFlow.openCard(main, 0, ExamDetailActivity.class);
        // A priced experiment that is not owned shows Buy and neither Open nor Update.
        Host.waitFor("the buy button", () -> visible(detail, R.id.btn_buy));

        assertEquals("光的折射", shown(detail, R.id.tv_expName));
        assertEquals("1.95MB", shown(detail, R.id.tv_exam_pg_sum));
        assertEquals("观察光从空气进入水中时的偏折。", shown(detail, R.id.tv_exp_intro));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_exp_picture)).getChildCount());
        // The sum is the price minus the favour: 6 - 1 gives 5.00, and the label keeps its
        // trailing spaces.
        assertEquals("合计:￥5.00   ", shown(detail, R.id.tv_price));
        assertFalse(visible(detail, R.id.btn_open));
        assertFalse(visible(detail, R.id.btn_update));

        detail.findViewById(R.id.btn_buy).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PayComfirmActivity.class.getName(), buy.intent.getComponent().getClassName());
        // Payment is started for a result with request code 100. paidExperimentOffersOpen answers
        // such a request with result 101.
        assertEquals(100, buy.requestCode);
        ExamOrderBean order = (ExamOrderBean) buy.intent.getSerializableExtra("exam_order_data");
        assertEquals("e1", order.eid);
        assertEquals("光的折射", order.eInfo.title);
        assertEquals(6f, order.eInfo.price, 0f);
        assertEquals(1f, order.eInfo.favor, 0f);
        assertEquals(-1, order.eInfo.count);
    }

    /**
     * A free experiment of the 限时免费 module: the first visit offers its download (Update), which
     * joins it as Open does, so it is in My experiments, from where it opens as owned; a reload on a
     * network change keeps one screenshot item each and offers Open.
     */
    @Test
    public void freeExperimentIsJoinedOnOpenAndIsThenInMyExperiments() {
        MainActivity main = ExamFlow.home();
        ExamDetailActivity detail = ExamFlow.openItem(main, "酸碱中和", ExamDetailActivity.class);
        // Items of this free module carry isFreeExam set to true.
        assertTrue(detail.getIntent().getBooleanExtra("isFreeExam", false));
        Host.waitFor("the update button", () -> visible(detail, R.id.btn_update));
        assertFalse(visible(detail, R.id.btn_buy));
        assertEquals(3, Utils.getVersion(detail, "e3"));
        // e3 is not yet owned on the backend; pressing Update is what joins it.
        assertFalse(ExamFlow.user(backend).owned.containsKey("e3"));

        detail.findViewById(R.id.btn_update).performClick();
        startsExperiment(detail, "e3", "neutralize");
        // Joining happens as the experiment starts and is confirmed by the joined toast.
        ExamFlow.toastSays("您已成功参与实验");
        assertTrue(ExamFlow.user(backend).owned.containsKey("e3"));

        // After the reload, the screenshot container must still hold two children rather than
        // four, so the reload replaces the items instead of appending to them.
        ExamFlow.networkChanged();
        Host.waitFor("the open button", () -> visible(detail, R.id.btn_open));
        assertFalse(visible(detail, R.id.btn_update));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_exp_picture)).getChildCount());
        detail.findViewById(R.id.btn_open).performClick();
        startsExperiment(detail, "e3", "neutralize");

        // iv_btn2 selects My experiments. The list loads asynchronously, so the row is looked up
        // only after the wait.
        main.findViewById(R.id.iv_btn2).performClick();
        Host.waitFor("e3 in My experiments", () -> row(main, "e3") >= 0);
        ListView list = main.findViewById(R.id.lv_myexam);
        int row = row(main, "e3");
        // performItemClick needs a view, a position and an id; the adapter's view for the row is
        // passed, with the row index used for both.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ExamDetailActivity mine = ExamFlow.started(main, ExamDetailActivity.class);
        // Opened from My experiments, the screen is told the experiment is paid.
        assertTrue(mine.getIntent().getBooleanExtra("isPgPayed", false));
        loaded(mine);
        assertTrue(visible(mine, R.id.btn_open));
    }

    /** The place of that experiment in the list of My experiments, or -1. */
    private static int row(MainActivity main, String id) {
        ListView list = main.findViewById(R.id.lv_myexam);
        // Guards against the list or its adapter not existing yet, so the wait can poll before the
        // tab is shown; -1 is returned then.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows that are not myExamBean are skipped.
            if (row instanceof myExamBean && id.equals(((myExamBean) row).Id)) {
                return i;
            }
        }
        return -1;
    }

    private ExamDetailActivity open(String id, boolean isPgPayed) {
        // Opens the screen directly with the two extras the app passes, the experiment id and
        // whether it is paid, then waits for the load.
        ExamDetailActivity detail = Robolectric.buildActivity(ExamDetailActivity.class,
                new Intent(ExamFlow.app(), ExamDetailActivity.class).putExtra("id", id).putExtra("isPgPayed", isPgPayed))
                .setup().get();
        loaded(detail);
        return detail;
    }

    /** An owned experiment: Update while the stored version is older than the server's, then Open. */
    @Test
    public void ownedExperimentOffersUpdateOnlyWhileTheStoredVersionIsOlder() {
        // Owns e1 on the backend and stores version 1 locally. The server's version is newer, so
        // Update is offered.
        CouponShop.signIn(backend).owned.put("e1", System.currentTimeMillis());
        Utils.setVersion(ExamFlow.app(), "e1", 1);

        ExamDetailActivity detail = open("e1", false);
        assertTrue(visible(detail, R.id.btn_update));
        assertFalse(visible(detail, R.id.btn_buy));
        assertFalse(visible(detail, R.id.btn_open));
        detail.findViewById(R.id.btn_update).performClick();
        startsExperiment(detail, "e1", "refraction");
        // Pressing Update stores the server's version, 2, so the next screen finds the versions
        // equal and offers Open.
        assertEquals(2, Utils.getVersion(detail, "e1"));

        ExamDetailActivity again = open("e1", false);
        assertTrue(visible(again, R.id.btn_open));
        assertFalse(visible(again, R.id.btn_update));
        again.findViewById(R.id.btn_open).performClick();
        startsExperiment(again, "e1", "refraction");
    }

    /** A priced experiment of a package the user owns is not offered for sale, from the package or elsewhere. */
    @Test
    public void experimentOfAnOwnedPackageIsNotForSale() {
        // Owning package p1 is enough: e6 opened as paid and e2 opened from home both hide Buy and
        // show an empty price.
        CouponShop.signIn(backend).owned.put("p1", System.currentTimeMillis());
        ExamDetailActivity detail = open("e6", true);
        assertFalse(visible(detail, R.id.btn_buy));
        assertTrue(visible(detail, R.id.btn_update));
        assertEquals("", shown(detail, R.id.tv_price));

        ExamDetailActivity fromHome = open("e2", false);
        assertFalse(visible(fromHome, R.id.btn_buy));
        assertEquals("", shown(fromHome, R.id.tv_price));
    }

    /** An experiment without its engine key is shown as no longer available, with no button. */
    @Test
    public void experimentWithoutItsKeyIsShownAsUnavailable() {
        CouponShop.signIn(backend);
        // Removing abbrTitle from the stored item leaves it without the engine key sent as
        // ExperimentId. The screen then shows the unavailable text in the price field and no
        // button.
        backend.store.item("e2").remove("abbrTitle");
        ExamDetailActivity detail = open("e2", false);
        assertEquals("该实验已经失效", shown(detail, R.id.tv_price));
        assertFalse(visible(detail, R.id.btn_buy));
        assertFalse(visible(detail, R.id.btn_open));
        assertFalse(visible(detail, R.id.btn_update));
    }

    /** Back from a successful payment: Buy gives way to Open. */
    @Test
    public void paidExperimentOffersOpen() {
        CouponShop.signIn(backend);
        ExamDetailActivity detail = open("e5", false);
        // e5 shows a sum of 8.00, computed the same way as above.
        assertEquals("合计:￥8.00   ", shown(detail, R.id.tv_price));
        detail.findViewById(R.id.btn_buy).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(detail).getNextStartedActivityForResult();
        // Answering the buy request with 101 stands for a successful payment. The screen then
        // shows the purchase toast and swaps Buy for Open.
        shadowOf(detail).receiveResult(buy.intent, 101, null);
        ExamFlow.toastSays("购买成功");
        assertFalse(visible(detail, R.id.btn_buy));
        assertTrue(visible(detail, R.id.btn_open));
    }
}
