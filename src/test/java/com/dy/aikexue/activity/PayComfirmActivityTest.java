/*
 * Robolectric tests for the pay confirmation screen cover the order summary, picking and unpicking
 * coupons, and how each way of paying ends: a coupon that covers the price, Alipay, WeChat and
 * bank card. signedIn resets the static payment state and signs in through CouponShop, which gives
 * a store user whose coupons and owned experiments the tests seed and check. billingBackToUnpaid
 * resets the payment answers again afterwards. Most tests open the screen with payFor, tap views,
 * and then wait on toasts, the result code, or the backend store's orders.
 * PayTask.answerNextPayWith and WXAPIFactory.setUpForTest decide what each payment returns.
 */
package com.dy.aikexue.activity;

import static com.dy.aikexue.activity.CouponShop.addCoupon;
import static com.dy.aikexue.activity.CouponShop.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dy.aikexue.Host;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.fragment.PayFragment;
import com.dy.aikexue.model.CouponModel;
import com.dy.aikexue.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** J15: pay for an experiment or package. */
@RunWith(RobolectricTestRunner.class)
public class PayComfirmActivityTest {
    private Backend backend;
    /**
     * The signed-in user's record in the backend store; coupons are added to it and its owned map
     * is checked.
     */
    private Store.User user;

    @Before
    public void signedIn() {
        // With no answer set, an Alipay payment ends unpaid, as the first test shows.
        PayTask.answerNextPayWith(null);
        // Across the tests, (false, false) gives the install prompt, (true, false) a cancelled
        // payment and (true, true) a paid one.
        WXAPIFactory.setUpForTest(false, false);
        // The WeChat status is static, so it goes back to NO_ORDER; otherwise WAITING from an
        // earlier test would remain.
        PayFragment.wxPayStaus = PayFragment.WxPayStaus.NO_ORDER;
        // Set to -1 so the covered-order test can see it change to R.id.iv_btn2.
        MainActivity.JUMP_TO_FRAGMENT = -1;
        backend = Host.backend();
        user = signIn(backend);
    }

    @After
    public void billingBackToUnpaid() {
        PayTask.answerNextPayWith(null);
        WXAPIFactory.setUpForTest(false, false);
    }

    /** The pay screen for a seed experiment, as its detail screen starts it. */
    private ActivityController<PayComfirmActivity> payFor(String eid) {
        JsonObject item = backend.store.item(eid);
        // The bean is built from the seed item's image, title, size, price and favor, with price
        // and favor read as floats.
        myExamBean exam = new myExamBean(eid, item.get("image").getAsString(), item.get("title").getAsString(),
                item.get("size").getAsInt(), item.get("price").getAsFloat(), item.get("favor").getAsFloat());
        Intent intent = new Intent(CouponShop.app(), PayComfirmActivity.class)
                .putExtra(ExamOrderBean.INTENT_DATA_KEY, new ExamOrderBean(eid, exam));
        ActivityController<PayComfirmActivity> pay = Robolectric.buildActivity(PayComfirmActivity.class, intent).setup();
        // Lets the loading started by setup finish, such as the coupon count.
        Host.settle();
        return pay;
    }

    private static String text(PayComfirmActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so the picker's opening and closing have
        // happened before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the coupon picker and taps the row of that coupon. */
    private static void pick(PayComfirmActivity pay, String code) {
        pay.findViewById(R.id.relayout_pay_coupon).performClick();
        idle();
        ListView list = pay.findViewById(R.id.lv_coupon_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A coupon is matched by its _id, not by its position in the list.
            if (code.equals(((CouponDetail) list.getAdapter().getItem(i))._id)) {
                // The row view passed with the click is a fresh one built by the adapter.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no coupon " + code + " to pick");
    }

    private static void toastSays(String text) {
        // Polls the latest toast until its text matches.
        Host.waitFor("\"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * From the experiment's detail screen: the order shown, a coupon picked lowers the sum, and
     * Alipay (its stand-in) ends unpaid with the button usable again.
     */
    @Test
    public void buyFromDetailWithACouponEndsUnpaidAndCanRetry() throws Exception {
        addCoupon(user, "KX2024A");
        // Two coupons are added, but only one counts as usable below, since KXOLD01 is refused as
        // expired in a later test.
        addCoupon(user, "KXOLD01");
        ExamDetailActivity detail = Robolectric.buildActivity(ExamDetailActivity.class,
                new Intent(CouponShop.app(), ExamDetailActivity.class).putExtra("id", "e5")).setup().get();
        Host.waitFor("the buy button", () -> detail.findViewById(R.id.btn_buy).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_buy).performClick();
        // The pay screen is started for a result, so its result code goes back to the detail
        // screen.
        ShadowActivity.IntentForResult buy = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PayComfirmActivity.class.getName(), buy.intent.getComponent().getClassName());
        ActivityController<PayComfirmActivity> controller = Robolectric.buildActivity(PayComfirmActivity.class, buy.intent).setup();
        PayComfirmActivity pay = controller.get();
        Host.waitFor("the coupon count", () -> "1个优惠券可用".equals(text(pay, R.id.tv_pay_coupon_count)));

        assertEquals("自由落体", text(pay, R.id.tv_pay_exam_title));
        assertEquals("4.00MB", text(pay, R.id.tv_pay_exam_filesize));
        assertEquals(View.GONE, pay.findViewById(R.id.tv_pay_exam_count).getVisibility());
        // e5 shows 8.00 to pay with 2.00 already off.
        assertEquals("待支付:¥8.00 ", text(pay, R.id.tv_pay_exam_price));
        assertEquals("(已优惠:¥2.00)", text(pay, R.id.tv_pay_favor));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.relayout_pay_bind_phone_tip).getVisibility());

        pick(pay, "KX2024A");
        // The 3.00 coupon brings 8.00 down to 5.00, and the total off rises from 2.00 to 5.00.
        assertEquals("已选择¥3.00优惠券", text(pay, R.id.tv_pay_coupon_count));
        assertEquals("待支付:¥5.00 ", text(pay, R.id.tv_pay_exam_price));
        assertEquals("(已优惠:¥5.00)", text(pay, R.id.tv_pay_favor));

        pay.findViewById(R.id.bt_pay_comfirm).performClick();
        // The button is not clickable while the payment runs, and it becomes clickable again after
        // the failure.
        assertFalse(pay.findViewById(R.id.bt_pay_comfirm).isClickable());
        toastSays("支付失败");
        assertTrue(pay.findViewById(R.id.bt_pay_comfirm).isClickable());
        assertFalse(pay.isFinishing());
        // The failure sets the result code but keeps the screen open for a retry.
        assertEquals(PayComfirmActivity.RESPONSE_CODE_FAIL, shadowOf(pay).getResultCode());
        // The order stays in the store with the coupon and the lowered amount, and e5 is not
        // owned.
        JsonObject order = backend.store.orders.values().iterator().next();
        assertEquals("e5", order.get("eid").getAsString());
        assertEquals("KX2024A", order.get("cid").getAsString());
        assertEquals("5.00", order.get("amount").getAsString());
        assertFalse(user.owned.containsKey("e5"));
    }

    /** A coupon that covers the whole price: the order completes and the experiment is in My experiments. */
    @Test
    public void anOrderCoveredByACouponCompletesAtOnce() throws Exception {
        addCoupon(user, "KX2024B");
        PayComfirmActivity pay = payFor("e1").get();
        pick(pay, "KX2024B");
        // KX2024B covers all of e1's price: 0.00 to pay and 6.00 off.
        assertEquals("待支付:¥0.00 ", text(pay, R.id.tv_pay_exam_price));
        assertEquals("(已优惠:¥6.00)", text(pay, R.id.tv_pay_favor));

        pay.findViewById(R.id.bt_pay_comfirm).performClick();
        Host.waitFor("the purchase", pay::isFinishing);
        assertEquals(PayComfirmActivity.RESPONSE_CODE_SUCCEED, shadowOf(pay).getResultCode());
        // The main screen is told to open the tab behind R.id.iv_btn2.
        assertEquals(R.id.iv_btn2, MainActivity.JUMP_TO_FRAGMENT);
        assertTrue(user.owned.containsKey("e1"));
        assertEquals("USED", backend.store.coupons(user).get("KX2024B").get("status").getAsString());
        assertTrue(CouponModel.getInstance().getUnuseCouponList().isEmpty());
        // The purchase completes without an order being left in the store.
        assertTrue(backend.store.orders.isEmpty());

        // A new main screen must list e1, titled "光的折射", in its list of experiments.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor("e1 in My experiments", () -> {
            View list = main.findViewById(R.id.lv_myexam);
            // The list or its adapter may not exist yet, so the wait keeps polling until both do.
            if (list == null || ((ListView) list).getAdapter() == null) {
                return false;
            }
            ListView rows = (ListView) list;
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if ("光的折射".equals(((myExamBean) rows.getAdapter().getItem(i)).Title)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void alipayPaysOnlyWhenTheTestSaysSo() {
        PayComfirmActivity pay = payFor("e2").get();
        // Result "9000" is answered as paid: success toast, the screen closes, and the result code
        // is SUCCEED.
        PayTask.answerNextPayWith("9000");
        pay.findViewById(R.id.bt_pay_comfirm).performClick();
        toastSays("支付成功");
        assertTrue(pay.isFinishing());
        assertEquals(PayComfirmActivity.RESPONSE_CODE_SUCCEED, shadowOf(pay).getResultCode());
    }

    @Test
    public void alipayPendingKeepsTheScreen() {
        PayComfirmActivity pay = payFor("e2").get();
        // Result "8000" is answered as still being confirmed: the screen stays and the button
        // stays clickable.
        PayTask.answerNextPayWith("8000");
        pay.findViewById(R.id.bt_pay_comfirm).performClick();
        toastSays("支付结果确认中");
        assertFalse(pay.isFinishing());
        assertTrue(pay.findViewById(R.id.bt_pay_comfirm).isClickable());
    }

    @Test
    public void wechatNotInstalledAsksForIt() {
        PayComfirmActivity pay = payFor("e2").get();
        // The WeChat row is picked before confirming.
        pay.findViewById(R.id.relayout_pay_wechat).performClick();
        pay.findViewById(R.id.bt_pay_comfirm).performClick();
        toastSays("请先安装微信客户端");
        Host.settle();
        // After settling, no order exists, because the app stops before asking for one.
        assertTrue(backend.store.orders.isEmpty());
        assertTrue(pay.findViewById(R.id.bt_pay_comfirm).isClickable());
    }

    /** WeChat's answer comes through WXPayEntryActivity; the stand-in answers "cancelled". */
    @Test
    public void wechatCancelledEndsUnpaid() {
        WXAPIFactory.setUpForTest(true, false);
        ActivityController<PayComfirmActivity> controller = payFor("e2");
        PayComfirmActivity pay = controller.get();
        pay.findViewById(R.id.relayout_pay_wechat).performClick();
        pay.findViewById(R.id.bt_pay_comfirm).performClick();
        // wechatAnswer waits for the WXPayEntryActivity intent that the payment starts.
        Intent answer = wechatAnswer(pay);

        // Building the entry screen with that intent delivers the answer; it shows the cancel
        // toast and closes.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // The pay screen reads the WeChat outcome when it resumes, so it is paused and resumed as
        // if coming back from WeChat.
        controller.pause().resume();
        assertFalse(pay.isFinishing());
        assertEquals(PayComfirmActivity.RESPONSE_CODE_FAIL, shadowOf(pay).getResultCode());
        assertTrue(pay.findViewById(R.id.bt_pay_comfirm).isClickable());
    }

    @Test
    public void wechatPaysOnlyWhenTheTestSaysSo() {
        WXAPIFactory.setUpForTest(true, true);
        ActivityController<PayComfirmActivity> controller = payFor("e2");
        PayComfirmActivity pay = controller.get();
        pay.findViewById(R.id.relayout_pay_wechat).performClick();
        pay.findViewById(R.id.bt_pay_comfirm).performClick();
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer(pay)).setup();
        controller.pause().resume();
        assertTrue(pay.isFinishing());
        assertEquals(PayComfirmActivity.RESPONSE_CODE_SUCCEED, shadowOf(pay).getResultCode());
    }

    /** The order made, WeChat (its stand-in) starts the app's entry screen with its answer. */
    private static Intent wechatAnswer(PayComfirmActivity pay) {
        // peek waits without taking the intent, and get then takes it.
        Host.waitFor("WeChat's answer", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent answer = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Once the order is made, the shared WeChat status is WAITING.
        assertEquals(PayFragment.WxPayStaus.WAITING, PayFragment.wxPayStaus);
        return answer;
    }

    @Test
    public void anOrderRefusedForItsCouponLetsTheUserTryAgain() throws Exception {
        addCoupon(user, "KX2024B");
        PayComfirmActivity pay = payFor("e5").get();
        pick(pay, "KX2024B");
        // the coupon pays for e1 elsewhere meanwhile
        CouponShop.get("/usr/api/createExamOrder?host=h&eid=e1&token=" + user.token + "&cid=KX2024B&pay=2");
        pay.findViewById(R.id.bt_pay_comfirm).performClick();
        toastSays("优惠券已使用过");
        assertTrue(pay.findViewById(R.id.bt_pay_comfirm).isClickable());
        assertFalse(pay.isFinishing());
    }

    /** With no token no order can be asked: the user is told so, and the button stays usable. */
    @Test
    public void withoutATokenNoOrderIsAskedAndTheButtonStaysUsable() {
        // The token is emptied before the screen opens.
        new UserData(CouponShop.app()).setToken("");
        PayComfirmActivity pay = payFor("e5").get();
        pay.findViewById(R.id.bt_pay_comfirm).performClick();
        // Checked at once, since no request is made.
        assertEquals("账号异常，请退出重试", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.findViewById(R.id.bt_pay_comfirm).isClickable());
        assertTrue(backend.store.orders.isEmpty());
    }

    @Test
    public void expiredCouponsCannotBePickedAndAPickCanBeUndone() throws Exception {
        addCoupon(user, "KXOLD01");
        addCoupon(user, "KX2024A");
        PayComfirmActivity pay = payFor("e5").get();
        assertEquals("1个优惠券可用", text(pay, R.id.tv_pay_coupon_count));

        // An expired coupon is refused with a toast, nothing is selected, and the picker stays
        // open, so its back button closes it.
        pick(pay, "KXOLD01");
        assertEquals("该优惠券已过期", ShadowToast.getTextOfLatestToast());
        assertNull(CouponModel.getInstance().getmSelectedCoupon());
        pay.findViewById(R.id.bt_pay_goback).performClick(); // the picker's back button
        idle();

        pick(pay, "KX2024A");
        assertEquals("待支付:¥5.00 ", text(pay, R.id.tv_pay_exam_price));
        // Picking the selected coupon again clears the selection and leaves the picker open.
        pick(pay, "KX2024A"); // the same one again: unpicked, the picker stays
        assertNull(CouponModel.getInstance().getmSelectedCoupon());
        assertTrue(pay.findViewById(R.id.lv_coupon_list).isShown());
        // Back closes the picker; with nothing picked, the count and price return to 1 usable and
        // 8.00.
        pay.onBackPressed();
        idle();
        assertEquals("1个优惠券可用", text(pay, R.id.tv_pay_coupon_count));
        assertEquals("待支付:¥8.00 ", text(pay, R.id.tv_pay_exam_price));
    }

    @Test
    public void aPackageShowsItsCountAndBankCardIsRefused() {
        JsonObject p1 = backend.store.item("p1");
        myExamBean pack = new myExamBean("p1", p1.get("image").getAsString(), p1.get("title").getAsString(),
                p1.get("size").getAsInt(), p1.get("price").getAsFloat(), p1.get("favor").getAsFloat());
        Intent intent = new Intent(CouponShop.app(), PayComfirmActivity.class)
                .putExtra(ExamOrderBean.INTENT_DATA_KEY, new ExamOrderBean("p1", 2, pack));
        PayComfirmActivity pay = Robolectric.buildActivity(PayComfirmActivity.class, intent).setup().get();
        assertEquals("共2个实验", text(pay, R.id.tv_pay_exam_count));
        assertEquals("待支付:¥9.00 ", text(pay, R.id.tv_pay_exam_price));
        pay.findViewById(R.id.relayout_pay_bankcard).performClick();
        assertEquals("银行卡支付暂不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnOrderTheScreenCloses() {
        // Built with no intent extras, so there is no order to show.
        PayComfirmActivity pay = Robolectric.buildActivity(PayComfirmActivity.class).setup().get();
        Host.settle();
        assertTrue(pay.isFinishing());
        // showedToast checks every toast shown, not just the latest.
        assertTrue(ShadowToast.showedToast("参数异常，请稍后再试"));
    }
}
