/*
 * Shows a date on three NumberPickers for year, month and day, and keeps their ranges consistent
 * with each other and with an optional upper limit. showTime clamps a time to the limit, then sets
 * the year, the month range, the month, the day range and the day, in that order. onValueChange
 * reruns the range updates when the year or month picker moves. getTime turns the picked values
 * back into milliseconds, and the OK and cancel buttons hand the dialog to OnItemOnClickListener.
 */
package com.dy.sdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

import com.dy.sdk.R;

import java.util.Calendar;

/**
 * 年月日选择Dialog：年、月、日三个滚轮，不能选到最大时间之后；确定、取消交给监听处理
 */
public class DateSelectDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    /** 最早可选的年份 */
    private static final int MIN_YEAR = 1900;

    private NumberPicker np_year;
    private NumberPicker np_month;
    private NumberPicker np_day;

    /** 可选的最大时间，0为不限制 */
    private long maxTime;
    /** setTime设置的时间，resetTime回到这个时间 */
    private long time = System.currentTimeMillis();

    private OnItemOnClickListener onItemOnClickListener;

    public DateSelectDialog(Activity activity) {
        super(activity, R.style.IOSScaleDialog);
        setContentView(R.layout.dialog_date_select);
        np_year = (NumberPicker) findViewById(R.id.np_year);
        np_month = (NumberPicker) findViewById(R.id.np_month);
        np_day = (NumberPicker) findViewById(R.id.np_day);
        // The day picker gets no listener because a change of day cannot change any range.
        np_year.setOnValueChangedListener(this);
        np_month.setOnValueChangedListener(this);
        findViewById(R.id.tv_date_ok).setOnClickListener(this);
        findViewById(R.id.tv_date_cancel).setOnClickListener(this);
        // At construction maxTime is still 0, so the current time is shown unclamped.
        showTime(time);
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        // Re-shows the current selection so that it and the picker ranges are clamped to the new
        // limit at once.
        showTime(getTime());
    }

    /**
     * 设置显示的日期，超过最大时间时显示最大时间
     */
    public void setTime(long time) {
        this.time = time;
        showTime(time);
    }

    /**
     * 回到setTime设置的日期
     */
    public void resetTime() {
        showTime(time);
    }

    public void setOnItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.onItemOnClickListener = onItemOnClickListener;
    }

    public int getYear() {
        return np_year.getValue();
    }

    /**
     * 1到12
     */
    public int getMonth() {
        return np_month.getValue();
    }

    public int getDay() {
        return np_day.getValue();
    }

    /**
     * 选中日期当天0点的毫秒数
     */
    public long getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() zeroes the time fields, so the result is midnight of the picked day in the
        // default time zone; the month is shifted by one because Calendar months start at 0.
        calendar.set(getYear(), getMonth() - 1, getDay());
        return calendar.getTimeInMillis();
    }

    private void showTime(long showTime) {
        if (maxTime > 0 && showTime > maxTime) {
            showTime = maxTime;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(showTime);
        np_year.setMinValue(MIN_YEAR);
        // Without a limit the year range runs from 1900 to 100 years past the shown year; with a
        // limit it ends at the limit's year. A shown year below 1900 falls outside the range,
        // which starts at 1900.
        np_year.setMaxValue(maxTime > 0 ? maxCalendar().get(Calendar.YEAR) : Math.max(calendar.get(Calendar.YEAR), MIN_YEAR) + 100);
        np_year.setValue(calendar.get(Calendar.YEAR));
        // Ranges are set before values because NumberPicker keeps a value inside its current
        // range: setting month 11 while the range still ended at 3 could not give 11.
        updateMonthRange();
        np_month.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayRange();
        np_day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private Calendar maxCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(maxTime);
        return calendar;
    }

    /**
     * 最大时间所在的年份只能选到它的月份
     */
    private void updateMonthRange() {
        int max = 12;
        // Example: with a limit in month 5 of its year, picking that year shrinks the month range
        // to 1..5 and a later month is pulled down to 5; any other year gets 1..12.
        if (maxTime > 0 && np_year.getValue() == maxCalendar().get(Calendar.YEAR)) {
            max = maxCalendar().get(Calendar.MONTH) + 1;
        }
        np_month.setMinValue(1);
        np_month.setMaxValue(max);
    }

    /**
     * 当月的天数，最大时间所在的月份只能选到它的日子
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(np_year.getValue(), np_month.getValue() - 1, 1);
        // getActualMaximum gives the real length of the picked month, 28 or 29 for February
        // depending on the leap year and 30 or 31 otherwise; a day past it is pulled down when the
        // range shrinks.
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (maxTime > 0) {
            Calendar maxCalendar = maxCalendar();
            if (np_year.getValue() == maxCalendar.get(Calendar.YEAR)
                    && np_month.getValue() == maxCalendar.get(Calendar.MONTH) + 1) {
                max = maxCalendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        np_day.setMinValue(1);
        np_day.setMaxValue(max);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == np_year) {
            updateMonthRange();
        }
        // Runs for both year and month changes because the day count depends on both.
        updateDayRange();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_date_ok) {
            // When a listener is set the dialog is not dismissed here, and closing it is left to
            // the listener.
            if (onItemOnClickListener != null) {
                onItemOnClickListener.onClickOk(this);
            } else {
                dismiss();
            }
        } else if (id == R.id.tv_date_cancel) {
            if (onItemOnClickListener != null) {
                onItemOnClickListener.onClickCancel(this);
            } else {
                dismiss();
            }
        }
    }

    public interface OnItemOnClickListener {
        void onClickOk(Dialog dialog);

        void onClickCancel(Dialog dialog);
    }
}
