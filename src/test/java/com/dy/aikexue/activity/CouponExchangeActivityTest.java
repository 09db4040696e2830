/*
 * Robolectric tests of the coupon exchange screen. Each test starts from a freshly signed-in user
 * and resets the static FROM_PAY_ACTIVITY flag, which a previous test may have left set. A code is
 * either typed and submitted or returned from CaptureActivity as an activity result. The outcome
 * is read from three places: the latest toast, whether the screen finishes, and the coupons the
 * backend holds for the user. The last test checks that a result code is set when the screen is
 * opened from payment and that the flag is then cleared.
 */
package com.dy.aikexue.activity;

import static com.dy.aikexue.activity.CouponShop.addCoupon;
import static com.dy.aikexue.activity.CouponShop.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dy.aikexue.Host;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.model.CouponModel;
import com.zxing.activity.CaptureActivity;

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

/** J14: exchange a coupon by its number or by scanning it. */
@RunWith(RobolectricTestRunner.class)
public class CouponExchangeActivityTest {
    private Backend backend;
    private Store.User user;

    @Before
    public void signedIn() {
        // The flag is static and survives between tests; a leftover true would change how every
        // later test's result is handled.
        CouponExchangeActivity.FROM_PAY_ACTIVITY = false;
        backend = Host.backend();
        user = signIn(backend);
    }

    /**
     * Built with no intent, as a plain launch rather than one from My coupons.
     */
    private static CouponExchangeActivity open() {
        return Robolectric.buildActivity(CouponExchangeActivity.class).setup().get();
    }

    /**
     * Types the number and presses exchange in one step; the request then runs asynchronously.
     */
    private static void type(CouponExchangeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.ed_couponNum)).setText(code);
        screen.findViewById(R.id.bt_exchCoupon).performClick();
    }

    /**
     * Polls until the latest toast equals text. The quotes only make the timeout message readable.
     */
    private static void toastSays(String text) {
        Host.waitFor("\"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Scans through the scanner screen, which the camera stand-in fills with what it read. */
    private static void scan(CouponExchangeActivity screen, String read) {
        screen.findViewById(R.id.bt_scanQRCode).performClick();
        // The exchange screen starts the scanner for a result. The recorded intent is reused both
        // to build the scanner and to route the result back.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, asked.intent).setup().get();
        // The test relies on the scanner's content root holding an EditText at index 0 and a
        // confirm view at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(read);
        root.getChildAt(1).performClick();
        // Confirming finishes the scanner with its result already set.
        assertTrue(camera.isFinishing());
        // Robolectric does not pass results between activities by itself, so the scanner's result
        // code and intent are delivered to the exchange screen by hand.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** From My coupons: a typed seed code is added, the screen closes and the list shows it on top. */
    @Test
    public void typedCodeIsAddedAndListed() {
        // My coupons is loaded first, while the user still has no coupons; settle lets that first
        // load finish before the exchange.
        ActivityController<CouponActivity> list = Robolectric.buildActivity(CouponActivity.class).setup();
        Host.settle();
        list.get().findViewById(R.id.bt_gotoExchCoupon).performClick();
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        CouponExchangeActivity screen = Robolectric.buildActivity(CouponExchangeActivity.class, open).setup().get();

        type(screen, "KX2024A");
        toastSays("兑换优惠券成功");
        assertTrue(screen.isFinishing());
        // The coupon is checked on the backend store, not only in the UI.
        assertTrue(backend.store.coupons(user).containsKey("KX2024A"));

        // Pausing and resuming My coupons makes it reload, and the reload should now show the one
        // new coupon.
        list.pause().resume();
        ListView rows = list.get().findViewById(R.id.coupon_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("KX2024A", ((CouponDetail) rows.getAdapter().getItem(0))._id);
    }

    @Test
    public void anExpiredCodeIsAddedWithItsWarning() {
        CouponExchangeActivity screen = open();
        type(screen, "KXOLD01");
        toastSays("您兑换的该优惠券已过期");
        assertTrue(screen.isFinishing());
        // CouponModel is a singleton, so the exchanged coupon is already at the head of its unused
        // list without another load.
        assertEquals("KXOLD01", CouponModel.getInstance().getUnuseCouponList().get(0)._id);
    }

    @Test
    public void aCodeAlreadyPresentIsRefusedAndTheScreenStays() throws Exception {
        // With the coupon already added on the backend, typing it again gives the already-present
        // toast, and the screen stays open for another code.
        addCoupon(user, "KX2024A");
        CouponExchangeActivity screen = open();
        type(screen, "KX2024A");
        toastSays("优惠券已存在");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anUnknownCodeFails() {
        CouponExchangeActivity screen = open();
        // A code the backend does not know ends in the failure toast, and the screen stays open.
        type(screen, "NOSUCH1");
        toastSays("兑换优惠券失败");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aScannedCodeIsAdded() {
        CouponExchangeActivity screen = open();
        scan(screen, "KX2024B");
        toastSays("兑换优惠券成功");
        assertTrue(backend.store.coupons(user).containsKey("KX2024B"));
    }

    /** The scanned number, not the last typed one, decides between "used" and "present". */
    @Test
    public void aScannedUsedCodeIsReportedUsed() throws Exception {
        addCoupon(user, "KX2024B");
        // Paying all of e1 with KX2024B makes it used. Loading My coupons then fills the used list
        // that the exchange screen compares against.
        CouponShop.get("/usr/api/createExamOrder?host=h&eid=e1&token=" + user.token + "&cid=KX2024B&pay=2");
        Robolectric.buildActivity(CouponActivity.class).setup(); // My coupons loads the used ones too
        Host.settle();
        CouponExchangeActivity screen = open();
        // Nothing is typed, so only the scanned number can lead to the used-coupon toast.
        scan(screen, "KX2024B");
        toastSays("已使用过该优惠券");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backingOutOfTheScannerSendsNothing() {
        CouponExchangeActivity screen = open();
        screen.findViewById(R.id.bt_scanQRCode).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled scan with no data must send no request: no toast appears and the backend
        // holds no coupons.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        Host.settle();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(backend.store.coupons(user).isEmpty());
    }

    /** Opened from the pay screen, the exchange answers 201 or 202 once. */
    @Test
    public void fromThePayScreenTheResultIsSetOnce() {
        // With the flag set, the screen reports its outcome to the caller through its activity
        // result.
        CouponExchangeActivity.FROM_PAY_ACTIVITY = true;
        CouponExchangeActivity screen = open();
        type(screen, "NOSUCH1");
        toastSays("兑换优惠券失败");
        assertEquals(CouponExchangeActivity.RESPONSE_CODE_EXCHANGE_FAIL, shadowOf(screen).getResultCode());
        // The screen clears the static flag after setting the result, and this is what keeps the
        // result from being set a second time.
        assertFalse(CouponExchangeActivity.FROM_PAY_ACTIVITY);
    }
}
