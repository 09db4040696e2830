/*
 * A RelativeLayout that inflates its own controls and plays a video URL through MediaPlayer onto a
 * SurfaceView, with a seek bar, time labels and play/pause, full-screen, back and close buttons.
 * The play overloads check the path and connectivity, then either reuse, replay or release the
 * current player, and start playback directly or leave it to surfaceCreated. play_video prepares
 * asynchronously; onPrepared seeks to currentPosition, starts, and calls updateSeekBar, whose
 * thread posts message 0 to the handler every 500 ms. Shared flags such as PauseFlag,
 * isCompletion, isActivityPause, isPlayResume and isFirstCreateSurface coordinate the surface
 * callbacks, activity pause/resume and taps. The position is saved per URL to a file when the
 * surface is destroyed, and play(String) reads it back.
 */
package com.dy.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.listener.ObserverTree;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.CVideoRecordUtil;
import com.dy.sdk.utils.VideoUrlHelper;
import com.dy.sdk.utils.VideoUrlHelper.OnCallUrl;

import java.io.File;

/**
 * Covers deprecated calls used below, such as the no-argument Handler constructor,
 * getDrawable(int) and SurfaceHolder.setType.
 */
@SuppressWarnings("deprecation")
public class CVideoView extends RelativeLayout implements OnClickListener, OnSeekBarChangeListener {
	private static final String TAG = CVideoView.class.getSimpleName();
	private Context context;
	private RelativeLayout frameVideo;
	private LinearLayout lin_function_menu;
	private ProgressBar pb_video_loading;
	private SurfaceView surfaceView;
	private ImageView iv_video_back, iv_video_close, iv_play_pause_video, iv_full_screen;
	private SeekBar sb_video;
	private TextView tv_real_time, tv_all_time;
	protected MediaPlayer mediaPlayer;
	protected String videoUrl;
	/**
	 * True while the player is paused, completed or stopped; playOrPause reads it to choose
	 * between pausing and resuming.
	 */
	protected boolean PauseFlag = false; // pause flag
	/**
	 * Milliseconds to seek to in onPrepared and on resume; set on pause, seek and surface destroy,
	 * and reset to 0 on completion so a replay starts from the beginning.
	 */
	protected int currentPosition = 0; // current position of video
	protected SurfaceHolder surfaceHolder;
	protected Thread thread;
	/**
	 * isFirstCreateSurface tells the first surfaceCreated, which starts playback, apart from later
	 * ones; isActivityPause and isPlayResume are one-shot values consumed in onPrepared.
	 */
	protected boolean isCanPlay,isVideoShowing, isPlaying, isFirstCreateSurface = true, isShowFunction = true, isLocaleVideo = false, isCompletion = false, isHasShowNoNet = false, isActivityPause = false,isPlayResume = false, isSetPortrait = true;
	protected final String videoRecord = "video_record.txt";
	/**
	 * Time of the last tap on the video frame, compared against 300 ms to tell single taps from
	 * double taps.
	 */
	protected long clickTime;
	/**
	 * Runs 300 ms after a first tap; if a second tap moved clickTime within that window it toggles
	 * play/pause, otherwise it is a single tap. Example: tap at t=0 posts this for t=300, a tap at
	 * t=200 gives 300-200=100<300, so double tap; with no second tap, 300-0=300 is not below 300,
	 * so single tap.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (System.currentTimeMillis() - clickTime < 300) {
				if (mediaPlayer != null && isCanPlay) {
					playOrPause();
				}
			} else {
				// A registered listener replaces the built-in menu toggle for single taps.
				if (screenClickListener != null) {
					screenClickListener.onClickVideo();
				} else {
					clickVideoScreenOneTime();
				}
			}
		}
	};
	private ScreenClickListener screenClickListener;
	private int screenWidth, screenHeight;
	private int lastX, lastY, newX, newY;	
	
	/**
	 * Bound to the looper of the thread that builds the view, so the progress thread's messages
	 * update widgets on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 && mediaPlayer != null) {
				// isHasShowNoNet limits the no-network toast to once per updateSeekBar call, which
				// resets it.
				if (!CTools.hasInternet(context) && !isHasShowNoNet) {
					CToastUtil.toastLong(context, "请检查网络是否连接");
					isHasShowNoNet = true;
				}
				sb_video.setProgress(mediaPlayer.getCurrentPosition());
				String realTime = CTools.milliseconds2Time(mediaPlayer.getCurrentPosition());
				tv_real_time.setText(realTime);
				// After completion the current position may read short of the end, so both the
				// label and the bar are pinned to the full duration.
				if(isCompletion){
					tv_real_time.setText(CTools.milliseconds2Time(mediaPlayer.getDuration()));
					sb_video.setProgress(mediaPlayer.getDuration());
				}
			}
		}
	};
	/**
	 * Created once on the first playFid call and reused for later lookups.
	 */
	private OnCallUrl urlCall;

	public CVideoView(Context context) {
		this(context, null);
	}

	public CVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/* 初始化控件 */
	private void initViews() {
		// Passing this as root attaches the layout to this view, so rootView is this view and
		// every child lookup succeeds before any public setter runs.
		View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_video, this);
		frameVideo = (RelativeLayout) rootView.findViewById(R.id.rel_frame_dialog_video);
		lin_function_menu = (LinearLayout) rootView.findViewById(R.id.lin_bottom_function_menu);
		pb_video_loading = (ProgressBar) rootView.findViewById(R.id.pb_video_loading);
		surfaceView = (SurfaceView) rootView.findViewById(R.id.sv_detail);
		surfaceView.setVisibility(View.VISIBLE);
		iv_video_back = (ImageView) rootView.findViewById(R.id.img_video_back);
		iv_video_close = (ImageView) rootView.findViewById(R.id.img_video_close);
		sb_video = (SeekBar) rootView.findViewById(R.id.sb_progress_video);
		iv_play_pause_video = (ImageView) rootView.findViewById(R.id.img_play_pause_video);
		iv_full_screen = (ImageView) rootView.findViewById(R.id.img_full_screen);
		tv_real_time = (TextView) rootView.findViewById(R.id.tv_real_time_video);
		tv_all_time = (TextView) rootView.findViewById(R.id.tv_all_time_video);
		frameVideo.setOnClickListener(this);
		iv_video_back.setOnClickListener(this);
		iv_video_close.setOnClickListener(this);
		iv_play_pause_video.setOnClickListener(this);
		iv_full_screen.setOnClickListener(this);
		sb_video.setOnSeekBarChangeListener(this);

		// The play/pause button stays inert until onPrepared enables it, so it cannot act on a
		// player that is not ready.
		iv_play_pause_video.setEnabled(false);
		iv_play_pause_video.setClickable(false);

	}

	/**
	 * Puts the surface above or below the window, keeps it in the media overlay layer, and makes
	 * it translucent.
	 */
	public void setSurfaceTop(boolean istop) {
		surfaceView.setZOrderOnTop(istop);
		surfaceView.setZOrderMediaOverlay(true);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	/* 播放视频时是否显示返回前一页，关闭视频功能 */
	private void setFunctionIsShow(boolean isShow) {
		// Takes effect immediately because showOrHideFunction reapplies all control visibilities.
		this.isShowFunction = isShow;
		showOrHideFunction();
	}

	/* 显示或者隐藏播放功能键 */
	private void showOrHideFunction() {
		// The loading spinner is shown each time; onPrepared hides it. Close and full-screen also
		// require isSetPortrait.
		pb_video_loading.setVisibility(View.VISIBLE);
		lin_function_menu.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
		sb_video.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
		iv_play_pause_video.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
		tv_real_time.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
		tv_all_time.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
		iv_video_close.setVisibility((isShowFunction && isSetPortrait) ? View.VISIBLE : View.GONE);
		iv_full_screen.setVisibility((isShowFunction && isSetPortrait) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Changes only the back, close and full-screen buttons, not the bottom menu.
	 */
	public void showOrHidFunction(int visibility) {
		iv_video_back.setVisibility(visibility);
		iv_video_close.setVisibility(visibility);
		iv_full_screen.setVisibility(visibility);
	}

	/**
	 * Read only in showOrHideFunction, so a change applies from the next play call.
	 */
	public void setSetPortrait(boolean setPortrait) {
		isSetPortrait = setPortrait;
	}

	public View getBottomFunctionView() {
		return lin_function_menu;
	}

	/* 设置播放屏幕的点击事件 */
	public void setScreenClickListener(ScreenClickListener screenClickListener) {
		this.screenClickListener = screenClickListener;
	}

	/* 加载播放地址 */
	public void play(String videoPath) {
		// Resumes from the position saved for this URL in the record file.
		int playPos = getLocalPlayRecord(videoPath);
		play(videoPath, playPos);
	}

	
	/**
	 * While the URL is fetched, the surface is hidden behind a black background; both callbacks
	 * restore them, and success plays the URL with its saved position.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void playFid(String fid, String token) {
		setFunctionIsShow(true);
		frameVideo.setBackground(getResources().getDrawable(R.color.color_black));
		surfaceView.setVisibility(View.GONE);
		if (urlCall == null) {
			urlCall = new OnCallUrl() {
				
				@Override
				public void onError() {
					frameVideo.setBackground(null);
					surfaceView.setVisibility(View.VISIBLE);
					CToastUtil.toastShort(context.getApplicationContext(), "视频地址获取失败");
				}

				@Override
				public void onSuccess(String url) {
					frameVideo.setBackground(null);
					surfaceView.setVisibility(View.VISIBLE);
					play(url);
				}
			};
		}
		VideoUrlHelper.getVideoUrl(token, fid, urlCall);
	}

	/* 加载播放地址，默认不是本地视频 */
	public void play(String videoPath, int currentPos) {
		// Treated as a remote video, so connectivity is checked.
		play(videoPath, currentPos, false);
	}

	/* 加载播放地址，默认显示播放功能键 */
	public void play(String videoPath, int currentPos, boolean isLocaleVideo) {
		play(videoPath, currentPos, isLocaleVideo, true);
	}
	
	/* 加载播放地址 */
	public void play(String videoPath, int currentPos, boolean isLocaleVideo, boolean isShowFunction) {
		// isVideoShowing is set before validation, so it is already true if the path is empty or
		// there is no network.
		this.isLocaleVideo = isLocaleVideo;
		this.isVideoShowing = true;
		if (videoPath == null || "".equals(videoPath)) {
			CToastUtil.toastLong(context, "视频没有找到");
			return;
		}
		// Only remote videos need a connection; local files skip this check.
		if (!isLocaleVideo && !CTools.hasInternet(context)) {
			CToastUtil.toastLong(context, "请检查网络是否连接");
			return;
		}
		if (currentPos < 0) {
			currentPos = 0;
		}
		// Same URL: after completion replay from currentPosition, which is 0 then; otherwise only
		// a toast. Different URL: release the old player first.
		if (mediaPlayer != null) {
			if (videoUrl.equals(videoPath)) {
				if (isCompletion) {
					mediaPlayer.seekTo(currentPosition);
					mediaPlayer.start();
					isCompletion = false;
					PauseFlag = false;
					iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
				} else {
					CToastUtil.toastShort(context, "视频正在播放");
				}
				return;
			} else if (!videoUrl.equals(videoPath)) {
				stop_MediaPlayer();
			}
		}
		showOrHideView(this, View.VISIBLE);
		if (surfaceView.getVisibility() == View.GONE) {
			surfaceView.setVisibility(View.VISIBLE);
		}
		setFunctionIsShow(isShowFunction);
		this.videoUrl = videoPath;
		this.currentPosition = currentPos;
		this.isCompletion = false;
		initSurfaceView();
		// After the first surfaceCreated, no new callback will start playback, so it starts here
		// unless the activity is paused, in which case surfaceCreated starts it on return.
		if (!isFirstCreateSurface) {
			if (!isActivityPause) {
				play_video();
			}
		}
	}

	/* 暂停播放 */
	public void pause() {
		// The position is stored before pausing so a later resume seeks back to it.
		if (mediaPlayer != null) {
			currentPosition = mediaPlayer.getCurrentPosition();
			iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
			mediaPlayer.pause();
			PauseFlag = true;
		}
	}
	
	/**
	 * The flags are recorded only while a video is showing; onPrepared pauses right after starting
	 * when isActivityPause is true and isPlayResume is false.
	 */
	public void pause(boolean isActivityPause, boolean isPlayResume) {
		pause();
		if(isVideoShowing){
			this.isPlayResume = isPlayResume;
			this.isActivityPause = isActivityPause;
		}
	}
	
	/* 停止退出播放 */
	public void stop() {
		// Does nothing unless a video is showing, so repeated calls are harmless.
		if(isVideoShowing){
			stop_video();
		}
	}

	/* 初始化播放视图 */
	private void initSurfaceView() {
		if (surfaceHolder == null) {
			initSurfaceHolder();
		}
	}
	
	/* 初始化MediaPlayer */
	private void initMediaPlayer() {
		// Returns early if a player already exists, so listeners are registered once per player.
		if (mediaPlayer != null) {
			Log.e(TAG, "mediaPlayer not null");
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			// Marks completion so the handler pins progress to the end and play() on the same URL
			// replays from 0.
			@Override
			public void onCompletion(MediaPlayer mp) {
				isCompletion = true;
				PauseFlag = true;
				iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
				currentPosition = 0;
				System.out.println("CVideoViewmediaPlayeron-Completion");
				if(completeListener != null){
					completeListener.videoComplete();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			// Releases and nulls the player and ends the progress loop through isPlaying, so the
			// next play_video or seek builds a fresh player.
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				isPlaying = false;
				System.out.println("CVideoViewmediaPlayeron-Error");
				if(completeListener != null){
					completeListener.videoError();
				}
				return false;
			}
		});
	}
	protected ObserverTree.VideoCompleteListener completeListener;
	
	public void setCompleteListener(ObserverTree.VideoCompleteListener listener){
		this.completeListener = listener;
	}
	/**
	 * Registers the surface callbacks once per holder; stop_video nulls surfaceHolder, so the next
	 * play registers them again.
	 */
	private void initSurfaceHolder() {
		Log.e("initSurfaceHolder null?", (surfaceView.getHolder().getSurface()==null)+"");
		if (surfaceHolder != null) {
			Log.e(TAG, "surfaceHolder not null");
			return;
		}
		surfaceHolder = surfaceView.getHolder();
		// Surfaces on API 14 and lower need push buffers for video.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		surfaceHolder.setKeepScreenOn(true);
		Log.e("surface is null", (surfaceView.getHolder().getSurface() == null)+"");
		surfaceHolder.addCallback(new Callback() {
			// Leaving the screen destroys the surface, so the position is captured, the player
			// released, and the position persisted, which happens only if playback had been
			// prepared.
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.e(TAG, "surfaceHolder -destroy");
				Log.e("surface is null", (surfaceView.getHolder().getSurface() == null) + "");
				if (mediaPlayer != null) {
					//在离开Activity，就是退出播放
					currentPosition = mediaPlayer.getCurrentPosition();
					stop_MediaPlayer();
				}
				saveCurrentLocation();
			}

			// Plays on the first creation or when returning from an activity pause, and needs
			// connectivity unless the video is local.
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.e(TAG, "surfaceHolder -create");
				Log.e("surface is null", (surfaceView.getHolder().getSurface() == null) + "");
				if (isLocaleVideo || CTools.hasInternet(context)) {
					// 旋转屏幕时不点击播放
					if (isFirstCreateSurface) {
						play_video();
					}
					// 切入后台和主屏之后又进来
					if (isActivityPause) {
						play_video();
					}
				} else {
					CToastUtil.toastLong(context, "请检查网络是否连接");
				}
				isFirstCreateSurface = false;
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});
	}

	/* video 开始播放 */
	protected void play_video() {
		// The button is disabled until onPrepared re-enables it.
		iv_play_pause_video.setClickable(false);
		iv_play_pause_video.setEnabled(false);
		if (mediaPlayer == null) {
			initMediaPlayer();
		}
		if (surfaceHolder == null) {
			initSurfaceHolder();
		}
		try {
			// A playing player is stopped and reset so it can take a new data source; other
			// failures here are caught and only printed.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepareAsync(); // ASYNC
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				// Starts from currentPosition, then starts the progress thread; the activity-pause
				// case pauses at once so the frame shows without playing.
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.e(TAG, "media -onPrepared");
					Log.e("surface is null", (surfaceView.getHolder().getSurface() == null) + "");
					isCanPlay = true;
					pb_video_loading.setVisibility(View.GONE);
					iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
					iv_play_pause_video.setEnabled(true);
					iv_play_pause_video.setClickable(true);
					mediaPlayer.seekTo(currentPosition);
					mediaPlayer.start();
					PauseFlag = false;
					updateSeekBar();
					// 按了home键之后播放视频，要拦截surfaceCreated方法
					if (!isPlayResume && isActivityPause) {
						iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
						mediaPlayer.pause();
						PauseFlag = true;
					}
					// Both flags are cleared so the pause-after-prepare applies to a single
					// preparation.
					isActivityPause = false;
					isPlayResume = false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 显示或隐藏视图 */
	private void showOrHideView(View view, int visibility) {
		view.setVisibility(visibility);
	}

	/* 更新进度条 */
	protected void updateSeekBar() {
		// The seek bar max is the duration in milliseconds, so progress values are positions in
		// ms; for example a 90000 ms video gives max 90000.
		isHasShowNoNet = false;
		String allTime = CTools.milliseconds2Time(mediaPlayer.getDuration());
		sb_video.setMax(mediaPlayer.getDuration());
		tv_all_time.setText("/" + allTime);
		thread = new Thread() {
			// Loops until isPlaying turns false on stop or error; interrupting the thread during
			// sleep throws, which also ends the loop.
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

	/* 各种点击事件 */
	@Override
	public void onClick(View v) {
		// Back and full-screen both toggle orientation; close hides the whole view and releases
		// the player.
		int id = v.getId();
		if (id == R.id.img_video_back) {
			changeOrientation();
		} else if (id == R.id.img_video_close) {
			hideAndStopVideo();
			surfaceView.invalidate();
			surfaceView.setVisibility(View.GONE);
		} else if (id == R.id.img_play_pause_video) {
			Log.e("Visibility", v.getVisibility() + "");
			playOrPause();
		} else if (id == R.id.img_full_screen) {
			changeOrientation();
		} else if (id == R.id.rel_frame_dialog_video) {
			// A tap posts the runnable only if more than 300 ms have passed since the last tap; a
			// quick second tap just updates clickTime so the pending runnable sees a double tap.
			if (System.currentTimeMillis() - clickTime > 300) {
				handler.postDelayed(runnable, 300);
			}
			clickTime = System.currentTimeMillis();
		}
	}

	/**
	 * Does nothing when function keys are hidden; portrait pairs the menu with close, landscape
	 * pairs it with back.
	 */
	protected void clickVideoScreenOneTime() {
		if (isShowFunction) {
			if (CTools.isScreenOrientationPortrait(context)) {
				if (lin_function_menu.getVisibility() == View.GONE) {
					showOrHideView(iv_video_close, View.VISIBLE);
					showOrHideView(lin_function_menu, View.VISIBLE);
				} else {
					showOrHideView(iv_video_close, View.GONE);
					showOrHideView(lin_function_menu, View.GONE);
				}
			} else {
				if (lin_function_menu.getVisibility() == View.GONE) {
					showOrHideView(iv_video_back, View.VISIBLE);
					showOrHideView(lin_function_menu, View.VISIBLE);
				} else {
					showOrHideView(iv_video_back, View.GONE);
					showOrHideView(lin_function_menu, View.GONE);
				}
			}
		}
	}

	/* 设置播放和暂停 */
	private void playOrPause() {
		// With no player, playback starts from currentPosition through play_video; resuming seeks
		// to the saved position and clears completion.
		if (mediaPlayer != null) {
			if (!PauseFlag) {
				mediaPlayer.pause();
				iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
				currentPosition = mediaPlayer.getCurrentPosition();
				PauseFlag = true;
			} else {
				mediaPlayer.seekTo(currentPosition);
				mediaPlayer.start();
				iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
				PauseFlag = false;
				isCompletion = false;
			}
		} else {
			iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
			play_video();
		}
	}

	/* 隐藏并且停止视频播放 */
	private void hideAndStopVideo() {
		// Labels are reset and the view hidden only if it was visible; the player is released
		// either way.
		if (getVisibility() == View.VISIBLE) {
			tv_real_time.setText("00:00");
			tv_all_time.setText("/00:00");
			setVisibility(View.GONE);
			Log.e("CVideoView-visi", getVisibility()+"");
		}
		stop_video();

	}

	/**
	 * Releases the player and progress thread but keeps surfaceHolder and isVideoShowing, unlike
	 * stop_video, so the same view can play again on the existing surface.
	 */
	protected void stop_MediaPlayer() {
		isPlaying = false;
		PauseFlag = true;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (thread != null) {
			try {
				thread.interrupt();
				thread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}

	/* 停止播放 */
	protected void stop_video() {
		// Resets every session flag and drops the holder, so the next play starts from a clean
		// state and registers new surface callbacks.
		this.isVideoShowing = false;
		this.isActivityPause = false;
		this.isPlayResume = false;
		this.isCompletion = false;
		this.isPlaying = false;
		this.PauseFlag = true;
		this.surfaceHolder = null;
		if (mediaPlayer != null) {
			sb_video.setProgress(0);
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (thread != null) {
			try {
				thread.interrupt();
				thread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}

	/* 获取本地记录的播放位置 */
	protected int getLocalPlayRecord(String url) {
		// The record file lives in the app's private files directory and maps URLs to positions
		// through CVideoRecordUtil.
		String path = context.getFilesDir() + File.separator + videoRecord;
		return CVideoRecordUtil.getInstance().getLocalVideoRecord(path, url);
	}
	
	/* 保存本地的播放位置 */
	protected void saveCurrentLocation() {
		// Saves only after the player was prepared, then clears isCanPlay so each prepared session
		// is saved once.
		if (isCanPlay) {
			String path = context.getFilesDir() + File.separator + videoRecord;
			CVideoRecordUtil.getInstance().saveVideoRecord(path, videoUrl, currentPosition);
			this.isCanPlay = false;
		}
	}
	
	/* 界面转向 */
	private void changeOrientation() {
		// Casts the context to Activity, so the view must be created with an Activity context for
		// these buttons to work.
		if (CTools.isScreenOrientationPortrait(context)) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/* seekBar进度监听器 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Progress is in milliseconds because max is the duration; without a player, playback restarts
	 * from the dragged position.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress(); // ms
		this.isCompletion = false;
		this.currentPosition = progress;
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(progress);
		} else {
			play_video();
		}
	}

	/* 播放视图全屏相关 */
	protected int initWidth, initHeight;

	/**
	 * Non-positive layout sizes (MATCH_PARENT -1, WRAP_CONTENT -2) fall back to MATCH_PARENT width
	 * and 200 dp height; landscape fills the frame, portrait restores those sizes. Example: height
	 * WRAP_CONTENT (-2) becomes dip2px(200) for the portrait frame.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initWidth = getLayoutParams().width;
		initHeight = getLayoutParams().height;
		if (initWidth <= 0) {
			initWidth = LayoutParams.MATCH_PARENT;
		}
		if (initHeight <= 0) {
			initHeight = CTools.dip2px(context, 200f);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ViewGroup.LayoutParams lp = frameVideo.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			frameVideo.setLayoutParams(lp);
			iv_full_screen.setImageResource(R.drawable.iv_exit_full);
			showOrHideView(iv_video_close, View.GONE);
			showOrHideView(iv_video_back, View.VISIBLE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ViewGroup.LayoutParams lp = frameVideo.getLayoutParams();
			lp.width = initWidth;
			lp.height = initHeight;
			frameVideo.setLayoutParams(lp);
			iv_full_screen.setImageResource(R.drawable.iv_video_expand);
			if (isShowFunction) {
				showOrHideView(iv_video_close, View.VISIBLE);
			} else {
				showOrHideView(iv_video_close, View.GONE);
			}
			showOrHideView(iv_video_back, View.GONE);
		}
	}

	/**
	 * Lets a host handle single taps on the video instead of the built-in menu toggle.
	 */
	public interface ScreenClickListener {
		void onClickVideo();
	}
	
}
