/*
 * Robolectric tests of the profile tab, run against the backend the app signs on to. Each test
 * launches the main activity past its splash, taps the third bottom button and waits until the
 * user fragment is visible before it reads any view. The first test checks the shown nickname
 * against the store's user for the token the app saved, then checks which activity a tap on the
 * avatar starts. The second test stores a phone by hand and calls setData, so the same account row
 * is seen before and after a phone is bound.
 */
package com.dy.aikexue.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.aikexue.Launcher;
import com.dy.aikexue.R;
import com.dy.aikexue.activity.BindPhoneNumberActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.activity.UserInfoActivity;
import com.dy.aikexue.beans.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    private Backend backend;

    @Before
    public void setUp() {
        // The test reads this backend's store to find the signed-on user, so the expected nickname
        // is whatever the store holds, not a fixed string.
        backend = Host.backend();
    }

    /** J10: the profile tab shows the user the app signed on, and opens the profile screen. */
    @Test
    public void profileTabShowsTheUser() throws Exception {
        MainActivity activity = Launcher.launchPastSplash();
        activity.findViewById(R.id.iv_btn3).performClick();
        // The tab switch need not finish within the click, and reading getView before the fragment
        // is visible could see no layout yet.
        Host.waitFor("the profile", () -> activity.userFragment.isVisible());
        View root = activity.userFragment.getView();
        // The user is looked up by the token the app saved when it signed on, so this checks the
        // signed-on user and not just any user in the store.
        Store.User u = backend.store.user(new UserData(activity).getToken());

        assertEquals(u.nickName, text(root, R.id.tv_user_nickname));
        assertEquals("未绑定", text(root, R.id.rl_user_state));
        assertEquals("v1.0.2.145", text(root, R.id.tv_user_aikexue_version));
        // Both the label and the package's versionName are checked, so a mismatch shows whether
        // the label or the build changed.
        assertEquals("1.0.2.145", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);

        root.findViewById(R.id.sdv_user_img).performClick();
        // getNextStartedActivity takes the newest queued intent off the shadow's queue, so each
        // check consumes what it reads.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The account row binds a phone only while none is bound. */
    @Test
    public void accountRowBindsAPhoneOnlyWhenNoneIs() {
        MainActivity activity = Launcher.launchPastSplash();
        activity.findViewById(R.id.iv_btn3).performClick();
        Host.waitFor("the profile", () -> activity.userFragment.isVisible());
        View root = activity.userFragment.getView();

        root.findViewById(R.id.rl_user_account).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneNumberActivity.class.getName(), started.getComponent().getClassName());

        // Nothing tells the fragment that the stored phone changed, so setData is called directly
        // to make it re-read UserData.
        new UserData(activity).setPhone("13800138000");
        ((UserFragment) activity.userFragment).setData();
        assertEquals("13800138000", text(root, R.id.rl_user_state));
        root.findViewById(R.id.rl_user_account).performClick();
        // The earlier intent was already taken off the queue, so null here means this tap started
        // nothing at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The cast throws ClassCastException if the id is not a TextView, and findViewById returns
     * null if the id is absent, which fails the test at once.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
