/*
 * A control on the about screen. Double-tapping it alternately asks a callback to show or hide
 * test buttons, and the view also acts as the click listener for those buttons. The play button
 * opens TestPlayActivity. The other buttons set BaseApp.keyPrefix, mark the choice on
 * AboutActivity, reload all screens and reset the local user.
 */
package com.dy.aikexue.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.UsrController;
import com.dy.aikexue.activity.AboutActivity;
import com.dy.aikexue.activity.TestPlayActivity;
import com.dy.aikexue.beans.UserData;

public class ForTestImageView extends AppCompatImageView implements View.OnClickListener {
    GestureDetector mGestureDetector;
    AboutActivity activity;
    public ShowCallBack showCallBack;

    public interface ShowCallBack{
        public void onShowTestBtn(boolean show);
    }

    public ForTestImageView(Context context) {
        super(context);
        initGesture(context);
    }

    public ForTestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public ForTestImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returning true claims every touch, including the initial down, which GestureDetector
        // needs to recognise a double tap.
        return true;
    }

    private void initGesture(Context context) {
        // The view can only live in an AboutActivity; inflating it with any other context throws
        // ClassCastException here.
        activity = (AboutActivity) context;
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            private boolean show = true;
            @Override
            public void onLongPress(MotionEvent e) {
                Log.e("long", "-----");
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.e("onDoubleTap", "-----");
                // show starts true, so the first double tap asks to show, the next to hide, and so
                // on. It flips only when a callback is set, so taps before one is attached leave
                // the order unchanged.
                if (showCallBack != null)
                {
                    showCallBack.onShowTestBtn(show);
                    show = !show;
                }

                return super.onDoubleTap(e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play_test:
                Log.i("-----", "-------------------------------点击了" + "play");
                System.out.println("-------------------------------点击了" + "play");
                activity.startActivity(new Intent(activity, TestPlayActivity.class));
                // Returning here skips the prefix update, refresh and user reset that the other
                // buttons share.
                return;
            case R.id.dev_btn:
                BaseApp.keyPrefix = "dev_";
                break;
            case R.id.chk_btn:
                BaseApp.keyPrefix = "chk_";
                break;
            case R.id.chk2_btn:
                BaseApp.keyPrefix = "chk2_";
                break;
            case R.id.normal_btn:
                BaseApp.keyPrefix = "normal_";
                break;
        }
        // An id that matches no case still reaches these steps, with the prefix unchanged.
        activity.selectTestBtn(BaseApp.keyPrefix);
        BaseApp.mainActivity.netStatusReceiver.refreshData();
        CleanUsrData();
    }

    /**
     * Clears local user data, only logging whether that worked, then reinitialises the user
     * through UsrController.
     */
    private void CleanUsrData() {
        UserData userData = new UserData(activity);
        boolean isok = userData.CleanLocalData();
        Log.d("cha", ""+isok);
        UsrController u = new UsrController(activity);
        u.iniUsr();
    }
}
