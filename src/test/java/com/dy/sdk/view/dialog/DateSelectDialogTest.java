/*
 * Shows a date dialog whose latest date is 23 February 2013 and whose start date is 20 January
 * 2013, then reads the year, month and day NumberPicker wheels by id and presses OK or Cancel. The
 * listener records OK from the dialog's own getYear, getMonth and getDay. It dismisses the dialog
 * itself on Cancel, so closing there is the caller's job. time builds every date the cases
 * compare, with months counted from 1.
 */
package com.dy.sdk.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.NumberPicker;

import com.dy.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** S16: the date dialog as the demo screen uses it: a maximum date, a start date, OK and Cancel. */
@RunWith(RobolectricTestRunner.class)
public class DateSelectDialogTest {
    private DateSelectDialog dialog;
    private final List<String> clicks = new ArrayList<>();

    private static long time(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the time of day, so the millis are midnight local time and compare equal to
        // getTime, which reports the day; month - 1 is needed because Calendar counts months from
        // 0.
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new DateSelectDialog(activity);
        // The maximum is set before the start date, so the start date is checked against it.
        dialog.setMaxTime(time(2013, 2, 23));
        dialog.setTime(time(2013, 1, 20));
        dialog.resetTime();
        dialog.setOnItemOnClickListener(new DateSelectDialog.OnItemOnClickListener() {
            @Override
            public void onClickOk(Dialog d) {
                // Reads the values from the dialog field rather than from the dialog passed in.
                clicks.add("ok " + dialog.getYear() + "-" + dialog.getMonth() + "-" + dialog.getDay());
            }

            @Override
            public void onClickCancel(Dialog d) {
                clicks.add("cancel");
                d.dismiss();
            }
        });
        dialog.show();
    }

    private NumberPicker picker(int id) {
        return (NumberPicker) dialog.findViewById(id);
    }

    /** The wheels start on the given date; OK reports what they show, and getTime is that day. */
    @Test
    public void okReportsTheShownDate() {
        assertEquals(2013, picker(R.id.np_year).getValue());
        // The month wheel counts from 1: January shows 1.
        assertEquals(1, picker(R.id.np_month).getValue());
        assertEquals(20, picker(R.id.np_day).getValue());
        dialog.findViewById(R.id.tv_date_ok).performClick();
        assertEquals("[ok 2013-1-20]", clicks.toString());
        assertEquals(time(2013, 1, 20), dialog.getTime());
        dialog.findViewById(R.id.tv_date_cancel).performClick();
        assertEquals("[ok 2013-1-20, cancel]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    /** Nothing after the maximum: a later date shows the maximum; its year and month end the wheels. */
    @Test
    public void aDateAfterTheMaximumShowsTheMaximum() {
        dialog.setTime(time(2020, 6, 1));
        // 1 June 2020 lies after the maximum, so the dialog clamps it to 23 February 2013.
        assertEquals(time(2013, 2, 23), dialog.getTime());
        // At the maximum date each wheel ends at the maximum's part: year 2013, month 2, day 23.
        assertEquals(2013, picker(R.id.np_year).getMaxValue());
        assertEquals(2, picker(R.id.np_month).getMaxValue());
        assertEquals(23, picker(R.id.np_day).getMaxValue());
        dialog.resetTime();
        assertTrue(dialog.isShowing());
        // resetTime keeps the dialog showing, and the time stays at the maximum.
        assertEquals(time(2013, 2, 23), dialog.getTime());
    }

    /** The day wheel follows the month's length: February 2012 has 29 days, January 31. */
    @Test
    public void dayWheelFollowsTheMonth() {
        dialog.setTime(time(2012, 2, 10));
        // 2012 is a leap year, so February has 29 days; the month wheel reaches 12 because 2012
        // lies before the maximum's year.
        assertEquals(29, picker(R.id.np_day).getMaxValue());
        assertEquals(12, picker(R.id.np_month).getMaxValue());
        dialog.setTime(time(2012, 1, 31));
        assertEquals(31, picker(R.id.np_day).getMaxValue());
        // Moving to a 31-day month opens the day wheel to 31, and day 31 is kept.
        assertEquals(31, dialog.getDay());
    }
}
