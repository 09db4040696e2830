/*
 * Drives the city picker under Robolectric. A plain activity starts the picker, and the test
 * builds each requested ChoiceCityActivity from the recorded intent, then taps rows by their key.
 * Robolectric does not pass results between activities by itself, so the tests take the next
 * started request with open and hand the city screen's result back with receiveResult, in the
 * order a real back stack would. resultOf then decodes the province screen's own result through
 * getChoiceCityResult into "province/city", a bare province, or null.
 */
package com.dy.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.activity.ChoiceCityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** S6: a caller picks a province, then one of its cities, and reads "P/C" back. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceCityFragmentTest {
    private Activity caller;

    @Before
    public void setUp() {
        // A fresh caller per test keeps its queue of started intents empty at the start.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen the last startActivityForResult of the given activity asked for. */
    private ChoiceCityActivity open(Activity from) {
        // getNextStartedActivityForResult removes the request from the queue, so each call to open
        // consumes one request. With nothing queued, the dereference throws.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        ChoiceCityActivity host = Robolectric.buildActivity(ChoiceCityActivity.class, intent).setup().get();
        // Runs whatever the screen posted to the main looper during setup, so the rows are there
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static ListView list(Activity host) {
        return (ListView) host.findViewById(R.id.list_view);
    }

    /** Taps the row showing the given name, as a finger on the list would. */
    private static void tap(Activity host, String name) {
        ListView lv = list(host);
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows that are not KeyValue are skipped, and a row matches on its key, the name it
            // shows.
            if (item instanceof ChoiceCityFragment.KeyValue && name.equals(((ChoiceCityFragment.KeyValue) item).key)) {
                // No row view is passed, and the position doubles as the item id.
                lv.performItemClick(null, i, i);
                return;
            }
        }
        // The default-row test relies on this AssertionError to prove that a name is absent from
        // the list.
        throw new AssertionError("no row " + name);
    }

    private String resultOf(Activity host) {
        ShadowActivity s = shadowOf(host);
        // Always decodes with REQUEST_CODE_CITY, even when the caller used another code, and reads
        // the result the shadow recorded for this activity.
        return ChoiceCityFragment.getChoiceCityResult(ChoiceCityFragment.REQUEST_CODE_CITY, s.getResultCode(), s.getResultIntent());
    }

    @Test
    public void provinceThenCityComesBackAsProvinceSlashCity() {
        ChoiceCityFragment.startChoiceCity(caller, ChoiceCityActivity.class.getName(), null);
        ChoiceCityActivity provinces = open(caller);
        tap(provinces, "浙江");

        // Only peeks, so the following open call can still take the same request; the intent is
        // kept to address receiveResult later.
        Intent cityRequest = shadowOf(provinces).peekNextStartedActivityForResult().intent;
        ChoiceCityActivity cities = open(provinces);
        // The city list belongs to the chosen province, as the key at adapter position 1 shows.
        assertEquals("杭州", ((ChoiceCityFragment.KeyValue) list(cities).getAdapter().getItem(1)).key);
        tap(cities, "宁波");
        assertTrue(cities.isFinishing());

        // Delivers the city screen's result to the province screen as the system would, and this
        // is what makes the province screen finish with "浙江/宁波".
        shadowOf(provinces).receiveResult(cityRequest, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(provinces.isFinishing());
        assertEquals("浙江/宁波", resultOf(provinces));
    }

    @Test
    public void provinceWithoutCitiesComesBackAlone() {
        caller.startActivityForResult(ChoiceCityFragment.getStartChoiceCityIntent(caller, ChoiceCityActivity.class.getName()),
                ChoiceCityFragment.REQUEST_CODE_CITY);
        ChoiceCityActivity provinces = open(caller);
        tap(provinces, "香港");

        // A province without cities starts no city step and finishes at once with its own name.
        assertNull(shadowOf(provinces).peekNextStartedActivityForResult());
        assertTrue(provinces.isFinishing());
        assertEquals("香港", resultOf(provinces));
    }

    @Test
    public void defaultRowStandsAboveTheListAndLeadsOn() {
        // The preset "广东/深圳" is split: the province part fills the first screen's default row, and
        // the city part fills the next screen's.
        ChoiceCityFragment.startChoiceCity(caller, ChoiceCityActivity.class.getName(), "广东/深圳");
        ChoiceCityActivity provinces = open(caller);
        TextView row = (TextView) provinces.findViewById(R.id.tv_choice_default);
        assertEquals("广东", row.getText().toString());
        // The tap must throw an AssertionError because the row is missing. The
        // IllegalStateException sits outside the catch, so it fails the test if the default is
        // also listed.
        try {
            tap(provinces, "广东");
            throw new IllegalStateException("the default is listed twice");
        } catch (AssertionError expected) {
            // the default is shown only in its own row
        }
        provinces.findViewById(R.id.btn_choice_default).performClick();

        Intent cityRequest = shadowOf(provinces).peekNextStartedActivityForResult().intent;
        ChoiceCityActivity cities = open(provinces);
        assertEquals("深圳", ((TextView) cities.findViewById(R.id.tv_choice_default)).getText().toString());
        cities.findViewById(R.id.btn_choice_default).performClick();

        shadowOf(provinces).receiveResult(cityRequest, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("广东/深圳", resultOf(provinces));
    }

    @Test
    public void cancelledCityStepLeavesNoResult() {
        ChoiceCityFragment.startChoiceCity(caller, ChoiceCityActivity.class.getName(), null);
        ChoiceCityActivity provinces = open(caller);
        tap(provinces, "四川");
        Intent cityRequest = shadowOf(provinces).peekNextStartedActivityForResult().intent;

        // A cancelled city step with no data leaves the province screen open for another pick and
        // gives it no result, so resultOf yields null.
        shadowOf(provinces).receiveResult(cityRequest, Activity.RESULT_CANCELED, null);
        assertNull(resultOf(provinces));
        assertTrue(!provinces.isFinishing());
    }
}
