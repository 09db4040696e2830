/*
 * Tracks the time an Activity spends in the foreground and reports it as ActionRecord entries
 * through CollectActionTool. The Activity calls onCreate, onResume, onPause and finish. onResume
 * restarts startTime and a java.util.Timer that calls the supplied Timer.onTime; pausing or
 * finishing stops that timer and calls onTime once more. Records are kept only when key and host
 * are non-empty and CollectActionTool.init has run.
 */
package com.dy.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dy.sdk.bean.ActionRecord;
import com.dy.sdk.bean.ActionRecordKey;

import java.util.TimerTask;

/** 
 * 操作在activity中的收集助手类
 */
public class CollectActionActivityHelper {
	/**
	 * Limits in milliseconds: 300 000 is five minutes, 86 400 000 is 24 hours, 3 000 is three
	 * seconds and 20 000 is twenty seconds.
	 */
	public static final long ACTION_COST_MAX = 300*1000l;
	public static final long ACTION_COST_MAX_CUSTOM = 24*3600*1000;
	public static final long COST_TIME_MIN = 3*1000;
	public static final long ON_TIME_FREQUENCY = 20*1000;
	protected Activity activity;	
	protected java.util.Timer mScheduleTimer;
	protected TimerTask mTimerTask;
	protected String key;
	protected String host;
	protected String uid; //record
	protected long startTime;
	public CollectActionActivityHelper(Timer timer, Activity activity,
			String key, String host) {
		super();
		this.timer = timer;
		this.activity = activity;
		this.key = key;
		this.host = host;
	}
	protected Timer timer;
	
	public interface Timer{
		void onTime();
	}
	
	public void onCreate(Bundle savedInstanceState){
		saveAction(new ActionRecordKey.Ext("android_pv"));	
	}
	
	public void finish() {		
		stopTimer();
		timer.onTime();
	}
	
	public void onPause() {
		//非finish时
		if(!activity.isFinishing()){
			stopTimer();
			timer.onTime();
		}
	}
	
	public void stopTimer(){
		if(mScheduleTimer != null){
			mScheduleTimer.cancel();
			mScheduleTimer.purge();
		}
		if(mTimerTask != null)
			mTimerTask.cancel();
	}
	
	public void onResume(){
		updateCurrentTime();
		stopTimer();
		mScheduleTimer = new java.util.Timer();
		mTimerTask = new TimerTask() {
			
			@Override
			public void run() {				
				timer.onTime();
				if(activity != null && activity.isFinishing()){
					mTimerTask.cancel();
				}
			}
		};
		// The first onTime comes after 3 s, then one every 20 s until the timer is stopped or the
		// activity is finishing.
		mScheduleTimer.schedule(mTimerTask, COST_TIME_MIN, ON_TIME_FREQUENCY);
	}

	public void onDestroy() {
	}
	
	protected boolean isParamLegal(String key, String host) {
		return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(host) && CollectActionTool.getInstance() != null;
	}
	
	protected void saveAction(){
		if(isParamLegal(key, host)){
			long duration = getDuration();
			// Only durations from 3 s to 300 s count. Outside that range startTime is kept, so a 2
			// s stretch, for example, is added to the next check.
			if(duration >= COST_TIME_MIN && duration<= ACTION_COST_MAX){
				ActionRecord bean = new ActionRecord(key, host, uid, duration);
				CollectActionTool.put(bean);
				updateCurrentTime();
			}
		}
	}
	
	public long getDuration(){
		long duration = System.currentTimeMillis() - startTime; 
		// A clock set back yields 0, which the minimum then rejects.
		duration = (duration < 0) ? 0 : duration;
		return duration;
	}
	
	public void saveAction(String k, String v){
		saveAction(this.key, k, v, getDuration());
	}
	public void saveAction(String key, String k, String v){
		saveAction(key, k, v, getDuration());
	}
	
	public void saveAction(String k, String v, long cost){
		saveAction(this.key, k, v, cost);
	}
	
	public void saveAction(String key, String k, String v, long cost){
		if(isParamLegal(key, host)
				&& cost >= COST_TIME_MIN && cost <= ACTION_COST_MAX_CUSTOM 
				&& !TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)){
			CollectActionTool.put(new ActionRecord(key, host, uid, k, v, cost));
		}
	}
	
	public void saveAction(ActionRecordKey.Ext ext){
		if(isParamLegal(key, host)){
			// Event records carry a zero duration and restart the timing.
			long duration = 0;
			if(ext != null){
				ActionRecord bean = new ActionRecord(key, host, uid, duration, ext);
				CollectActionTool.put(bean);
				updateCurrentTime();
			}
			
		}
	}
	
	public void updateCurrentAction(){
		saveAction();
	}
	
	public void updateCurrentTime(){
		startTime = System.currentTimeMillis();
	}
}
