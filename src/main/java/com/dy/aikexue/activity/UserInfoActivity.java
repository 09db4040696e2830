/*
 * Shows the user's avatar, nickname and sex in outlined text views, and handles taps on the back
 * and avatar rows. initView binds the views, sets their stroke colour and width, registers click
 * handlers and fills the values with setData. onResume refills them so any changes show when the
 * screen returns. Tapping the avatar row asks for storage permissions if write access is missing.
 * onActivityResult handles three request codes that build a FileProvider URI, log a returned URI,
 * or show the image at cropPath.
 */
package com.dy.aikexue.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dy.aikexue.R;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.view.StrokeTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class UserInfoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "UserInfoActivity";
    /**
     * Code 1 is used both for the permission request in onClick and as a case in onActivityResult.
     */
    private static final int TAKE_PHOTO_REQUEST_ONE = 1;
    private static final int TAKE_PHOTO_REQUEST_TWO = 2;
    private static final int TAKE_PHOTO_REQUEST_THREE = 3;
    /**
     * Read only in result case THREE; while it is null, the avatar is left unchanged.
     */
    private String cropPath;

    String itemColor = "#305C0C";
    /**
     * Stroke width given to every item label, while the title gets 5.
     */
    int itemSize = 0;

    StrokeTextView stv_user_info_title, stv_user_text_icon, stv_user_text_nickname, stv_user_text_sex, stv_user_text_birthday, tv_nickname, tv_sex, tv_birthday;
    RelativeLayout rl_user_info_back, rl_user_info_head, rl_user_info_nickname, rl_user_info_sex, rl_user_info_birthday;
    SimpleDraweeView sdv_head;

    public static UserInfoActivity userInfoActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_user_info);
        userInfoActivity = this;
        initView();
    }

    private void initView() {
        rl_user_info_back = (RelativeLayout) findViewById(R.id.rl_user_info_back);
        rl_user_info_head = (RelativeLayout) findViewById(R.id.rl_user_info_head);
        sdv_head = (SimpleDraweeView) findViewById(R.id.sdv_user_head);

        stv_user_info_title = (StrokeTextView) findViewById(R.id.stv_user_info_title);
        stv_user_info_title.setStrokeColorAndWith(Color.parseColor("#247561"), 5);

        tv_nickname = (StrokeTextView) findViewById(R.id.tv_user_nickname);
        tv_nickname.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);
        tv_birthday = (StrokeTextView) findViewById(R.id.tv_user_birthday);
        tv_birthday.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);
        tv_sex = (StrokeTextView) findViewById(R.id.tv_user_sex);
        tv_sex.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);

        stv_user_text_icon = (StrokeTextView) findViewById(R.id.stv_user_text_icon);
        stv_user_text_icon.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);
        stv_user_text_nickname = (StrokeTextView) findViewById(R.id.stv_user_text_nickname);
        stv_user_text_nickname.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);
        stv_user_text_sex = (StrokeTextView) findViewById(R.id.stv_user_text_sex);
        stv_user_text_sex.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);
        stv_user_text_birthday = (StrokeTextView) findViewById(R.id.stv_user_text_birthday);
        stv_user_text_birthday.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);

        rl_user_info_back.setOnClickListener(this);
        rl_user_info_head.setOnClickListener(this);

        // On first launch setData runs twice, here and again in onResume, which always follows
        // onCreate.
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        setData();
    }

    public void setData() {
        // A new UserData is built on every call, so the screen shows whatever its getters return
        // at that moment.
        UserData u = new UserData(this);
        sdv_head.setImageURI(u.getHead());
        tv_nickname.setText(u.getNickname());
        tv_sex.setText(u.getSex());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_info_back:
                finish();
                break;
            case R.id.rl_user_info_head:
                // Only write permission is checked, but write and read are both requested under
                // code 1. If write is already granted, tapping does nothing.
                if (ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserInfoActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, TAKE_PHOTO_REQUEST_ONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST_ONE:
                    File file = new File(Environment.getExternalStorageDirectory(), "/tempImg.jpg");
                    // The authority is the package name plus ".provider", which must match a
                    // FileProvider declared for the app. getUriForFile throws if the file lies
                    // outside that provider's configured paths.
                    Uri mURI = FileProvider.getUriForFile(UserInfoActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                    Log.d(TAG, "uri is=" + mURI);

                    break;
                case TAKE_PHOTO_REQUEST_TWO:
                    // The URI returned in the result intent is only logged.
                    Uri uri2 = data.getData();
                    Log.d(TAG, "uri = " + data.getData());

                    break;
                case TAKE_PHOTO_REQUEST_THREE:
                    // Returns early when no result intent arrived, before cropPath is read.
                    if (data == null) {
                        Log.d(TAG, "take_photo_three data is null");
                        return;
                    }

                    Log.d(TAG, "-" + cropPath);
                    // cropPath is only known once a crop has been set up
                    if (null != cropPath) {
                        // The crop path is turned into a file URI so the SimpleDraweeView can load
                        // it.
                        Uri uri = Uri.fromFile(new File(cropPath));
                        sdv_head.setImageURI(uri);
                    }
                    break;
            }
        }


    }
}
