/*
 * Plays back one finished Record and hands its send and cancel buttons to the host. setRecord must
 * come first: it shows the record's length and rebuilds the MediaPlayer on the record's file. The
 * play button toggles between play and stop. Play prepares and starts the player, then starts a
 * Handler loop that moves a 0–1000 progress bar and the elapsed time every 300 ms. Stop, or the
 * player's completion, restores the icon, clears the bar and shows the full length again, and
 * detaching the view releases the player.
 */
package com.dy.sdk.view.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.utils.VoicePlayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.Locale;

/**
 * 负责录音的播放和发送
 */
public class RecordPlayView extends FrameLayout {

    TextView mDuration;
    ImageView mPlay;
    RecordPlayProgressBar mProgressBar;
    View mSend;
    View mCancel;

    Record mRecord;
    DateFormat mDateFormat;
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    /**
     * Tracks whether play() has run without a later stop(); togglePlay decides by this flag, not
     * by the MediaPlayer's own state.
     */
    boolean mIsPlaying;

    MediaPlayer mPlayer;

    public RecordPlayView(Context context) {
        this(context, null);
    }

    public RecordPlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_record_play, this);
        mDuration = (TextView) findViewById(R.id.tv_tip);
        mPlay = (ImageView) findViewById(R.id.btn_play);
        mCancel = findViewById(R.id.tv_cancel);
        mSend = findViewById(R.id.tv_send);

        mPlay.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                togglePlay();
            }
        });
        mProgressBar = (RecordPlayProgressBar) findViewById(R.id.record_play_progressbar);
        // setProgress scales the playback position onto this range of 1000 steps.
        mProgressBar.setMaxProgress(1000);
        mDateFormat = new SimpleDateFormat("m:ss", Locale.ENGLISH);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**
     * record must not be null, since its duration is read at once; every call also discards the
     * previous player.
     */
    public void setRecord(Record record) {
        this.mRecord = record;
        showDuration(mRecord.getDuration());
        resetPlayer();
    }

    public void deleteRecord() {
        if (mRecord != null) {
            mRecord.delete();
        }
    }

    private void showDuration(long duration){
        mDuration.setText(stringForTime(duration));
    }

    private void togglePlay() {
        if (mIsPlaying) {
            stop();
        } else {
            play();
        }
    }

    /**
     * Replaces the player so it reads the current record's file, and puts the controls back to the
     * not-playing look.
     */
    private void resetPlayer() {
        prepare();
        mIsPlaying = false;
        mPlay.setImageResource(R.drawable.ic_record_control_play);
        mHandler.removeMessages(SHOW_PROGRESS);
        mProgressBar.setProgress(0);
        showDuration(mRecord.getDuration());
    }

    /**
     * Releases any old player before binding a new one to the record path; a failure to set the
     * source is only printed here and shows up when play() calls prepare().
     */
    private void prepare() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mRecord.getRecordPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless playing, so the completion callback and a button click can both call it
     * without repeating the reset.
     */
    public void stop() {
        if (mIsPlaying) {
            mIsPlaying = false;
            mPlay.setImageResource(R.drawable.ic_record_control_play);
            try {
                VoicePlayer.reStartOtherAppMusic(getContext());
                if (mPlayer != null)
                    mPlayer.stop();
                mHandler.removeMessages(SHOW_PROGRESS);
                mProgressBar.setProgress(0);
                showDuration(mRecord.getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The player is prepared on every play because a stopped MediaPlayer must be prepared again
     * before it can start, and seekTo(0) replays from the beginning. Any failure shows a toast and
     * calls reStartOtherAppMusic to pair the earlier pauseOtherAppMusic.
     */
    private void play() {
        mIsPlaying = true;
        mPlay.setImageResource(R.drawable.ic_record_control_stop);
        try {
            // release() clears the player on detach, so a fresh one is built here.
            if (mPlayer == null)
                prepare();
            VoicePlayer.pauseOtherAppMusic(getContext());
            mProgressBar.setProgress(0);
            mPlayer.prepare();
            mPlayer.seekTo(0);
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            // Starts the progress loop; the handler reschedules itself only while the player
            // reports it is playing.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        } catch (Exception e) {
            Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
            VoicePlayer.reStartOtherAppMusic(getContext());
        }
    }

    public View getCancelBtn() {
        return mCancel;
    }

    public View getSendBtn() {
        return mSend;
    }

    public Record getRecord() {
        return mRecord;
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Maps the position onto 0–1000: at 1500 ms of a 6000 ms file, 1500*1000/6000 gives 250. A
     * non-positive duration skips the bar but still updates the time text.
     */
    private void setProgress() {
        if (mPlayer != null) {
            int position = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            if (duration > 0) {
                long pos = position * 1000 / duration;
                mProgressBar.setProgress((int) pos);
            }
            showDuration(position);
        }
    }

    private static final int SHOW_PROGRESS = 2;
    /**
     * Each SHOW_PROGRESS refresh queues the next one 300 ms later; stop() and resetPlayer() remove
     * any pending one.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    setProgress();
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        Message message = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(message, 300);
                    }
                    break;
            }
        }
    };

    /**
     * Reuses one Formatter after clearing its buffer. For 75000 ms there are 75 seconds, so 15
     * seconds and 1 minute, giving " 1:15" because %2d pads minutes with a space; minutes wrap
     * after 59.
     */
    private String stringForTime(long timeMs) {
        int totalSeconds = (int) timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        mFormatBuilder.setLength(0);
        return mFormatter.format("%2d:%02d", minutes, seconds).toString();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Frees the MediaPlayer when the view leaves the window; a later play() builds a new one.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
