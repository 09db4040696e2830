/*
 * Drives the phone-binding screen against the Backend. Each test gets fresh backend state, opens
 * the screen from the profile tab through AccountFlow, types into the phone and code fields and
 * taps the buttons. It then checks toasts, dialogs, the screen's views, the app's UserData and the
 * Backend's store. The tests cover a successful bind, the 60 s resend countdown, input the screen
 * refuses, a wrong code, empty answers and a phone already bound to another user.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.aikexue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** J11: bind a phone number with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneNumberActivityTest {

    /**
     * Sets both fields on every call, so an empty string clears the field not under test.
     */
    private static void type(BindPhoneNumberActivity s, String phone, String code) {
        ((EditText) s.findViewById(R.id.pn_phoneNum_input)).setText(phone);
        ((EditText) s.findViewById(R.id.pn_identifyCode_input)).setText(code);
    }

    /** From the profile tab: a code is sent, confirmed, and the tab then shows the bound phone. */
    @Test
    public void bindsThePhoneAndTheProfileTabShowsIt() {
        Backend b = Host.backend();
        MainActivity main = profileTab();
        // This row is read again at the end, where the same TextView must have changed without the
        // tab being reopened.
        TextView phoneRow = main.findViewById(R.id.rl_user_state);
        assertEquals("未绑定", phoneRow.getText().toString());
        BindPhoneNumberActivity bind = open(main, R.id.rl_user_account, BindPhoneNumberActivity.class);

        type(bind, "13812345678", "");
        tap(bind.findViewById(R.id.pn_identifyCode_get));
        // smsCode waits until the Backend logs a bind code for this phone, and the toast wait then
        // confirms that the app itself handled the answer.
        String code = smsCode(b, "13812345678", "bind");
        Host.waitFor("the code request's answer", () -> "获取验证码请求发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // the countdown stands in for the button
        assertEquals(View.INVISIBLE, bind.findViewById(R.id.pn_identifyCode_get).getVisibility());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.bpn_countDown).getVisibility());

        type(bind, "13812345678", code);
        tap(bind.findViewById(R.id.pn_yes));
        // The screen finishing is the sign that the bind answer was handled.
        Host.waitFor("the binding", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The phone is checked in three places: the app's UserData, the Backend user found by the
        // app's token, and the row on the profile tab that is still open.
        assertEquals("13812345678", user().getPhone());
        Store.User u = b.store.user(user().getToken());
        assertEquals("13812345678", u.phone);
        assertEquals("13812345678", phoneRow.getText().toString());

        // with a phone bound, the account row no longer opens the screen
        main.findViewById(R.id.rl_user_account).performClick();
        // open already took the earlier started intent, so null here means the click started
        // nothing new.
        assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }

    /** The countdown gives the button back after 60 s. */
    @Test
    public void theCodeButtonComesBackAfterSixtySeconds() {
        Backend b = Host.backend();
        BindPhoneNumberActivity bind = open(profileTab(), R.id.rl_user_account, BindPhoneNumberActivity.class);
        type(bind, "13812345678", "");
        tap(bind.findViewById(R.id.pn_identifyCode_get));
        smsCode(b, "13812345678", "bind");
        TextView countDown = bind.findViewById(R.id.bpn_countDown);
        // Each waitFor round moves the looper clock 100 ms and sleeps 20 ms, so reaching 55s takes
        // about 50 rounds and the remaining 55 s take about 550 more, at least 11 s of real time
        // within the 15 s limit of the second wait.
        Host.waitFor("a few seconds", () -> countDown.getText().toString().equals("55s"));
        Host.waitFor("the end of the countdown",
                () -> bind.findViewById(R.id.pn_identifyCode_get).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, countDown.getVisibility());
    }

    /** An empty or malformed phone and a missing code are refused on the screen; nothing is sent. */
    @Test
    public void emptyOrMalformedPhoneAndMissingCodeAreRefused() {
        Backend b = Host.backend();
        BindPhoneNumberActivity bind = open(profileTab(), R.id.rl_user_account, BindPhoneNumberActivity.class);
        // Each refusal is asserted straight after the tap with no looper run, so its toast must be
        // shown within the tap's own handling.
        type(bind, "", "");
        tap(bind.findViewById(R.id.pn_identifyCode_get));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Seven digits, refused as malformed.
        type(bind, "1381234", "");
        tap(bind.findViewById(R.id.pn_identifyCode_get));
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // The button stays visible, so no countdown started for a refused phone.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.pn_identifyCode_get).getVisibility());
        type(bind, "13812345678", "");
        tap(bind.findViewById(R.id.pn_yes));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Four characters, one of them a letter, refused as a malformed code.
        type(bind, "13812345678", "12a4");
        tap(bind.findViewById(R.id.pn_yes));
        assertEquals("验证码格式不正确", ShadowToast.getTextOfLatestToast());

        // settle gives any request that was sent time to be answered before the Backend's SMS log
        // is checked to be empty.
        Host.settle();
        assertTrue(b.store.smsLog.isEmpty());
        assertFalse(bind.isFinishing());
        assertEquals("", user().getPhone());
    }

    /** A wrong code gets the stand-in's code 5, shown as the screen's message; the phone stays unbound. */
    @Test
    public void wrongCodeIsRefusedWithTheScreensMessage() {
        Backend b = Host.backend();
        BindPhoneNumberActivity bind = open(profileTab(), R.id.rl_user_account, BindPhoneNumberActivity.class);
        type(bind, "13812345678", "");
        tap(bind.findViewById(R.id.pn_identifyCode_get));
        String code = smsCode(b, "13812345678", "bind");
        // Picks a six-digit code that cannot equal the one sent.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(bind, "13812345678", wrong);
        tap(bind.findViewById(R.id.pn_yes));
        // The argument is read after the tap, while the answer is still pending, so dialogMessage
        // waits for the dialog that the answer brings.
        assertEquals("验证码有误", dialogMessage(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(bind.isFinishing());
        assertEquals("", user().getPhone());
        // The Backend's record is checked too, showing that the Backend refused the bind and not
        // just that the app left it unsaved.
        assertEquals("", b.store.user(user().getToken()).phone);
    }

    /** An empty answer to the code request or to the binding changes nothing and breaks nothing. */
    @Test
    public void emptyAnswersAreLeftAlone() {
        Backend b = Host.backend();
        BindPhoneNumberActivity bind = open(profileTab(), R.id.rl_user_account, BindPhoneNumberActivity.class);
        // The Backend's current handlers are kept so the finally block can put them back even if a
        // step in between throws.
        Backend.Route send = b.route("/tlogin/api/sendMessage"), bindPhone = b.route("/tlogin/api/bindPhone");
        try {
            // Both endpoints now answer with an empty body under a JSON content type.
            b.route("/tlogin/api/sendMessage", req -> req.reply("application/json", new byte[0]));
            b.route("/tlogin/api/bindPhone", req -> req.reply("application/json", new byte[0]));
            type(bind, "13812345678", "");
            tap(bind.findViewById(R.id.pn_identifyCode_get));
            type(bind, "13812345678", "123456");
            tap(bind.findViewById(R.id.pn_yes));
            Host.settle();
        } finally {
            b.route("/tlogin/api/sendMessage", send);
            b.route("/tlogin/api/bindPhone", bindPhone);
        }
        // No entry logged under this tag may carry a throwable, and each entry's message serves as
        // the failure message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("H")) {
            assertNull(item.msg, item.throwable);
        }
        assertFalse(bind.isFinishing());
        assertEquals("", user().getPhone());
    }

    /** A phone another user has bound: the code request is answered 3, "手机已绑定". */
    @Test
    public void aPhoneBoundToAnotherUserIsRefused() {
        Backend b = Host.backend();
        BindPhoneNumberActivity bind = open(profileTab(), R.id.rl_user_account, BindPhoneNumberActivity.class);
        // A second user holding this phone is created in the Backend's store before the code is
        // requested.
        b.store.newUser().phone = "13812345678";
        type(bind, "13812345678", "");
        tap(bind.findViewById(R.id.pn_identifyCode_get));
        assertEquals("手机已绑定", dialogMessage(ShadowAlertDialog.getLatestAlertDialog()));
        // The dialog appears only once the refusal was answered, so the empty SMS log is checked
        // after the request was handled.
        assertTrue(b.store.smsLog.isEmpty());
    }
}
