/*
 * Drives the rating dialog end to end against the backend returned by Host.backend(). Each case
 * builds a dialog from a target id, a login token and a type, types into its text field and
 * presses send. It then checks the toast, the single comment in the backend store and the local
 * broadcasts the dialog sends. A receiver registered in setUp keeps the APPRAISE_KEY extra of
 * every broadcast, so a case can wait for the asynchronous answer by counting them and can prove
 * that a refused send broadcast nothing. Editing uses setUpdateId and setText before show, with
 * the comment id and content id read back from the store.
 */
package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

/** S11: rating a course with a comment, and changing the comment later. */
@RunWith(RobolectricTestRunner.class)
public class SendAppraiseDialogTest {
    private Activity activity;
    private Backend backend;
    private Store.User user;
    /**
     * Filled by the receiver on the main thread and polled by Host.waitFor; its size counts the
     * sends that succeeded, one entry per publish or update.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        backend = Host.backend();
        // A new user is made in every setUp, and its token is what the dialog sends; the
        // expired-login case passes a token this store never issued instead.
        user = backend.store.newUser();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered on the activity's LocalBroadcastManager with an action filter, so only the
        // dialog's own broadcasts are recorded, and only their payload string is kept, not the
        // intent.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra(SendAppraiseDialog.APPRAISE_KEY));
            }
        }, new IntentFilter(SendAppraiseDialog.SENDAPPRAISEDIALOG_BROADCAST_ACTION));
    }

    /** The rating labels are drawn in the dialog's dark text colour, readable on its white form. */
    private void labelsAreDark(SendAppraiseDialog dialog) {
        int dark = activity.getResources().getColor(R.color.dialog_text_black);
        for (RadioButton rb : new RadioButton[]{dialog.getRa1(), dialog.getRa2(), dialog.getRa3()}) {
            // Colours are compared as hex strings so a mismatch prints readable values, and the
            // label text is the message that names which button failed.
            assertEquals(rb.getText().toString(), Integer.toHexString(dark), Integer.toHexString(rb.getCurrentTextColor()));
        }
    }

    private JsonObject onlyComment() {
        // Asserting exactly one comment first makes every caller also prove that no send created a
        // duplicate.
        assertEquals(1, backend.store.comments.size());
        return backend.store.comments.values().iterator().next();
    }

    /** Rate "general" with a comment, then open the rating again to change the comment. */
    @Test
    public void publishesAndThenUpdatesAComment() {
        SendAppraiseDialog dialog = new SendAppraiseDialog(activity, "course9", user.token, SendAppraiseDialog.TYPE_COURSE);
        dialog.show();
        labelsAreDark(dialog);
        // Choosing the second rating button swaps the field's hint to the GeneralCourse string and
        // is stored as vote 2, as checked below.
        dialog.getRa2().performClick();
        assertEquals(activity.getString(R.string.GeneralCourse), dialog.getEdTextContent().getHint().toString());
        dialog.getEdTextContent().setText("讲得还行");
        dialog.getBtSend().performClick();
        // The dialog closes as soon as send is pressed, before the server answers, so the outcome
        // is only known once a broadcast arrives.
        assertFalse(dialog.isShowing());
        // The toast check must come after this wait, because the success toast is shown with the
        // answer, not with the click.
        Host.waitFor("the rating", () -> !broadcasts.isEmpty());
        assertEquals(activity.getString(R.string.appraiseSendOk), ShadowToast.getTextOfLatestToast());
        JsonObject comment = onlyComment();
        assertEquals("course9", comment.get("target").getAsString());
        assertEquals("course", comment.get("type").getAsString());
        assertEquals(2, comment.get("vote").getAsInt());
        String id = comment.get("id").getAsString();
        // contents is an array; its first entry carries both the text and the cid that the later
        // edit needs.
        JsonObject content = comment.getAsJsonArray("contents").get(0).getAsJsonObject();
        assertEquals("讲得还行", content.get("text").getAsString());
        // The publish broadcast is JSON that includes the new comment's id as a quoted string.
        assertTrue(broadcasts.get(0).contains("\"id\":\"" + id + "\""));

        String cid = content.get("cid").getAsString();
        SendAppraiseDialog edit = new SendAppraiseDialog(activity, "course9", user.token, SendAppraiseDialog.TYPE_COURSE);
        // setUpdateId puts the dialog in edit mode for this comment id and content id, and
        // setText(2, "", false) preselects rating 2 before show; the checks after show find the
        // rating locked and only the text open.
        edit.setUpdateId(id, cid);
        edit.setText(2, "", false);
        edit.show();
        assertTrue(edit.getRa2().isChecked());
        assertFalse(edit.getRa1().isEnabled());
        assertTrue(edit.getEdTextContent().isEnabled());
        edit.getEdTextContent().setText("讲得很好，例子清楚");
        edit.getBtSend().performClick();
        Host.waitFor("the change", () -> broadcasts.size() == 2);
        // An update broadcast starts with "[!update]:", the new text, the cid and a colon,
        // followed by JSON; cutting at the first '{' compares only that prefix.
        assertEquals("[!update]:讲得很好，例子清楚:" + cid + ":", broadcasts.get(1).substring(0, broadcasts.get(1).indexOf('{')));
        // The same single comment is changed in place: its text is replaced and its vote stays 2.
        assertEquals("讲得很好，例子清楚", onlyComment().getAsJsonArray("contents").get(0).getAsJsonObject().get("text").getAsString());
        assertEquals(2, onlyComment().get("vote").getAsInt());
    }

    /** A second rating of the same course is refused, and the form gives the text back to retry. */
    @Test
    public void aSecondRatingIsRefused() {
        for (int i = 0; i < 2; i++) {
            // Both rounds rate the same target with the same user as a live rating; the first is
            // stored and the second is refused.
            SendAppraiseDialog dialog = new SendAppraiseDialog(activity, "course9", user.token, SendAppraiseDialog.TYPE_LIVE);
            dialog.show();
            dialog.getEdTextContent().setText("第" + i + "次");
            dialog.getBtSend().performClick();
            final int sent = i;
            // This waits on the toast count rather than on broadcasts because a refused send
            // broadcasts nothing; sent is a final copy of i for the lambda, so round i waits for
            // its own toast.
            Host.waitFor("the answer", () -> ShadowToast.shownToastCount() > sent);
            if (i == 1) {
                assertEquals(activity.getString(R.string.alerdayReply), ShadowToast.getTextOfLatestToast());
                // On refusal the typed text is still in the field and the field stays editable, so
                // the user can send again.
                assertEquals("第1次", dialog.getContent());
                assertTrue(dialog.getEdTextContent().isEnabled());
            }
        }
        assertEquals("live", onlyComment().get("type").getAsString());
        assertEquals(1, broadcasts.size());
    }

    /** An expired login: the login toast, nothing kept on the server, no broadcast. */
    @Test
    public void anUnknownTokenAsksToLogIn() {
        // "expired" was never issued by the store, so the server answers with the login failure.
        SendAppraiseDialog dialog = new SendAppraiseDialog(activity, "course9", "expired", SendAppraiseDialog.TYPE_COURSE);
        dialog.show();
        dialog.getEdTextContent().setText("好");
        dialog.getBtSend().performClick();
        Host.waitFor("the answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.loginFailure), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store.comments.isEmpty());
        assertTrue(broadcasts.isEmpty());
    }

    /** Changing a comment to blank is refused before anything is sent. */
    @Test
    public void aBlankChangeIsNotSent() {
        SendAppraiseDialog edit = new SendAppraiseDialog(activity, "course9", user.token, SendAppraiseDialog.TYPE_COURSE);
        // These ids need not exist in the store, because the blank check runs before any request
        // is made.
        edit.setUpdateId("a1", "a1c1");
        edit.setText(1, "", false);
        edit.show();
        // Spaces alone count as blank.
        edit.getEdTextContent().setText("   ");
        edit.getBtSend().performClick();
        // No wait is needed: the refusal toast is shown synchronously on the click, and the dialog
        // stays open.
        assertEquals(activity.getString(R.string.updateAppraiseContentNotNone), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
    }

    /** The text is cut at the maximum length. */
    @Test
    public void textIsCutAtTheMaximum() {
        SendAppraiseDialog dialog = new SendAppraiseDialog(activity, "course9", user.token, SendAppraiseDialog.TYPE_COURSE);
        dialog.setMaxCountLenght(10);
        dialog.show();
        // The text has fourteen characters and the limit is 10, so only the first ten are kept.
        dialog.getEdTextContent().setText("一二三四五六七八九十十一十二");
        assertEquals("一二三四五六七八九十", dialog.getContent());
    }

    /** In landscape the form is the one-row top sheet. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesTheTopSheet() {
        SendAppraiseDialog dialog = new SendAppraiseDialog(activity, "course9", user.token, SendAppraiseDialog.TYPE_COURSE);
        dialog.show();
        // In landscape the send button sits in a horizontal row.
        assertEquals(android.widget.LinearLayout.HORIZONTAL, ((android.widget.LinearLayout) dialog.getBtSend().getParent()).getOrientation());
        // Masking with TOP tests only the vertical part, so a horizontal gravity bit set alongside
        // it does not fail the check.
        assertEquals(android.view.Gravity.TOP, dialog.getWindow().getAttributes().gravity & android.view.Gravity.TOP);
        labelsAreDark(dialog);
    }
}
