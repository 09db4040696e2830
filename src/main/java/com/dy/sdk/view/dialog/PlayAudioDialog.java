/*
 * Plays one audio file through the shared VoicePlayer singleton and shows elapsed time, total time
 * and a seek bar. show either starts new playback or reattaches to the current one, depending on
 * whether soundPath matches lastPath. The VoicePlayer callbacks then drive the state: start
 * enables the controls and begins polling, completion marks the end, and an error stops polling.
 * While isPlaying is true, a background thread posts message 0 every 500 ms to the handler, which
 * copies the player position into the UI. Exam mode disables seeking, pausing and cancelling, and
 * blocks the close button until playback completes. setTitle, setPath and setExam must be called
 * before show, because show reads them.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.VoicePlayer;

import org.cny.awf.net.http.H;

public class PlayAudioDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        VoicePlayer.OnPlayListener {
    private TextView tv_real_time;        //实时播放时间
    private TextView tv_all_time;        //总时长
    private ImageView iv_play_pause;        //播放、暂停
    private TextView tv_close;            //关闭
    protected TextView tv_title;        //标题
    private SeekBar sb_video;            //总进度条

    /**
     * These two flags are kept so that initShowDataView can combine them with exam mode each time
     * show runs.
     */
    private boolean isCancelable = true;
    private boolean isCancelOnTouch = true;

    /**
     * This is the loop condition of the polling thread, not the player's own state; setting it to
     * false ends the loop at its next check.
     */
    protected boolean isPlaying;
    protected Thread thread;
    protected boolean isExam;
    protected String soundPath;            //媒体文件路径
    /**
     * Holds the path whose playback last reached onStartPlayVoice. It starts empty, so the first
     * show always takes the new-playback branch.
     */
    private String lastPath = "";
    protected String title;

    /**
     * Holds the resume position in milliseconds used by playOrPause. It is set on pause and after
     * a user seek.
     */
    protected int currentPosition = 0;        //最新播放的进度
    protected boolean PauseFlag = false;    //点击播放或暂停的标志
    protected boolean isCompletion = false;    //是否播放完毕

    protected Context context;

    /**
     * 更新进度条
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only message the polling thread sends. Once isCompletion is set,
            // both the label and the bar are forced to the full duration, so the display ends on
            // the total length rather than on whatever position the player reports.
            if (msg.what == 0) {
                int currentPos = VoicePlayer.getInstance().getCurrentPosition();
                sb_video.setProgress(currentPos);
                String realTime = CTools.milliseconds2Time(currentPos);
                tv_real_time.setText(realTime);
                if (isCompletion) {
                    tv_real_time.setText(CTools.milliseconds2Time(VoicePlayer.getInstance().getDuration()));
                    sb_video.setProgress(VoicePlayer.getInstance().getDuration());
                }
            }
        }
    };

    public PlayAudioDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public PlayAudioDialog(Context context) {
        this(context, R.style.BottomDialog);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public void setExam(boolean isExam) {
        this.isExam = isExam;
    }

    /**
     * Returns true only in exam mode before playback has completed or failed; it is the same
     * condition that blocks the close button.
     */
    public boolean isExamPlaying() {
        boolean isPlaying = false;
        if (isExam && (!isCompletion)) {
            isPlaying = true;
        }
        return isPlaying;
    }

    /**
     * The flags are applied at once and also stored, because initShowDataView reapplies them,
     * masked by exam mode, on every show.
     */
    public void setCancelable(boolean isCancelable, boolean isCancelOnTouch) {
        this.isCancelable = isCancelable;
        this.isCancelOnTouch = isCancelOnTouch;
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isCancelOnTouch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate during the first show, so the views exist by the time show's later
        // steps use them.
        setContentView(R.layout.dialog_play_audio);
        initViews();
        bindEvent();
        initMediaListener();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        tv_title = findViewById(R.id.tv_sound_title);
        iv_play_pause = findViewById(R.id.img_play_pause_sound);
        sb_video = findViewById(R.id.sb_progress_sound);
        tv_real_time = findViewById(R.id.tv_real_time_sound);
        tv_all_time = findViewById(R.id.tv_all_time_sound);
        tv_close = findViewById(R.id.tv_close_sound);
    }

    /**
     * 绑定事件
     */
    protected void bindEvent() {
        iv_play_pause.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        sb_video.setOnSeekBarChangeListener(this);
    }

    /**
     * Registers this dialog as the player's listener and clears completion, so the start,
     * completion and error callbacks come back here.
     */
    protected void initMediaListener() {
        isCompletion = false;
        VoicePlayer.getInstance().setOnPlayListener(this);
    }

    /**
     * 初始化显示在view上的一些数据
     */
    private void initShowDataView() {
        tv_title.setText(title);
        sb_video.setEnabled(!isExam);
        iv_play_pause.setEnabled(!isExam);
        // Exam mode overrides the stored flags: for example, isCancelable true with isExam true
        // leaves the dialog not cancelable.
        setCancelable(isCancelable && !isExam);
        setCanceledOnTouchOutside(isCancelOnTouch && !isExam);
    }

    /**
     * 复原dialog
     */
    private void recoverInit() {
        tv_real_time.setText("00:00");
        tv_all_time.setText("/00:00");
        sb_video.setProgress(0);
        // Both controls stay disabled until onStartPlayVoice enables them again.
        sb_video.setEnabled(false);
        iv_play_pause.setEnabled(false);
    }

    private void updateEnable(boolean enable) {
        sb_video.setEnabled(enable);
        iv_play_pause.setEnabled(enable);
    }

    @Override
    public void show() {
        // The base show must run first; on the first call it triggers onCreate, which finds the
        // views that the following steps use.
        super.show();
        setDialogFillWindow();
        initShowDataView();
        // For the same path, a null media player means playback was released, so it is restarted
        // from scratch; otherwise only the time display and polling are resumed. A different path
        // always resets the UI and starts new playback.
        if (lastPath.equals(soundPath)) {
            if (VoicePlayer.getInstance().getMediaPlayer() == null) {
                recoverInit();
                initMediaListener();
                VoicePlayer.getInstance().play(context, soundPath);
            } else {
                updateSeekBar();
            }
        } else {
            if (VoicePlayer.getInstance().getMediaPlayer() == null) {
                initMediaListener();
            }
            recoverInit();
            isCompletion = false;
            VoicePlayer.getInstance().play(context, soundPath);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Only the polling thread is stopped here; the shared player is not stopped or released.
        stopUpdateThread();
    }

    private void setDialogFillWindow() {
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.CENTER);
            // Spans the full screen width, with the height wrapping the content.
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            w.setWindowAnimations(R.style.AnimBottom);
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        VoicePlayer instance = VoicePlayer.getInstance();
        // Does nothing unless the player is playing. Otherwise it swaps the button image and
        // records the position for the next resume.
        if (instance.isPlaying()) {
            instance.pause();
            controlPlayButton(R.drawable.img_pause_video_green);
            currentPosition = instance.getCurrentPosition();
            PauseFlag = true;
        }
    }

    /**
     * 播放或暂停
     */
    public void playOrPause() {
        VoicePlayer instance = VoicePlayer.getInstance();
        if (instance.isPlaying()) {
            instance.pause();
            controlPlayButton(R.drawable.img_pause_video_green);
            currentPosition = instance.getCurrentPosition();
            PauseFlag = true;
        } else {
            // After completion, playing again restarts from 0; otherwise the player is sought back
            // to the saved position.
            if (isCompletion) {
                currentPosition = 0;
            }
            instance.seekTo(currentPosition, true);
            controlPlayButton(R.drawable.img_play_video_greeen);
            PauseFlag = false;
            isCompletion = false;
        }
    }

    /**
     * 控制播放按钮样式
     *
     * @param resId 图标
     */
    private void controlPlayButton(int resId) {
        iv_play_pause.setImageResource(resId);
    }

    /**
     * 停止媒体
     */
    protected void stop() {
        VoicePlayer.getInstance().stop();
    }

    /**
     * 停止播放
     */
    public void release() {
        // Stops and then releases the shared player, clears completion and ends polling; the close
        // button calls this before dismissing.
        stop();
        VoicePlayer.getInstance().release();
        isCompletion = false;
        stopUpdateThread();
    }

    protected void stopUpdateThread() {
        isPlaying = false;
        if (thread != null) {
            try {
                // Interrupting wakes the thread from sleep with an exception that run catches,
                // which ends the loop; setting isPlaying to false above also ends it at the next
                // check.
                thread.interrupt();
                thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新进度条
     */
    protected void updateSeekBar() {
        // 获取总时间
        String duration = CTools.milliseconds2Time(VoicePlayer.getInstance().getDuration());
        // seekBar设置最大值
        sb_video.setMax(VoicePlayer.getInstance().getDuration());
        // 设置总时间到界面上
        tv_all_time.setText("/" + duration);
        // Each call starts a new thread and stores it in the field, replacing any earlier
        // reference.
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    isPlaying = true;
                    while (isPlaying) {
                        handler.sendEmptyMessage(0);
                        sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_close_sound) {
            // In exam mode, the dialog can be closed only after playback has completed or failed.
            if (isExam && (!isCompletion)) {        //播放完后才可以点击关闭
                CToastUtil.toastShort(H.CTX, "考试模式不能主动关闭");
                return;
            } else {
                // Resets the display, releases the player and then dismisses the dialog.
                recoverInit();
                release();
                dismiss();
            }
        } else if (id == R.id.img_play_pause_sound) {        //播放按钮点击事件
            playOrPause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking happens only when the finger lifts, not during the drag; the progress value is
        // in milliseconds because the bar's maximum is the duration.
        int progress = seekBar.getProgress();
        isCompletion = false;
        currentPosition = progress;
        VoicePlayer.getInstance().seekTo(context, soundPath, progress);
    }

    @Override
    public void onCompletionPlayVoice() {
        // Marking completion makes the next play start from 0 and lifts the exam-mode block on
        // closing.
        this.controlPlayButton(R.drawable.img_pause_video_green);
        sb_video.setProgress(VoicePlayer.getInstance().getDuration());
        isCompletion = true;
        PauseFlag = true;
    }

    @Override
    public void onPlayError() {
        // An error stops polling and counts as completion, so even in exam mode the user can then
        // close the dialog.
        isPlaying = false;
        isCompletion = true;
        CToastUtil.toastShort(H.CTX, "播放失败了");
    }

    @Override
    public void onStartPlayVoice() {
        // Controls are enabled only outside exam mode. Recording lastPath here lets a later show
        // with the same path reattach instead of restarting.
        updateEnable(!isExam);
        lastPath = soundPath;
        controlPlayButton(R.drawable.img_play_video_greeen);
        updateSeekBar();
    }
}
