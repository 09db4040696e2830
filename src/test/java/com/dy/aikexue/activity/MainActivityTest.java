/*
 * Tests the main activity's start-up and navigation. Start-up tests launch through `Launcher`,
 * then wait for the splash to hide and compare the token, id and login time kept in `UserData`
 * with `Backend`'s store. The 5-day cutoff for anonymous accounts is probed by seeding a kept user
 * with a chosen login time through `storeUser`. Navigation tests tap the bottom tabs and read each
 * tab's background drawable. Back either returns to a tab or, when `fragmentBack()` has nothing to
 * undo, finishes the activity.
 */
package com.dy.aikexue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dy.aikexue.Host;
import com.dy.aikexue.Launcher;
import com.dy.aikexue.R;
import com.dy.aikexue.UsrController;
import com.dy.aikexue.beans.UserBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.fragment.FirstMainFragment;
import com.dy.aikexue.fragment.MyExamFragement;
import com.dy.aikexue.fragment.UserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One day in milliseconds, 86,400,000. The long literal matters: 30 × DAY is about 2.59
     * billion, beyond the int range.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Backend backend;
    private UserData userData;

    @Before
    public void setUp() {
        backend = Host.backend();
        // Reads the account the app keeps on the device.
        userData = new UserData(RuntimeEnvironment.getApplication());
    }

    /** J1: the first run makes an anonymous account on the server and keeps it. */
    @Test
    public void firstRunCreatesAnAnonymousUser() {
        MainActivity activity = Launcher.launch();
        assertEquals(View.VISIBLE, activity.splash.getVisibility());

        Host.waitFor("the splash to go", () -> activity.splash.getVisibility() == View.GONE);

        // Exactly one account is made, and everything the app keeps matches that record in the
        // store.
        assertEquals(1, backend.store.users.size());
        Store.User u = backend.store.users.values().iterator().next();
        assertEquals(u.token, userData.getToken());
        assertEquals(u.id, userData.getID());
        assertEquals(u.nickName, userData.getNickname());
        assertEquals(u.account, userData.getAccount());
        assertTrue(userData.getIsAnonymous());
        // The login time must be recent: within one day of now.
        assertTrue(System.currentTimeMillis() - userData.getLoginTime() < DAY);
        assertEquals(View.GONE, activity.reload.getVisibility());

        // neither the sign-on's answer nor the kept record, read at the next start, logs the token
        MainActivity again = Launcher.launch();
        Host.waitFor("the splash to go", () -> again.splash.getVisibility() == View.GONE);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // `String.valueOf` turns a null message into "null", so messages without text do not
            // throw.
            assertFalse(item.msg, String.valueOf(item.msg).contains(u.token));
        }
    }

    /** J1: a failed start shows "reload"; a click on it tries again and loads the home page. */
    @Test
    public void reloadRetriesAFailedSignOn() {
        // The real routes are kept so they can be restored. Sign-on then answers code 2 and the
        // home page fails with an IOException.
        Backend.Route createAuto = backend.route("/sso/api/createAuto");
        Backend.Route getHome = backend.route("/pub/api/getHome");
        backend.route("/sso/api/createAuto", req -> {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("code", 2);
            return o;
        });
        backend.route("/pub/api/getHome", req -> {
            throw new java.io.IOException("down");
        });
        MainActivity activity;
        try {
            activity = Launcher.launch();
            Host.waitFor("the reload button", () -> activity.reload.getVisibility() == View.VISIBLE);
            // Pending work finishes while the failing routes are still in place, so the failure is
            // complete before they are restored.
            Host.settle();
        } finally {
            backend.route("/sso/api/createAuto", createAuto);
            backend.route("/pub/api/getHome", getHome);
        }
        assertEquals("初始化信息失败失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.splash.getVisibility());
        // A failed sign-on keeps no token.
        assertEquals("", userData.getToken());

        // With the real routes back, reload signs on again and loads the home page.
        activity.reload.performClick();
        Host.waitFor("the splash to go", () -> activity.splash.getVisibility() == View.GONE);
        assertEquals(1, backend.store.users.size());
        assertEquals(backend.store.users.values().iterator().next().token, userData.getToken());
        Host.waitFor("the home page", () -> "电解水".equals(((android.widget.TextView) activity.firstMainFragment
                .getView().findViewById(R.id.ll_in_scroll_view).findViewById(R.id.tv_title)).getText().toString()));
    }

    /** An anonymous user kept for more than 5 days logs in again for a new token. */
    @Test
    public void anonymousUserOlderThanFiveDaysLogsInAgain() {
        // Login time is 5 days and one minute ago, just past the cutoff.
        Store.User u = storeUser(true, System.currentTimeMillis() - 5 * DAY - 60000);
        String oldToken = u.token;

        MainActivity activity = Launcher.launch();
        Host.waitFor("a new token", () -> !oldToken.equals(userData.getToken()));

        assertEquals(u.token, userData.getToken());
        // The new login replaces the old token on the server as well, and no second account is
        // made.
        assertNull("the old token no longer works", backend.store.user(oldToken));
        assertTrue(userData.getIsAnonymous());
        assertTrue(System.currentTimeMillis() - userData.getLoginTime() < DAY);
        assertEquals(1, backend.store.users.size());
        Host.waitFor("the splash to go", () -> activity.splash.getVisibility() == View.GONE);
    }

    /** Within 5 days, or for a user that is not anonymous, the kept token is used as it is. */
    @Test
    public void keptTokenIsReusedWithinFiveDaysOrWhenNotAnonymous() {
        // At 4 days an anonymous token is still reused without a new login.
        Store.User recent = storeUser(true, System.currentTimeMillis() - 4 * DAY);
        MainActivity activity = Launcher.launch();
        Host.waitFor("the splash to go", () -> activity.splash.getVisibility() == View.GONE);
        assertEquals(recent.token, userData.getToken());
        assertNotNull(backend.store.user(recent.token));
        // The first activity is finished before the second launch reads the newly seeded account.
        activity.finish();

        // A user that is not anonymous is reused even 30 days after login. Both seeded accounts
        // remain, so the store holds 2.
        Store.User bound = storeUser(false, System.currentTimeMillis() - 30 * DAY);
        MainActivity again = Launcher.launch();
        Host.waitFor("the splash to go", () -> again.splash.getVisibility() == View.GONE);
        assertEquals(bound.token, userData.getToken());
        assertNotNull(backend.store.user(bound.token));
        assertEquals(2, backend.store.users.size());
    }

    /** J2: the tabs show their fragments; back on a tab leaves the app. */
    @Test
    public void tabsSwitchAndBackLeavesFromATab() {
        MainActivity activity = Launcher.launchPastSplash();
        assertTrue(activity.firstMainFragment.isVisible());
        // A "down" drawable marks the selected tab and an "up" drawable the others.
        assertTab(activity, R.id.iv_btn1, R.drawable.fine_down_3x);
        assertTab(activity, R.id.iv_btn2, R.drawable.experience_up_3x);

        activity.findViewById(R.id.iv_btn2).performClick();
        Host.waitFor("my experiments", () -> activity.myexamFragment.isVisible());
        assertSame(activity.myexamFragment, activity.CurFragment);
        assertTrue(activity.myexamFragment instanceof MyExamFragement);
        assertFalse(activity.firstMainFragment.isVisible());
        assertTab(activity, R.id.iv_btn1, R.drawable.fine_up_3x);
        assertTab(activity, R.id.iv_btn2, R.drawable.experience_down_3x);

        activity.findViewById(R.id.iv_btn3).performClick();
        Host.waitFor("the profile", () -> activity.userFragment.isVisible());
        assertTrue(activity.userFragment instanceof UserFragment);
        assertFalse(activity.myexamFragment.isVisible());
        assertTab(activity, R.id.iv_btn3, R.drawable.mine_down_3x);

        activity.findViewById(R.id.iv_btn1).performClick();
        Host.waitFor("the home page", () -> activity.firstMainFragment.isVisible());
        assertTrue(activity.firstMainFragment instanceof FirstMainFragment);

        // On a tab, `fragmentBack()` has nothing to undo, so back finishes the activity.
        assertFalse(activity.fragmentBack());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** J2: back from a page opened over a tab returns to that tab. */
    @Test
    public void backFromAPageOverATabReturnsToTheTab() {
        MainActivity activity = Launcher.launchPastSplash();
        activity.findViewById(R.id.iv_btn3).performClick();
        Host.waitFor("the profile", () -> activity.userFragment.isVisible());
        activity.findViewById(R.id.iv_btn1).performClick();
        Host.waitFor("the home page", () -> activity.firstMainFragment.isVisible());

        // This opens a page over the home tab, so `CurFragment` is no longer the home fragment.
        activity.findViewById(R.id.rl_all_exps).performClick();
        Host.waitFor("all experiments", () -> !activity.firstMainFragment.isVisible());
        assertNotEquals(activity.firstMainFragment, activity.CurFragment);

        activity.onBackPressed();
        Host.waitFor("the home page again", () -> activity.firstMainFragment.isVisible());
        assertFalse(activity.isFinishing());
        assertTab(activity, R.id.iv_btn1, R.drawable.fine_down_3x);
    }

    /** A user the server knows, kept on the device as the app keeps it, logged in at loginTime. */
    private Store.User storeUser(boolean anonymous, long loginTime) {
        // The user is serialized as the server's JSON and parsed by `UsrController`, then saved
        // through `setData` with the anonymous flag. The given login time is set last, as the one
        // kept.
        Store.User u = backend.store.newUser();
        String body = backend.store.userJson(u).toString();
        UserBean bean = new UsrController(RuntimeEnvironment.getApplication()).parsingUsrJson(body);
        assertTrue(userData.setData(bean, body, anonymous));
        userData.setLoginTime(loginTime);
        return u;
    }

    private static void assertTab(MainActivity activity, int tab, int drawable) {
        // Compares the resource id the tab's background was inflated from.
        assertEquals(drawable, shadowOf(activity.findViewById(tab).getBackground()).getCreatedFromResId());
    }
}
