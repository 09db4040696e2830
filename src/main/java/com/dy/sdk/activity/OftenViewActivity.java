/*
 * Demo screen that tries out several custom widgets: five CircleLoading views, a DateSelectDialog
 * and a SingleSelectPopupWindow. onCreate binds the views and starts three background threads
 * through circleLoading. Two of them end c1's and c2's loading about 5 s after startC1 and
 * startC2, and the third cycles c5's progress until onDestroy clears isRunning. Worker threads
 * never touch views directly; every view change is posted with runOnUiThread. Tapping c1 or c2
 * while it is idle restarts its loading and launches a fresh thread on the same runnable.
 */
package com.dy.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.view.CircleLoading;
import com.dy.sdk.view.dialog.DateSelectDialog;
import com.dy.sdk.view.dialog.SingleSelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用view的测试
 */
public class OftenViewActivity extends Activity implements View.OnClickListener {

    CircleLoading c1;
    CircleLoading c2;
    CircleLoading c3;
    CircleLoading c4;
    CircleLoading c5;
    private EditText ed;
    private Button bt_set;
    private Button btSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ofter_view_activity_layout);
        bt_set = (Button) findViewById(R.id.bt_set);
        ed = (EditText) findViewById(R.id.ed);
        c1 = (CircleLoading) findViewById(R.id.c1);
        c2 = (CircleLoading) findViewById(R.id.c2);
        c3 = (CircleLoading) findViewById(R.id.c3);
        c4 = (CircleLoading) findViewById(R.id.c4);
        c5 = (CircleLoading) findViewById(R.id.c5);
        btSelect = ((Button) findViewById(R.id.select));
        MOnClick mOnClick = new MOnClick();
        // c1 to c5 all get the same MOnClick instance, but it acts only on the c1 and c2 ids.
        c1.setOnClickListener(mOnClick);
        c2.setOnClickListener(mOnClick);
        c3.setOnClickListener(mOnClick);
        c4.setOnClickListener(mOnClick);
        c5.setOnClickListener(mOnClick);
        btSelect.setOnClickListener(this);
        // Switches c5 to progress display; the progress loop started by circleLoading feeds it
        // values.
        c5.showProgress(true);
        circleLoading();
        // r1 and r2 measure their 5 s from these start times.
        startC1 = System.currentTimeMillis();
        startC2 = System.currentTimeMillis();
        bt_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // dia stays null until doClick first builds it, so a tap here before that
                    // throws a NullPointerException, which the catch only prints.
                    dia.setTime(System.currentTimeMillis());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    private DateSelectDialog dia;
    int count = 0;

    /**
     * Toggles the date dialog for a view with id bt1; other ids are ignored. The dialog is built
     * once and reused, so the limits and listener below are set only on the first call.
     */
    public void doClick(View v) {
        int id = v.getId();
        if (id == R.id.bt1) {
            if (dia == null) {
                dia = new DateSelectDialog(this);
                // Both values are epoch milliseconds, and the initial time lies below the maximum.
                dia.setMaxTime(1361548800000l);
                dia.setTime(1358611200000l);
                dia.resetTime();

                dia.setOnItemOnClickListener(new DateSelectDialog.OnItemOnClickListener() {
                    @Override
                    public void onClickOk(Dialog dialog) {
                        Toast.makeText(OftenViewActivity.this, "year:" + dia.getYear() + " month:"
                                + dia.getMonth() + " day:" + dia.getDay(), Toast.LENGTH_SHORT).show();
                        long time = dia.getTime();
                        Log.e("time:", "" + time);
                    }

                    @Override
                    public void onClickCancel(Dialog dialog) {
                        dia.dismiss();
                    }
                });
            }
            // A tap while the dialog is visible closes it instead of showing it again.
            if (dia.isShowing()) {
                dia.dismiss();
            } else {
                dia.show();
                if (count == 0) {
                }
                // count grows by one each time the dialog is shown.
                count++;
            }
        }
    }

    /**
     * Built once by circleLoading and reused: every thread started for c1 runs r1, and every
     * thread started for c2 runs r2.
     */
    Runnable r1;
    Runnable r2;

    private void circleLoading() {
        r1 = new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms, so c1 is cancelled between 5.0 and about 5.5 s after
                // startC1. The loop then exits and the thread ends; an interrupt only cuts one
                // sleep short.
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (System.currentTimeMillis() - startC1 > 5000) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                c1.cancel();
                            }
                        });
                        break;
                    }
                }
            }
        };
        r2 = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Same timing as r1, but it ends c2 with fork instead of cancel.
                    if (System.currentTimeMillis() - startC2 > 5000) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                c2.fork();
                            }
                        });
                        break;
                    }
                }
            }
        };
        new Thread(r1).start();
        new Thread(r2).start();
        // Progress loop for c5. It posts a new value once a second until isRunning is cleared in
        // onDestroy.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Written on this thread and read by the posted runnable, which shows whatever
                    // value progress holds when it runs. It steps by 0.1 per second and restarts
                    // at 0.0 once it passes 1.0, so the bar cycles about every ten seconds.
                    progress = progress + 0.1f;
                    if (progress > 1.0f)
                        progress = 0.0f;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            c5.setProgress(progress);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Clearing isRunning stops only the progress loop, and only after its current sleep and post. r1 and
     * r2 end by themselves after their 5 s.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    class MOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only CircleLoading views are registered with this listener, so the cast holds.
            CircleLoading c = (CircleLoading) v;
            if (c.getId() == R.id.c1) {
                // The isLoading check keeps a second tap from starting another timer thread while
                // one is already counting down for the same view.
                if (c1.isLoading() == false) {
                    c.loading();
                    // Resetting the start time before the thread starts gives the new run a full 5
                    // s.
                    startC1 = System.currentTimeMillis();
                    new Thread(r1).start();
                }

            } else if (c.getId() == R.id.c2) {
                if (c2.isLoading() == false) {
                    c.loading();
                    startC2 = System.currentTimeMillis();
                    new Thread(r2).start();
                }
            }
        }
    }

    /**
     * Written on the UI thread and read by the threads running r1 and r2.
     */
    long startC1;
    long startC2;

    private boolean isRunning = true;
    float progress;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select) {
            // Builds a new popup on every tap with the two items "0" and "1", anchored directly
            // below btSelect with no offset.
            SingleSelectPopupWindow singleSelectDialog = new SingleSelectPopupWindow(this);
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < 2; i++) {
                list.add(i + "");
            }
            singleSelectDialog.setData(list);
            singleSelectDialog.showAsDropDown(btSelect, 0, 0);
        }
    }
}
