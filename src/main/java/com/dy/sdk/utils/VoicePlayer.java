/*
 * Process-wide singleton around one MediaPlayer for voice playback, reused across plays and
 * recreated after release. play resets or creates the player, sets the source and prepares
 * asynchronously. Playback starts in the prepared callback, which applies any pending seek,
 * records the path and notifies the listener. The start, pause, stop, error and completion paths
 * request or abandon transient audio focus so other apps' music pauses while voice plays. Callers
 * follow state through OnPlayListener, and isPause decides whether rePlay may resume.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;

import org.cny.awf.net.http.H;

public class VoicePlayer {

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static VoicePlayer instance;
    private MediaPlayer mMediaPlayer;
    protected OnPlayListener mOnPlayListener;

    /**
     * Set only by pause when the player was actually playing; rePlay resumes only while it is
     * true.
     */
    private boolean isPause = false;

    private VoicePlayer() {
    }

    /**
     * Updated only when playback starts in onPrepared, so a failed play keeps the previous path.
     */
    private String lastPath;

    /**
     * Focus is requested and abandoned with this one listener, so abandoning releases the request.
     */
    private static final AudioManager.OnAudioFocusChangeListener FOCUS_LISTENER = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    public String getLastPath() {
        return lastPath;
    }

    public synchronized static VoicePlayer getInstance() {
        if (instance == null) instance = new VoicePlayer();
        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public OnPlayListener getOnPlayListener() {
        return mOnPlayListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.mOnPlayListener = onPlayListener;
    }

    /**
     * 获取当前播放进度，需要记录播放进度时调用
     */
    public int getCurrentPosition() {
        // Also caches the position in currentPosition; 0 when there is no player.
        if (mMediaPlayer != null) {
            currentPosition = mMediaPlayer.getCurrentPosition();
        } else {
            currentPosition = 0;
        }
        return currentPosition;
    }

    public void play(final Context mContext, final String path) {
        // Must run first: it creates the player or resets it to idle, the only state where
        // setDataSource is allowed.
        prepare(mContext);
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // path type 3: content uri
            if (CFileTool.getPathType(path) == 3) {
                mMediaPlayer.setDataSource(mContext.getApplicationContext(), Uri.parse(path));
            } else {
                mMediaPlayer.setDataSource(path);
            }
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A pending seek stored by seekTo(Context, String, int) is applied once and
                    // cleared before start.
                    if (mSeekWhenPrepared != 0) {
                        mMediaPlayer.seekTo(mSeekWhenPrepared);
                        mSeekWhenPrepared = 0;
                    }
                    mMediaPlayer.start();
                    lastPath = path;
                    onStartPlay();
                }
            });
        } catch (Exception e) {
            // Failures from setDataSource or prepareAsync abandon focus and report onPlayError.
            e.printStackTrace();
            onErrorPlay();
        }
    }

    protected int currentPosition;


    /**
     * 指定播放的位置
     */
    public void seekTo(int msec) {
        seekTo(msec, false);
    }

    /**
     * When isPause is true the player is started after seeking; when false it only seeks and keeps
     * its current play state.
     */
    public void seekTo(int msec, boolean isPause) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.seekTo(msec);
                if (isPause) {
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onErrorPlay();
            }
        }
    }


    private int mSeekWhenPrepared;

    /**
     * With a live player it seeks at once and ignores path. With none, for example msec 5000, it
     * stores 5000 and plays path. Since prepare only clears the pending seek when reusing an
     * existing player, the value survives into onPrepared.
     */
    public void seekTo(Context context, String path, int msec) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.seekTo(msec);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSeekWhenPrepared = 0;
        } else {
            // applied once the new player is prepared
            mSeekWhenPrepared = msec;
            play(context.getApplicationContext(), path);
        }
    }


    public int getDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    /**
     * A new player gets its error and completion listeners once; a reused player is stopped, reset
     * to idle and loses any pending seek.
     */
    private void prepare(Context context) {
        // set media
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mMediaPlayer.reset();
                    onErrorPlay();
                    // Returning false makes MediaPlayer also call the completion listener, so an
                    // error is followed by onCompletionPlayVoice.
                    return false;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onCompletionPlay();
                }
            });

        } else {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mSeekWhenPrepared = 0;
        }
    }

    /**
     * All focus changes from callbacks use H.CTX, not the context passed to play.
     */
    private void onCompletionPlay() {
        reStartOtherAppMusic(H.CTX);
        if (mOnPlayListener != null) {
            mOnPlayListener.onCompletionPlayVoice();
        }
    }

    private void onErrorPlay() {
        reStartOtherAppMusic(H.CTX);
        if (mOnPlayListener != null) {
            mOnPlayListener.onPlayError();
        }
    }

    private void onStartPlay() {
        pauseOtherAppMusic(H.CTX);
        if (mOnPlayListener != null) {
            mOnPlayListener.onStartPlayVoice();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void pause() {
        // Focus is abandoned even when nothing is playing.
        reStartOtherAppMusic(H.CTX);
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                isPause = true;
            }
        }
    }

    public void stop() {
        reStartOtherAppMusic(H.CTX);
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                isPause = false;
            }
        }
    }

    public void rePlay() {
        // Focus is requested before checking isPause, so it can be requested without resuming.
        pauseOtherAppMusic(H.CTX);
        if (mMediaPlayer != null) {
            if (isPause) {
                mMediaPlayer.start();
                isPause = false;
            }
        }
    }

    /**
     * 释放MediaPlayer
     */
    public void release() {
        if (mMediaPlayer != null) {
            // The listener and pending seek are dropped too; the next play creates a fresh player
            // through prepare.
            mMediaPlayer.release();
            mMediaPlayer = null;
            mOnPlayListener = null;
            mSeekWhenPrepared = 0;
        }
    }

    /**
     * 使得其他音乐停止播放
     */
    public static void pauseOtherAppMusic(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested only while some music is active; AUDIOFOCUS_GAIN_TRANSIENT asks other
        // players to pause temporarily.
        if (audioManager != null && audioManager.isMusicActive()) {
            try {
                audioManager.requestAudioFocus(FOCUS_LISTENER, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 恢复其他音乐播放
     */
    public static void reStartOtherAppMusic(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                // Runs on every pause, stop, error and completion, even when no focus was held.
                audioManager.abandonAudioFocus(FOCUS_LISTENER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 模拟媒体按键
     */
    public static void sendMediaButton(Context context, int keyCode) {
        // Only the down event is broadcast.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        Intent intentKeyDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intentKeyDown.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        context.sendBroadcast(intentKeyDown);
    }

    /**
     * 事件回调监听
     */
    public interface OnPlayListener {
        void onStartPlayVoice();

        /**
         * Reported from the setup catch, from seekTo failures and from the player's error
         * listener; in the last case a completion callback follows.
         */
        void onPlayError();

        void onCompletionPlayVoice();
    }
}
