/*
 * Shows a video either from a direct media path or from a file id plus token, and which one is
 * decided by the extras that the two intent factories set. onCreate looks up the views, binds the
 * listeners, reads the extras and then starts playback, in that order, because each step uses
 * fields that the one before it filled. A tap on the video toggles the title bar and the video
 * view's bottom controls together with full-screen mode. Pausing the activity pauses playback, and
 * the back button or destruction stops it.
 */
package com.dy.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.listener.ObserverTree;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.StatusBarTool;
import com.dy.sdk.view.CVideoView;

public class CPlayVideoActivity extends CollectActionActivity implements ObserverTree.VideoCompleteListener,
        View.OnClickListener, CVideoView.ScreenClickListener {

    private CVideoView cVideoView;
    private String mediaPath;
    private String title;
    private String fid;
    private String token;
    private boolean isFidFile;
    private TextView tv_title;
    private ImageView iv_back;
    private LinearLayout lin_title_bar;

    /**
     * Leaves IsFidFile unset, so initDatas reads it as false and play() uses the path.
     */
    public static Intent getStartIntent(Activity activity, String mediaPath, String title) {
        Intent intent = new Intent(activity, CPlayVideoActivity.class);
        intent.putExtra("Path", mediaPath);
        intent.putExtra("Title", title);
        return intent;
    }

    /**
     * Sets IsFidFile to true, so play() calls playFid with the fid and token and never looks at a
     * path.
     */
    public static Intent getStartIntent(Activity activity, String fid, String title, String token) {
        Intent intent = new Intent(activity, CPlayVideoActivity.class);
        intent.putExtra("Fid", fid);
        intent.putExtra("Title", title);
        intent.putExtra("Token", token);
        intent.putExtra("IsFidFile", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cplay_video);

        // The order matters: bindEvent needs the views from initViews, and play needs the fields
        // that initDatas fills.
        initViews();
        bindEvent();
        initDatas();
        play();
    }

    @Override
    protected void setStatusBar() {
        // Tints the status bar only on API 21 and above and only when Build.BRAND differs from the
        // constant. Otherwise this override does nothing, and super.setStatusBar is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !"HUAWEI".equals(Build.BRAND)) {
            super.setStatusBar(getResources().getColor(R.color.color_black_transparent));
        }
    }

    private void initViews() {
        cVideoView = (CVideoView) findViewById(R.id.cvideo_view);
        lin_title_bar = (LinearLayout) findViewById(R.id.lin_video_title_func);
        tv_title = (TextView) findViewById(R.id.tv_video_title);
        iv_back = (ImageView) findViewById(R.id.iv_video_back);
    }

    protected void bindEvent() {
        iv_back.setOnClickListener(this);
        cVideoView.setCompleteListener(this);
        cVideoView.setScreenClickListener(this);
    }

    void initDatas() {
        mediaPath = getIntent().getStringExtra("Path");
        title = getIntent().getStringExtra("Title");
        fid = getIntent().getStringExtra("Fid");
        token = getIntent().getStringExtra("Token");
        isFidFile = getIntent().getBooleanExtra("IsFidFile", false);
        // The title comes only from the Title extra, so both factories must set it for the bar to
        // show text.
        tv_title.setText(title);
    }

    protected void play() {
        if (isFidFile) {
            cVideoView.playFid(fid, token);
        } else {
            cVideoView.play(mediaPath);
        }
        cVideoView.showOrHidFunction(View.GONE);
        cVideoView.setSetPortrait(false);
    }

    @Override
    protected void onPause() {
        cVideoView.pause(true, false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The back button already calls stop() before finish(), so stop() can run twice on that
        // path.
        super.onDestroy();
        cVideoView.stop();
    }

    /**
     * Completion is ignored here, and only playback errors are reported to the user with a long
     * toast.
     */
    @Override
    public void videoComplete() {
    }

    @Override
    public void videoError() {
        CToastUtil.toastLong(getApplicationContext(), "视频播放失败，请稍后再试");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_video_back) {
            cVideoView.stop();
            finish();
        }
    }

    @Override
    public void onClickVideo() {

        // The height is read on every tap and used as top padding when the bar comes back, so that
        // the bar is laid out below the status bar once full screen is left.
        int statusBarsize = StatusBarTool.getStatusBarHeight(this);
        int visiblity = lin_title_bar.getVisibility();

        // The title bar's visibility is the toggle state. If it is visible, the tap enters full
        // screen and hides both bars; otherwise it leaves full screen and shows both again.
        if (visiblity == View.VISIBLE) {
            ScreenUtil.full(this, true);
            lin_title_bar.setVisibility(View.GONE);
            cVideoView.getBottomFunctionView().setVisibility(View.GONE);
        } else {
            ScreenUtil.full(this, false);
            lin_title_bar.setPadding(0, statusBarsize, 0, 0);
            lin_title_bar.setVisibility(View.VISIBLE);
            cVideoView.getBottomFunctionView().setVisibility(View.VISIBLE);
        }
    }
}
