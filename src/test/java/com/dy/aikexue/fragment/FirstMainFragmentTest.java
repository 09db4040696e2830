/*
 * Drives the home page fragment of MainActivity against a Backend from Host. Its store can be
 * edited before launch to change prices, and its routes can be swapped to hold answers back.
 * launchHome waits until three featured cards are drawn, which marks the server's data as shown.
 * The index helpers then walk module i of ll_in_scroll_view, its ll_sub_model_container, and item
 * j. Clicks are checked through the shadow activity's next started intent, or through the fragment
 * MainActivity sets as CurFragment. The last test delays getHome until the activity is destroyed
 * and then requires that no "H" log carries a throwable.
 */
package com.dy.aikexue.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.aikexue.Launcher;
import com.dy.aikexue.R;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FirstMainFragmentTest {
    /**
     * Taken from Host.backend() before each test; store edits and route swaps made through it
     * decide what the app receives.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
    }

    /** J3: the home page shows the server's featured cards and modules; a card opens its page. */
    @Test
    public void homePageShowsFeaturedCardsAndModules() {
        MainActivity activity = launchHome();
        View root = activity.firstMainFragment.getView();
        LinearLayout cards = (LinearLayout) root.findViewById(R.id.ll_above_all);
        LinearLayout modules = (LinearLayout) root.findViewById(R.id.ll_in_scroll_view);
        // The exact counts come from the backend's data: three cards and four modules, each module
        // showing no more than two items.
        assertEquals(3, cards.getChildCount());
        assertEquals(4, modules.getChildCount());
        assertEquals("最新实验", moduleTitle(modules, 0));
        assertEquals("最热实验", moduleTitle(modules, 1));
        assertEquals("限时免费", moduleTitle(modules, 2));
        assertEquals("精选学习包", moduleTitle(modules, 3));
        // at most two items a module, in the module's order
        assertEquals(2, items(modules, 0).getChildCount());
        assertEquals("电解水", text(item(modules, 0, 0), R.id.tv_title));
        assertEquals("自由落体", text(item(modules, 0, 1), R.id.tv_title));
        assertEquals("共2个实验", text(item(modules, 3, 0), R.id.tv_package_count));

        // The card at index 1 opens ExamPackageActivity with the id "p1", so a card leads to its
        // page through the "id" extra.
        cards.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamPackageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("p1", started.getStringExtra("id"));

        // The click goes to rl_inner_model_item inside the item view; the first item of module 2
        // is e3, an experiment, so the detail page opens.
        item(modules, 2, 0).findViewById(R.id.rl_inner_model_item).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("e3", started.getStringExtra("id"));

        ((ViewGroup) modules.getChildAt(1)).findViewById(R.id.rl_model_title).performClick();
        // Opening a module's list swaps the current fragment later, so the test waits for
        // CurFragment to become a SearchExamFragment before reading the title and id from its
        // arguments.
        Host.waitFor("the module's list", () -> activity.CurFragment instanceof SearchExamFragment);
        assertEquals("最热实验", activity.CurFragment.getArguments().getString("title"));
        assertEquals("h2", activity.CurFragment.getArguments().getString("id"));
    }

    /** The price shown is price − favour; exactly nothing shows the free badge instead. */
    @Test
    public void priceIsPriceLessFavourAndNothingIsFree() {
        // The edits must come before launchHome, because the page is drawn from the server's
        // answer. Setting favour equal to a decimal price tests that a difference of exactly zero
        // still counts as free.
        backend.store.item("e4").addProperty("price", 9.9);
        backend.store.item("e4").addProperty("favor", 9.9);
        backend.store.item("e6").addProperty("favor", 1.5);
        MainActivity activity = launchHome();
        LinearLayout modules = (LinearLayout) activity.firstMainFragment.getView().findViewById(R.id.ll_in_scroll_view);
        // a page kept from an earlier load may come first; the server's answer redraws it
        Host.waitFor("the new prices", () -> " 2.50 ".equals(text(item(modules, 0, 0), R.id.tv_price)));

        View e6 = item(modules, 0, 0); // price 4, favour 1.5
        // The price is shown with two decimals and a space on each side, e.g. 4 − 1.5 gives " 2.50
        // ".
        assertEquals(" 2.50 ", text(e6, R.id.tv_price));
        assertEquals(View.VISIBLE, e6.findViewById(R.id.rl_price_container).getVisibility());
        assertEquals(View.INVISIBLE, e6.findViewById(R.id.tv_free).getVisibility());

        View e1 = item(modules, 1, 0); // price 6, favour 1
        assertEquals(" 5.00 ", text(e1, R.id.tv_price));

        // Free rows show tv_free and make the price container INVISIBLE, which keeps its layout
        // space; priced rows do the opposite.
        for (View free : new View[]{item(modules, 2, 0), item(modules, 2, 1), item(modules, 3, 1)}) {
            // e3 costs 0, e4 costs 9.9 less 9.9, the package p2 costs 0
            assertEquals(View.VISIBLE, free.findViewById(R.id.tv_free).getVisibility());
            assertEquals(View.INVISIBLE, free.findViewById(R.id.rl_price_container).getVisibility());
        }
        View p1 = item(modules, 3, 0); // price 12, favour 3
        assertEquals(" 9.00 ", text(p1, R.id.tv_price));
    }

    /** The home page's answer, come after the user has left the app, is dropped without a failure. */
    @Test
    public void anAnswerAfterLeavingIsDropped() throws Exception {
        // The controller is kept so the test can drive the activity itself through pause, stop and
        // destroy.
        ActivityController<MainActivity> app = Launcher.start();
        Host.waitFor("the splash to go", () -> app.get().findViewById(R.id.rl_splash).getVisibility() == View.GONE);
        CountDownLatch left = new CountDownLatch(1);
        Backend.Route getHome = backend.route("/pub/api/getHome");
        // The replacement route holds each getHome request on the latch for up to five seconds,
        // then passes it to the original route, or answers null if the wait times out. This makes
        // the answer arrive only after the activity is gone.
        backend.route("/pub/api/getHome", req -> left.await(5, TimeUnit.SECONDS) ? getHome.handle(req) : null);
        try {
            ((FirstMainFragment) app.get().firstMainFragment).startNetWorkRequest();
            // Back is pressed and the activity destroyed while the request from
            // startNetWorkRequest is still held on the latch.
            app.get().onBackPressed();
            app.pause().stop().destroy();
            left.countDown();
            // Releasing the latch and settling lets the late answer reach the app after destroy,
            // which is the case under test.
            Host.settle();
        } finally {
            // Restored in finally so that a failure inside the try still leaves the original
            // getHome route in place.
            backend.route("/pub/api/getHome", getHome);
        }
        // Any entry under tag "H" with a throwable fails the test, using the log message as the
        // assertion message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("H")) {
            assertNull(item.msg, item.throwable);
        }
    }

    /** Starts the app and waits for the home page to show the server's data. */
    private static MainActivity launchHome() {
        // Three cards are taken as the sign that the server's data, not an empty or earlier page,
        // has been drawn.
        MainActivity activity = Launcher.launchPastSplash();
        Host.waitFor("the home page's data", () -> {
            LinearLayout cards = (LinearLayout) activity.firstMainFragment.getView().findViewById(R.id.ll_above_all);
            return cards.getChildCount() == 3;
        });
        return activity;
    }

    private static String moduleTitle(LinearLayout modules, int i) {
        return text(modules.getChildAt(i), R.id.tv_model_title);
    }

    private static LinearLayout items(LinearLayout modules, int i) {
        return (LinearLayout) modules.getChildAt(i).findViewById(R.id.ll_sub_model_container);
    }

    /**
     * Takes a module index and then an item index within that module's ll_sub_model_container;
     * getChildAt returns null past the end.
     */
    private static View item(LinearLayout modules, int module, int i) {
        return items(modules, module).getChildAt(i);
    }

    /**
     * Used both on module and item views; the id must name a TextView within the given parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
