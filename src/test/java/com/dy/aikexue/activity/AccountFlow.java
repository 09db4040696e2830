/*
 * Helpers that the account screen tests share. profileTab starts MainActivity, waits for the app
 * to obtain an anonymous token and switches to the profile tab. open clicks a row there and starts
 * the screen from the intent that click produced. tap, smsCode and dialogMessage then drive that
 * screen and read what the Backend and the dialogs show.
 */
package com.dy.aikexue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dy.aikexue.Host;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.UserData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.Backend;

/** What the account tests share: the app on its profile tab, a finger's tap, the stand-in's SMS log. */
final class AccountFlow {
    private AccountFlow() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static UserData user() {
        return new UserData(app());
    }

    /** The app started as a user would, its anonymous account made, on the profile tab. */
    static MainActivity profileTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-empty token is the sign that the anonymous account request was answered, and
        // waitFor runs the looper until then.
        Host.waitFor("the anonymous account", () -> !user().getToken().isEmpty());
        main.findViewById(R.id.iv_btn3).performClick();
        // rl_user_account only exists once the profile tab's view is in place, so its presence
        // marks the switch as done.
        Host.waitFor("the profile tab", () -> main.findViewById(R.id.rl_user_account) != null);
        return main;
    }

    /** Taps the row of the profile tab and gives back the screen it opens, started. */
    static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        // getNextStartedActivity also removes the intent from the queue, so a later call sees only
        // newer starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from that same intent, so it receives whatever extras the row put
        // in.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A finger down and up on the view (the screens act on ACTION_UP of their touch listeners). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events sit at (1, 1), near the view's top-left corner, with no meta state; the up
        // is stamped 50 ms after the down, making a short tap rather than a long press.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        // dispatchTouchEvent runs the view's touch listener, which performClick would not.
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
    }

    /** The code the stand-in last "sent" to the phone for that purpose, read from its SMS log. */
    static String smsCode(Backend b, String phone, String types) {
        Host.waitFor("an SMS to " + phone, () -> line(b.store.smsLog, phone, types) != null);
        String line = line(b.store.smsLog, phone, types);
        // The code is whatever follows the last space of the log line.
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    private static String line(List<String> log, String phone, String types) {
        synchronized (log) {
            // Scanning from the end finds the newest matching line, so a resent code wins over an
            // older one; the scan holds the list's own lock.
            for (int i = log.size() - 1; i >= 0; i--) {
                if (log.get(i).startsWith("SMS to " + phone + " (" + types + "): ")) {
                    return log.get(i);
                }
            }
        }
        return null;
    }

    /** Waits for the screen's message dialog and gives its text. */
    static String dialogMessage(AlertDialog before) {
        // The dialog passed in is the one already shown before the action, so only a newer dialog
        // counts; null means no dialog was shown before.
        Host.waitFor("a message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return shadowOf(d).getMessage().toString();
    }
}
