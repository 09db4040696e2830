/*
 * Robolectric tests of the My coupons list. Coupons are put on the backend for a signed-in user
 * through CouponShop over HTTP. CouponActivity is then built, and the tests wait for its adapter
 * to fill before checking the row order, which layout is visible, the price and validity
 * formatting, and the hand-off to the exchange screen. An order paid entirely with a coupon marks
 * that coupon used, so it drops from the list. A replaced token leads to the expired-login toast.
 */
package com.dy.aikexue.activity;

import static com.dy.aikexue.activity.CouponShop.addCoupon;
import static com.dy.aikexue.activity.CouponShop.app;
import static com.dy.aikexue.activity.CouponShop.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.beans.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;
import backend.Store;

/** J13: My coupons. */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    /**
     * Adapter items are cast to CouponDetail, so this assumes the list adapter holds only that
     * type.
     */
    private static CouponDetail row(ListView list, int i) {
        return (CouponDetail) list.getAdapter().getItem(i);
    }

    /** From the profile tab: the user's unused coupons, valid ones first, and the way to exchange one. */
    @Test
    public void profileTabOpensMyCouponsValidFirst() throws Exception {
        Backend b = Host.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserData user = new UserData(app());
        // MainActivity creates an anonymous account in the background. The token stays empty until
        // that finishes, and the coupons must be added to that same account.
        Host.waitFor("the anonymous account", () -> !user.getToken().isEmpty());
        // Looks up the backend record by the app's token, so the coupons go to the account the app
        // is signed in as.
        Store.User u = b.store.user(user.getToken());
        addCoupon(u, "KX2024A");
        addCoupon(u, "KXOLD01");
        addCoupon(u, "KX2024B");

        // iv_btn3 selects the profile tab. Its coupon row exists only once that tab's views are in
        // place, hence the wait.
        main.findViewById(R.id.iv_btn3).performClick();
        Host.waitFor("the profile tab", () -> main.findViewById(R.id.rl_user_coupon) != null);
        main.findViewById(R.id.rl_user_coupon).performClick();
        // The click only records the started intent; the test builds CouponActivity from that
        // intent itself.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), open.getComponent().getClassName());

        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, open).setup().get();
        ListView list = coupons.findViewById(R.id.coupon_list);
        // Loading is asynchronous. Waiting for exactly three rows also checks that nothing else
        // was listed.
        Host.waitFor("the coupons", () -> list.getAdapter().getCount() == 3);
        // valid ones first (the stand-in gives the newest first), the expired one last
        assertEquals("KX2024B", row(list, 0)._id);
        assertEquals("KX2024A", row(list, 1)._id);
        assertEquals("KXOLD01", row(list, 2)._id);
        // With rows present, the list layout shows and the error/notice layout is INVISIBLE rather
        // than GONE.
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.ll_coupon_never_use_layout).getVisibility());
        assertEquals(View.INVISIBLE, coupons.findViewById(R.id.coupon_loading_error_layout).getVisibility());

        View first = list.getAdapter().getView(0, null, list);
        // The price of the top row is shown with one decimal place, as float-to-string formatting
        // gives it.
        assertEquals("20.0", ((TextView) first.findViewById(R.id.tv_item_coupon_price)).getText().toString());
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        CouponDetail top = row(list, 0);
        // The validity line is rebuilt from the row's own start and end times with the same
        // yyyy.MM.dd pattern and default time zone, so no fixed dates are assumed.
        assertEquals("有效期：" + day.format(new Date(top.startTime)) + "-" + day.format(new Date(top.endTime)),
                ((TextView) first.findViewById(R.id.tv_coupon_tip_usage_date)).getText().toString());

        coupons.findViewById(R.id.bt_gotoExchCoupon).performClick();
        assertEquals(CouponExchangeActivity.class.getName(),
                shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noCouponsShowsTheEmptyNotice() {
        // A signed-in user with no coupons gets the empty state. It reuses the error layout with
        // the retry button hidden and the no-coupons text, and it shows no toast.
        signIn(Host.backend());
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        Host.settle();
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals(0, ((ListView) coupons.findViewById(R.id.coupon_list)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, coupons.findViewById(R.id.ll_coupon_never_use_layout).getVisibility());
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.coupon_loading_error_layout).getVisibility());
        assertEquals(View.GONE, coupons.findViewById(R.id.loadErr_btn).getVisibility());
        assertEquals("您还未兑换优惠券", ((TextView) coupons.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void usedCouponsAreNotListed() throws Exception {
        Store.User u = signIn(Host.backend());
        addCoupon(u, "KX2024A");
        addCoupon(u, "KX2024B");
        // KX2024B pays all of e1 (6 - 1 favour) elsewhere, so it is used
        CouponShop.get("/usr/api/createExamOrder?host=h&eid=e1&token=" + u.token + "&cid=KX2024B&pay=2");
        // The order was placed over HTTP before the screen is built, so the first load already
        // sees KX2024B as used and lists one row.
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list = coupons.findViewById(R.id.coupon_list);
        Host.waitFor("the coupons", () -> list.getAdapter().getCount() == 1);
        assertEquals("KX2024A", row(list, 0)._id);
    }

    @Test
    public void anExpiredLoginIsReported() {
        signIn(Host.backend());
        // Overwrites the stored token with one the backend does not know, so the coupon request is
        // answered as an expired login.
        new UserData(app()).setToken("expired");
        Robolectric.buildActivity(CouponActivity.class).setup();
        // Waits on the toast itself, since the screen reacts asynchronously.
        Host.waitFor("the log-off notice", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
