/*
 * Robolectric tests of the switch-account screen reached from the profile tab. Each test takes the
 * shared Backend from Host, opens ChangeUserActivity through AccountFlow.open, types a phone, asks
 * for a code, reads the code the backend recorded with smsCode, and submits it. The app's stored
 * user, read through AccountFlow.user(), is compared before and after the login. The last test
 * swaps a route on the shared backend and must put it back in a finally block, so later tests see
 * the normal route.
 */
package com.dy.aikexue.activity;

import static com.dy.aikexue.activity.AccountFlow.dialogMessage;
import static com.dy.aikexue.activity.AccountFlow.open;
import static com.dy.aikexue.activity.AccountFlow.profileTab;
import static com.dy.aikexue.activity.AccountFlow.smsCode;
import static com.dy.aikexue.activity.AccountFlow.tap;
import static com.dy.aikexue.activity.AccountFlow.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dy.aikexue.Host;
import com.dy.aikexue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** J12: switch account, logging in with a phone and an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUserActivityTest {

    /**
     * Fills both input fields. An empty code lets a test request the SMS before any code exists; a
     * later call overwrites both fields with the real code.
     */
    private static void type(ChangeUserActivity s, String phone, String code) {
        ((EditText) s.findViewById(R.id.cu_phoneNum_input)).setText(phone);
        ((EditText) s.findViewById(R.id.cu_identifyCode_input)).setText(code);
    }

    /** On a fresh install, logging in as a phone bound elsewhere gives that phone's user. */
    @Test
    public void loggingInByPhoneGivesTheUserOwningIt() {
        Backend b = Host.backend();
        // The owner is created directly in the store and its phone is bound by setting the field
        // on the stored record, so its id differs from the anonymous id the profile tab gets.
        Store.User owner = b.store.newUser();
        owner.phone = "13900001111";
        MainActivity main = profileTab();
        String anonymousId = user().getID();
        assertNotEquals(owner.id, anonymousId);
        assertTrue(user().getIsAnonymous());

        ChangeUserActivity change = open(main, R.id.ib_user_replace_account, ChangeUserActivity.class);
        type(change, "13900001111", "");
        tap(change.findViewById(R.id.cu_identifyCode_get));
        // The code is read from the backend under the "login" purpose rather than guessed, so the
        // test does not depend on how codes are generated.
        String code = smsCode(b, "13900001111", "login");
        type(change, "13900001111", code);
        tap(change.findViewById(R.id.cu_yes));
        // Login completes asynchronously; the screen finishing is the signal that the response was
        // handled.
        Host.waitFor("the login", change::isFinishing);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(owner.id, user().getID());
        assertEquals(owner.token, user().getToken());
        assertEquals(owner.nickName, user().getNickname());
        assertEquals("13900001111", user().getPhone());
        assertFalse(user().getIsAnonymous());
        // A successful login records a positive login time on the stored user.
        assertTrue(user().getLoginTime() > 0);
    }

    /** A wrong code is answered 9 and shown as "验证码错误"; the stored user stays as it was. */
    @Test
    public void wrongCodeKeepsTheCurrentUser() {
        Backend b = Host.backend();
        MainActivity main = profileTab();
        String before = user().getID();
        ChangeUserActivity change = open(main, R.id.ib_user_replace_account, ChangeUserActivity.class);
        type(change, "13900002222", "");
        tap(change.findViewById(R.id.cu_identifyCode_get));
        String code = smsCode(b, "13900002222", "login");
        // Picks a six-digit code that always differs from the real one: if the sent code is
        // "482913", "000000" is typed; only when the sent code is "000000" is "111111" used.
        type(change, "13900002222", code.equals("000000") ? "111111" : "000000");
        tap(change.findViewById(R.id.cu_yes));
        // The rejection appears as an alert dialog rather than a toast, and the screen stays open
        // for another try.
        assertEquals("验证码错误", dialogMessage(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(change.isFinishing());
        assertEquals(before, user().getID());
        assertTrue(user().getIsAnonymous());
    }

    /** A request that fails after the user closed the screen shows no dialog on it. */
    @Test
    public void aFailureAfterClosingShowsNoDialog() {
        Backend b = Host.backend();
        ChangeUserActivity change = open(profileTab(), R.id.ib_user_replace_account, ChangeUserActivity.class);
        // Keeps the original handler so it can be restored; without the restore, every later test
        // sharing this backend would see a failing sendMessage.
        Backend.Route send = b.route("/tlogin/api/sendMessage");
        b.route("/tlogin/api/sendMessage", req -> {
            throw new java.io.IOException("down");
        });
        try {
            type(change, "13900002222", "");
            tap(change.findViewById(R.id.cu_identifyCode_get));
            // Pressing back before the failing request is delivered means the failure arrives
            // after the activity is finishing. settle then drains the pending work.
            change.findViewById(R.id.cu_touch_back).performClick();
            Host.settle();
        } finally {
            b.route("/tlogin/api/sendMessage", send);
        }
        assertTrue(change.isFinishing());
        // No dialog at all may exist, so any dialog raised on the finishing screen fails this
        // check.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
