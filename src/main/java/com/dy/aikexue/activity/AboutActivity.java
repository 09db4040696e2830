/*
 * Shows the about screen. onCreate hides the title bar and makes the status bar translucent on
 * KitKat and later. It also applies the app font to the version, update and protocol labels and
 * outlines the title in green. showData puts a Data response's version on screen and seeds the
 * "ver" preferences when either version code is empty. showDlg joins message lines into an update
 * dialog. Data is the server model that CRes deserializes through its type tokens.
 */
package com.dy.aikexue.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.view.StrokeTextView;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

//关于
public class AboutActivity extends AppCompatActivity {

    private TextView tvVerTip;
    private TextView tvVer;
    private TextView tvUpdateTip;
    private TextView tvUpdate;
    private TextView tvProto;
    private SharedPreferences sp;
    /**
     * Name of the private preferences file that holds the cached "vcode" and "ver" keys read and
     * written in showData.
     */
    private final String spName = "ver";
    private StrokeTextView titile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView below, or the framework rejects
        // the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_about);
        sp = this.getSharedPreferences(spName, MODE_PRIVATE);
        tvVerTip = (TextView) findViewById(R.id.tv_ver_tip);
        tvVer = (TextView) findViewById(R.id.tv_cur_ver);
        tvUpdateTip = (TextView) findViewById(R.id.tv_update_tip);
        tvUpdate = (TextView) findViewById(R.id.tv_update);
        tvProto = (TextView) findViewById(R.id.tv_proto);

        BaseApp.setFont(tvVerTip);
        BaseApp.setFont(tvVer);
        BaseApp.setFont(tvUpdateTip);
        BaseApp.setFont(tvUpdate);
        BaseApp.setFont(tvProto);
        titile = (StrokeTextView) findViewById(R.id.txt_title_q);
        // Outline colour and width for the title text drawn by StrokeTextView.
        titile.setStrokeColorAndWith(Color.parseColor("#377506"), 5);
    }

    /**
     * Environment selector buttons; selectTestBtn relabels them to mark the active one.
     */
    Button btnDev, chkDev, chk2Dev, normalDev, btnPlay;

    /**
     * First resets all four labels, then brackets the one whose key matches env. For example
     * "chk_" turns CHK into [CHK]. An unmatched key leaves all four plain, and a null env throws,
     * because a switch on a null String throws NullPointerException.
     */
    public void selectTestBtn(String env) {
        btnDev.setText("DEV");
        chkDev.setText("CHK");
        chk2Dev.setText("CHK2");
        normalDev.setText("正式");

        switch (env) {
            case "dev_":
                btnDev.setText("[DEV]");
                break;
            case "chk_":
                chkDev.setText("[CHK]");
                break;
            case "chk2_":
                chk2Dev.setText("[CHK2]");
                break;
            case "normal_":
                normalDev.setText("[正式]");
                break;
        }
    }

    private void initTest() {
    }



    //显示数据，并缓存版本号
    private void showData(Data d) {
        // Null data leaves the labels and the cache untouched.
        if (d == null)
            return;
        tvVer.setText(d.version);

        String vCode = sp.getString("vcode", ""); // 服务器版本号
        sp.getString("ver", "");
        // The cache is written only when the stored code or the incoming code is empty. Both the
        // incoming versionCode and version are stored, even if versionCode itself is the empty
        // one.
        if (TextUtils.isEmpty(vCode) || TextUtils.isEmpty(d.versionCode)) {
            // 自己修改本地缓存版本号
            sp.edit().putString("vcode", d.versionCode).putString("ver", d.version).commit();
        } else {
            // When both codes are present, they are only parsed as longs. A parse failure is
            // printed and nothing is written to preferences.
            try {
                Long.parseLong(d.versionCode);
                Long.parseLong(vCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //去更新对话框
    private void showDlg(String[] msgs) {
        // A null or empty message array shows no dialog at all.
        if (msgs == null || msgs.length == 0)
            return;
        StringBuilder sb = new StringBuilder();
        // Every line but the last gets a trailing newline, so {"a","b"} becomes "a\nb" with no
        // newline at the end.
        for (int i = 0; i < msgs.length - 1; i++) {
            sb.append(msgs[i]).append("\n");
        }
        sb.append(msgs[msgs.length - 1]);
        new AlertDialog.Builder(this).setTitle("更新").setMessage(sb.toString())
                .setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The download button only shows a short toast here.
                        Toast.makeText(AboutActivity.this, "downloading", Toast.LENGTH_SHORT)
                                .show();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }

    /**
     * Server reply item. createTokenL and createToken give Gson the full generic types for a list
     * reply and a single reply, because those types are erased and can't be read from Data.class
     * alone.
     */
    public static class Data extends CRes.BaseRes<Data> {
        public String content;
        public String title;
        public String type;
        public String url;
        public String version;
        public String versionCode;
        public String targetVersionCode;
        public String _id;

        @Override
        public TypeToken<CRes<List<Data>>> createTokenL() {
            return new TypeToken<CRes<List<Data>>>() {
            };
        }

        @Override
        public TypeToken<CRes<Data>> createToken() {
            return new TypeToken<CRes<Data>>() {
            };
        }

    }

    /**
     * Takes a View so it matches the onClick handler signature used by layouts; it closes the
     * activity.
     */
    public void onBackBtnClick(View v) {
        finish();
    }

}
