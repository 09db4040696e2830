/*
 * Shows a PopupDialog on a Robolectric activity and inspects the dialog that ShadowDialog recorded
 * as the latest. It checks the text view's content and the window's gravity and size, then checks
 * that dismissing the PopupDialog hides that same Dialog.
 */
package com.dy.aikexue.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.dy.aikexue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J19: the centred message dialog. */
@RunWith(RobolectricTestRunner.class)
public class PopupDialogTest {

    /** The message in a window of 3/5 of the screen each way, in the middle, until dismissed. */
    @Test
    public void showsTheMessageCentred() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupDialog popup = new PopupDialog(activity, "实验已保存");
        popup.show();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("实验已保存", ((TextView) shown.findViewById(R.id.dialog_text)).getText().toString());
        WindowManager.LayoutParams lp = shown.getWindow().getAttributes();
        DisplayMetrics screen = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(screen);
        assertEquals(Gravity.CENTER, lp.gravity);
        // The expected size comes from the activity's own display metrics using integer arithmetic
        // that multiplies before dividing, so a 480-pixel-wide screen expects 480*3/5 = 288, with
        // any remainder truncated.
        assertEquals(screen.widthPixels * 3 / 5, lp.width);
        assertEquals(screen.heightPixels * 3 / 5, lp.height);

        // Dismissing through the PopupDialog must hide the Dialog captured from ShadowDialog,
        // which shows the two are the same window.
        popup.dismiss();
        assertFalse(shown.isShowing());
    }
}
