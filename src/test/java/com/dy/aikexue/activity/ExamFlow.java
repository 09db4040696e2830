/*
 * Helpers shared by the detail-screen tests: they bring the app up on its home page, tap cards or
 * module items, and hand back the next screen built from the intent the tap started. `home()` must
 * run first, since `openCard` and `openItem` read its `MainActivity`. The lookups `text`, `shown`
 * and `visible` read the view tree directly. `Host.waitFor` polls until asynchronous loads and
 * toasts arrive.
 */
package com.dy.aikexue.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.Host;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.UserData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** What the detail tests share: the app started on its home page, and a tap on what it shows. */
final class ExamFlow {
    private ExamFlow() {
    }

    /**
     * Robolectric's application, used as the context for `UserData` and for broadcasts.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Screens a former test left open are not this test's. */
    static void forgetScreens() {
        // These static fields on `BaseApp` outlive a single test, so each test clears them before
        // it opens a screen.
        BaseApp.examDetailActivity = null;
        BaseApp.examPackageActivity = null;
    }

    /** The app started as a user would, its anonymous account made and the home page loaded. */
    static MainActivity home() {
        // `setup()` takes the activity through create, start, resume and visible, so its views are
        // attached and its start-up work has begun.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account is taken as made once `UserData` holds a non-empty token.
        Host.waitFor("the anonymous account", () -> !new UserData(app()).getToken().isEmpty());
        // Sent once the token exists, so the reload that this broadcast triggers runs with the
        // account in place.
        networkChanged();
        // The home page counts as loaded once a TextView under the scroll view shows exactly that
        // module title.
        Host.waitFor("the home page", () -> text(main.findViewById(R.id.ll_in_scroll_view), "酸碱中和") != null);
        return main;
    }

    /** The stand-in's record of the app's user. */
    static Store.User user(Backend b) {
        // The record is looked up in `Backend`'s store by the token the app keeps on the device.
        return b.store.user(new UserData(app()).getToken());
    }

    /** The connectivity broadcast that the app reloads its screens on. */
    static void networkChanged() {
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Taps the featured card at that place and gives back the screen it opens, started. */
    static <T extends Activity> T openCard(MainActivity main, int index, Class<T> screen) {
        // The index counts children of `ll_above_all`, starting at 0. An index past the last card
        // makes `getChildAt` return null.
        ViewGroup cards = main.findViewById(R.id.ll_above_all);
        cards.getChildAt(index).performClick();
        return started(main, screen);
    }

    /** Taps the module item with that title and gives back the screen it opens, started. */
    static <T extends Activity> T openItem(MainActivity main, String title, Class<T> screen) {
        View v = text(main.findViewById(R.id.ll_in_scroll_view), title);
        // Climbs from the matching TextView to the enclosing item container, because that
        // container holds the click handler. The title must be shown, and it must sit inside an
        // `rl_inner_model_item`.
        while (v.getId() != R.id.rl_inner_model_item) {
            ViewParent p = v.getParent();
            v = (View) p;
        }
        v.performClick();
        return started(main, screen);
    }

    /** The screen the activity started last, started itself. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        // `getNextStartedActivity` takes the intent off the shadow's queue, so a second call
        // returns the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent that was started, so it receives the same
        // extras the app sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The TextView under root showing exactly that text, or null. */
    static TextView text(View root, String text) {
        // The match is exact and the search runs depth-first in child order, so the first matching
        // view in that order wins. For example, "酸碱中和" does not match "酸碱中和(限时免费)".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = text(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String shown(Activity a, int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity a, int id) {
        // Only `VISIBLE` counts; `INVISIBLE` and `GONE` both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void toastSays(String text) {
        // Compares against the most recent toast only, so an earlier toast with the same text does
        // not satisfy a later wait.
        Host.waitFor("\"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
