/*
 * Records microphone audio to AMR-NB files under a settable directory, with TestRecord on external
 * storage as the default. prepare() builds a fresh MediaRecorder through resetRecorder, starts it
 * and tells the listener; stop() stops and releases it. fileName is set on each reset, so
 * getFilePath and deleteOldFile always refer to the latest recording. The amplitude methods read
 * the recorder only while isRecording is true.
 */
package com.dy.sdk.view.record;

import android.media.MediaRecorder;
import android.os.Environment;

import com.dy.sdk.utils.CToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cny.awf.net.http.H;

public class AudioRecorder implements Recorder {

	private String directory; // 录音文件保存目录
	private String fileName;

	private MediaRecorder recorder;
	private OnInternalRecordListener onRecordListener;
	private boolean isRecording = false;

	public void resetRecorder() {
		File file = new File(getDirectory());
		if(!file.exists()){
			// mkdir creates only the last directory level, so the parent must already exist.
			file.mkdir();
		}
		fileName = getCurrentDate();
		if(recorder!=null){
			// Any earlier recorder is released before it is replaced.
			recorder.release();
		}
		recorder = new MediaRecorder();
		recorder.setOutputFile(getDirectory() + "/" + fileName + ".amr");
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 指定录音机为麦克风
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); // 输出格式
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 指定输出编码格式
	}

	private String getCurrentDate() {
		// Names have one-second resolution, so two resets within the same second produce the same
		// file path.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy_MM_dd_HHmmss");
		Date curDate = new Date(System.currentTimeMillis()); 
		return formatter.format(curDate);
	}

	@Override
	public void prepare() {
		try {
			resetRecorder();
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					// Shows the raw info event code as a toast.
					CToastUtil.toastShort(H.CTX, what + "");
				}
			});
			recorder.prepare();
			recorder.start();
			if(onRecordListener!=null){
				onRecordListener.onStart();
			}
			isRecording = true;
		} catch (Exception e) {
			e.printStackTrace();
			isRecording = false;
			if(onRecordListener!=null){
				onRecordListener.onError(e);
			}
		}
	}

	@Override
	public void stop() {
		if (isRecording) {
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Release still runs if stop throws.
			recorder.release();
			isRecording = false;
		}
	}

	@Override
	public void deleteOldFile() {
		File file = new File(getDirectory() + "/" + fileName + ".amr");
		file.delete();
	}

	/**
	 * 取出录音的音量
	 */
	@Override
	public int getAmplitude() {
		if (!isRecording) {
			return 0;
		}
		// getMaxAmplitude reports the peak since its previous call, so each call starts a new
		// measuring window.
		return recorder.getMaxAmplitude();
	}

	@Override
	public int getVoiceLevel(int maxLevel) {
		if (isRecording) {
			try {
				int ratio = getAmplitude();
				if (ratio != 0) {
					// Decibel-like value, integer-divided by maxLevel. For example, amplitude 1000
					// gives 10*log10(1000)=30, and with maxLevel 7 that gives 30/7=4.
					return (int) (10 * Math.log(ratio) / Math.log(10))
							/ maxLevel;
				} else {
					// Silence, errors and the idle state all return the floor level 1.
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
		} else {
			return 1;
		}

	}

	/**
	 * 取出录音的存储路径
	 */
	@Override
	public String getFilePath() {
		return getDirectory() + "/" + fileName + ".amr";
	}

	@Override
	public void setOnRecordListener(OnInternalRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

	
	public String getDirectory() {
		// A null directory falls back to the TestRecord folder on external storage.
		return directory==null?Environment.getExternalStorageDirectory().getPath()+"/TestRecord":directory;
	}

	/**
	 * @param directory 存放录音文件的目录
	 */
	@Override
	public void setDirectory(String directory) {
		this.directory = directory;
	}
}
