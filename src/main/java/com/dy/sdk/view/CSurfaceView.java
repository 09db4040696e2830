/*
 * Plays an mp4 or 3gp url on this view's surface with a MediaPlayer, tied to the surface
 * lifecycle. play checks the path, extension and network, then records the url and start position.
 * It calls play_video at once only after a surface exists; until then surfaceCreated starts
 * playback. surfaceDestroyed saves the position and releases the player, and the next
 * surfaceCreated prepares the same url again and seeks back there. The error listener also
 * releases the player, so pause and continuePlay throw until play builds a new one.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SurfaceView的视频播放
 *
 */
public class CSurfaceView extends SurfaceView {

    private static final Logger logger = LoggerFactory.getLogger(CSurfaceView.class);

    private Context context;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean isPlaying;				//是否在播放
    private String videoUrl;				//当前视频地址
    private boolean PauseFlag = false;
    private int currentPosition = 0;		//视频播放的当前进度
    private boolean isCompletion = false;
    /**
     * True until the first surfaceCreated. While it is true, play() only records the url and
     * surfaceCreated starts playback. surfaceDestroyed sets it back to true when it stops a
     * player, so the video resumes with its surface.
     */
    private boolean isFirstCreateSurface = true;
    private int durationCount;
    private boolean isShouldPause = false;

    public CSurfaceView(Context context) {
        super(context);
        this.context = context;
        initSurfaceHolder();
    }

    public CSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSurfaceHolder();
    }

    public CSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initSurfaceHolder();
    }

    /**
     * 获取MediaPlayer实例
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 当前播放的位置（time）
     * */
    public int getCurrentPosition(){
        // Unlike getTotalDuration, this calls the player with no null check, so it may be called
        // only while a player exists.
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * 获取播放总时长
     */
    public int getTotalDuration(){
        // Returns 0 while there is no player or no url.
        if(mediaPlayer != null && videoUrl != null && !("").equals(videoUrl)){
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * 播放完毕
     */
    public boolean isCompletion(){
        return isCompletion;
    }

    /**
     * 跳转到指定位置；播放器未初始化时开始播放
     */
    public void seekTo(int CurrentPositionTime) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(CurrentPositionTime);
            // The stored position is also the one continuePlay seeks back to.
            this.currentPosition = CurrentPositionTime;

        } else {
            // With no player this plays videoUrl from 0 instead, so the requested time is not
            // used; a null url only shows the not-found toast.
            play();
        }
    }

    /**
     * 开始播放当前视频地址
     */
    private void play() {
        play(videoUrl);
    }

    /**
     * 开始播放
     */
    public void play(String videoPath) {
        play(videoPath, 0);
    }

    /**
     * 开始播放
     * @param videoPath 播放视频地址
     * @param currentPos 开始播放的位置
     */
    public void play(String videoPath, int currentPos) {
        //判断视频地址是否为空
        if (videoPath == null || ("").equals(videoPath)) {
            CToastUtil.toastLong(context, "视频没有找到");
            return;
        }

        //判断视频格式
        if (!videoPath.endsWith("mp4") && !videoPath.endsWith("3gp")) {
            CToastUtil.toastLong(context, "您的手机不支持改视频格式");
            return;
        }

        if (!CTools.hasInternet(context)) {
            CToastUtil.toastLong(context, "请检查网络是否连接");
            return;
        }

        // Negative start positions are clamped to 0.
        if(currentPos < 0){
            currentPos = 0;
        }

        // Asking again for the url of a live player only shows a toast. Otherwise a player is made
        // if there is none (after stop or an error), and the url starts at once if a surface
        // already exists, or waits for surfaceCreated.
        // 同一视频已在播放时只提示，否则设置新的视频地址
        if (mediaPlayer != null && videoPath.equals(videoUrl)) {
            CToastUtil.toastShort(context, "视频正在播放");
        } else {
            initSurfaceView();
            isCompletion = false;
            videoUrl = videoPath;
            currentPosition = currentPos;
            if (!isFirstCreateSurface) {
                play_video();
            }
        }
    }

    private void play_video() {
        try {
            // A player released by surfaceDestroyed is made again; reset lets a player that
            // already holds a video take the new one.
            initMediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.setDisplay(surfaceHolder);
            // The prepared listener is attached after prepareAsync and seeks to currentPosition as
            // it stands when preparation finishes.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.seekTo(currentPosition);
                    mediaPlayer.start();
                    // 需要暂停时，开始后立即暂停
                    if(isShouldPause){mediaPlayer.pause();}
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSurfaceView() {
        if (mediaPlayer == null) {
            initMediaPlayer();
        }

        if (surfaceHolder == null) {
            initSurfaceHolder();
        }
    }

    /**
     * 初始MediaPlayer
     */
    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isCompletion = true;
                    PauseFlag = true;
                    // Resetting the saved position means continuePlay after the end starts again
                    // from the beginning.
                    currentPosition = 0;
                    logger.info("mediaPlayeron-Completion");
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mediaPlayer != null) {
                        // Releasing here leaves mediaPlayer null; returning false makes
                        // MediaPlayer call the completion listener too, so isCompletion becomes
                        // true.
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    isPlaying = false;
                    logger.info("mediaPlayeron-Error");
                    return false;
                }
            });

        }
    }

    /**
     * 初始SurfaceView
     */
    private void initSurfaceHolder() {
        if (surfaceHolder == null) {
            surfaceHolder = getHolder();

            // Push-buffer surfaces are set explicitly only up to API 14; later platforms choose
            // the surface type themselves.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (mediaPlayer != null) {
                        // The position is read before stop releases the player, because it cannot
                        // be read afterwards.
                        currentPosition = mediaPlayer.getCurrentPosition();
                        stop();
                        isFirstCreateSurface = true;
                    }
                    logger.info("surfaceHolder -destroy");
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Without network the url is kept but not started; the flag is still cleared
                    // below, so a later play call starts it directly.
                    if (CTools.hasInternet(CSurfaceView.this.context)) {
                        if(isFirstCreateSurface && videoUrl != null){
                            play_video();
                        }
                    } else if (videoUrl != null) {
                        CToastUtil.toastLong(CSurfaceView.this.context, "请检查网络是否连接");
                    }
                    isFirstCreateSurface = false;
                    logger.info("surfaceHolder -create");
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }
            });

        }
    }

    /**
     * 暂停当前播放
     */
    public void pause() {
        if (mediaPlayer == null) {
            throw new NullPointerException("please init surfaceview");
        }
        // Saved so that continuePlay resumes from here.
        this.currentPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
        PauseFlag = true;
    }

    /**
     * 继续播放
     */
    public void continuePlay(){
        if(mediaPlayer == null){
            throw new NullPointerException("please init surfaceview");
        }
        isCompletion = false;
        // Seeks to the saved position before starting; after completion that position is 0.
        mediaPlayer.seekTo(currentPosition);
        mediaPlayer.start();
        PauseFlag = false;
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mediaPlayer != null) {
            stop_video();
        }
    }

    /**
     * 停止正在播放的视频
     */
    private void stop_video() {
        // After this mediaPlayer is null; a later play makes a fresh player through
        // initSurfaceView.
        isPlaying = false;
        PauseFlag = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        System.gc();
    }
}
