/*
 * Runs one recording from a start button to a stop button and reports the outcome to an
 * OnInnerRecordListener. Start sets PREPARE and asks the AudioRecorder to prepare. Its onStart
 * callback checks that the output file already holds data, then switches to RECORDING. That state
 * starts a one-second Timer for the elapsed-time text and a 200 ms Handler loop that feeds the
 * amplitude to the two volume indicators. Stop and cancel both pass through resetRecord, which
 * returns the view to IDLE, halts the timer and recorder, and judges whether the take was long
 * enough. Timer work is posted to the UI thread before it touches views.
 */
package com.dy.sdk.view.record;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 负责录音
 */
public class RecorderView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "RecorderView";
    private Recorder mRecorder;

    private static final int UPDATE_VOLUME = 0x01;

    private static final long MIN_RECORD_TIME = 1000;
    /**
     * 360000 ms, six minutes; the timer stops the recording itself when mDuration reaches it.
     */
    private static final long MAX_RECORD_TIME = 60 * 6 * 1000;

    private RecordState mRecordState = RecordState.IDLE;
    /**
     * True while an UPDATE_VOLUME loop is running, so showing the indicators again does not start
     * a second loop.
     */
    private boolean mIsVoluming;

    private TextView mTip;
    private View mRecorderView;
    private View mStartBtn;
    private View mStopBtn;

    private VolumeIndicator mLeftVolumeIndicator;
    private VolumeIndicator mRightVolumeIndicator;

    private String mIdleString;
    private String mPrepareString;
    /**
     * Elapsed-time text; written on the Timer thread and shown by adjustTip on the UI thread.
     */
    private String mDurationFormat;

    private DateFormat mDateFormat;
    private Timer mTimer;
    /**
     * Counted in whole timer ticks of 1000 ms, not read from a clock.
     */
    private long mDuration;

    private OnInnerRecordListener mOnRecordListener;

    public RecorderView(Context context) {
        this(context, null);
    }

    public RecorderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reports a cancel to the listener on every detach, even when the view was already idle.
        stopInnerRecord();
        // Back to idle, which also ends the volume polling.
        adjustView();
        if (mOnRecordListener != null) {
            mOnRecordListener.onCancelRecord(getCurrentRecord());
        }
    }

    private void init() {
        inflate(getContext(), R.layout.view_recorder, this);

        mRecorderView = findViewById(R.id.view_recorder);
        mTip = (TextView) findViewById(R.id.tv_tip);
        mStartBtn = findViewById(R.id.btn_start);
        mStopBtn = findViewById(R.id.btn_stop);

        mStartBtn.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);

        mLeftVolumeIndicator = (VolumeIndicator) findViewById(R.id.volume_indicator_left);
        mRightVolumeIndicator = (VolumeIndicator) findViewById(R.id.volume_indicator_right);
        mLeftVolumeIndicator.setReverse(true);
        mRightVolumeIndicator.setReverse(false);

        mIdleString = "点击录音";
        mPrepareString = "准备中";

        mRecorder = new AudioRecorder();
        // Records go to a record folder under the external cache directory, or under the internal
        // cache when there is no external one.
        String cacheDir;
        if (getContext().getExternalCacheDir() == null) {
            cacheDir = getContext().getCacheDir().getAbsolutePath();
        } else {
            cacheDir = getContext().getExternalCacheDir().getAbsolutePath();
        }
        mRecorder.setDirectory(cacheDir + File.separator + "record");

        mRecorder.setOnRecordListener(new Recorder.OnInternalRecordListener() {
            @Override
            public void onStart() {
                boolean canRecord;
                // An output file that is missing or empty after start is read as a blocked
                // microphone, so the take is cancelled with a toast instead of timed.
                File file = new File(mRecorder.getFilePath());
                canRecord = file.exists() && file.length() > 0;
                if (canRecord) {
                    startRecord();
                } else {
                    cancelRecord();
                    Toast.makeText(getContext(), "应用的录音权限已被禁用", Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onError(Throwable throwable) {
                cancelRecord();
                Toast.makeText(getContext(), "请检查应用的录音权限是否已经打开", Toast.LENGTH_SHORT).show();
            }
        });
        mDateFormat = new SimpleDateFormat("m:ss", Locale.ENGLISH);

        adjustView();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start) {
            prepareRecord();
        } else if (id == R.id.btn_stop) {
            stopRecord();
        }
    }

    /**
     * Shows the stop button and the preparing text first; timing begins only when the recorder
     * calls onStart.
     */
    private void prepareRecord() {
        mRecordState = RecordState.PREPARE;
        adjustView();
        mRecorder.prepare();
    }

    /**
     * Resets the counter so each take starts from zero; the timer fires first after one second,
     * then every second.
     */
    private void startRecord() {
        mRecordState = RecordState.RECORDING;
        mDuration = 0;
        mDurationFormat = "0:00";

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mDuration += 1000;
                mDurationFormat = mDateFormat.format(new Date(mDuration));
                mTip.post(new Runnable() {
                    @Override public void run() {
                        adjustTip();
                    }
                });

                // At 360 ticks the task cancels itself and posts stopRecord to the UI thread,
                // which then handles the take like a normal stop.
                if (mDuration >= MAX_RECORD_TIME) {
                    cancel();
                    RecorderView.this.post(new Runnable() {
                        @Override public void run() {
                            stopRecord();
                        }
                    });
                }

            }
        }, 1000, 1000);

        if (mOnRecordListener != null) {
            mOnRecordListener.onStartRecord();
        }
    }

    /**
     * Returns true and calls onPlayRecord only for a take of at least one second; returns false
     * when idle or too short.
     */
    public boolean stopRecord() {
        boolean isEnough = resetRecord(false);
        if (isEnough) {
            if (mOnRecordListener != null) {
                mOnRecordListener.onPlayRecord(getCurrentRecord());
            }
        }
        return isEnough;
    }

    private void cancelRecord() {
        boolean isCancel = resetRecord(true);
        if (isCancel) {
            if (mOnRecordListener != null) {
                mOnRecordListener.onCancelRecord(getCurrentRecord());
            }
        }
    }

    private void stopInnerRecord() {
        mRecordState = RecordState.IDLE;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mRecorder != null) {
            mRecorder.stop();
        }
    }

    /**
     * Returns false when already IDLE, so repeated stop or cancel calls fire no callbacks.
     * Otherwise it halts everything and, for a stop, checks the length: stopping at 1.9 s leaves
     * mDuration at 1000 and passes, while stopping before the first tick leaves 0 and calls
     * onTooShortRecord. onResetRecord follows in both cases, and a cancel always returns true.
     */
    private boolean resetRecord(boolean cancel) {
        boolean success = true;
        if (mRecordState == RecordState.IDLE) {
            success = false;
        } else {
            stopInnerRecord();
            adjustView();
            if (!cancel) {
                success = mDuration >= MIN_RECORD_TIME;
                if (!success && mOnRecordListener != null) {
                    mOnRecordListener.onTooShortRecord(getCurrentRecord());
                }
            }
            if (mOnRecordListener != null) {
                mOnRecordListener.onResetRecord();
            }
        }

        return success;
    }

    /**
     * Builds a new Record from the recorder's current file path and the counted duration on every
     * call.
     */
    private Record getCurrentRecord() {
        return new Record(mRecorder.getFilePath(), mDuration);
    }

    private void adjustView() {
        adjustTip();
        if (mRecordState == RecordState.IDLE) {
            mStartBtn.setVisibility(VISIBLE);
            mStopBtn.setVisibility(GONE);
        } else {
            mStartBtn.setVisibility(GONE);
            mStopBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Any state but RECORDING hides the indicators and ends the volume loop; RECORDING shows them
     * and starts the loop if it is not already running.
     */
    private void adjustTip() {
        if (mRecordState == RecordState.IDLE) {
            mTip.setText(mIdleString);
        } else if (mRecordState == RecordState.PREPARE) {
            mTip.setText(mPrepareString);
        } else if (mRecordState == RecordState.RECORDING) {
            mTip.setText(mDurationFormat);
        }
        controlVolumeIndicator(mRecordState != RecordState.RECORDING);
    }

    private void controlVolumeIndicator(boolean hide) {
        if (hide) {
            mLeftVolumeIndicator.setVisibility(GONE);
            mRightVolumeIndicator.setVisibility(GONE);
            mIsVoluming = false;
            mHandler.removeMessages(UPDATE_VOLUME);
        } else {
            mLeftVolumeIndicator.setVisibility(VISIBLE);
            mRightVolumeIndicator.setVisibility(VISIBLE);
            if (!mIsVoluming) {
                mIsVoluming = true;
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_VOLUME));
            }
        }
    }

    private void takeIndicatorLevel() {
        int amplitude = mRecorder.getAmplitude();
        mLeftVolumeIndicator.takeIndicatorLevel(amplitude);
        mRightVolumeIndicator.takeIndicatorLevel(amplitude);
    }

    /**
     * Each UPDATE_VOLUME reads the amplitude once and queues the next read 200 ms later while this
     * view is visible; controlVolumeIndicator(true) removes the pending one.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VOLUME:
                    takeIndicatorLevel();
                    if (getVisibility() == VISIBLE) {
                        sendMessageDelayed(obtainMessage(UPDATE_VOLUME), 200);
                    }
                    break;
            }
        }
    };

    protected void setOnRecordListener(OnInnerRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }
}
