/*
 * Keeps per-video playback positions in a JSON text file that maps each video URL to a
 * PlayRecordInfo. getLocalVideoRecord reads and parses the file into the shared playRecordMap and
 * returns the stored position. saveVideoRecord puts the new position into that map and rewrites
 * the whole file from it. Both methods are synchronized on the one instance from getInstance, and
 * one map serves every savePath.
 */
package com.dy.sdk.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CVideoRecordUtil {
	
	private Gson gson;
	private Map<String, PlayRecordInfo> playRecordMap;	
	private static CVideoRecordUtil recordUtil;
	/**
	 * Result of the latest lookup, reset to 0 at the start of each one.
	 */
	private int recordPosition;
	
	private CVideoRecordUtil(){
		
	}
	
	public static CVideoRecordUtil getInstance(){
		if(recordUtil == null){
			recordUtil = new CVideoRecordUtil();
		}
		return recordUtil;
	}
	
	/**
	 * 初始化gson工具类
	 */
	protected Gson initGson() {
		if(this.gson == null){
			this.gson = new Gson();
		}
		return this.gson;
	}
	
	/**
	 * 获取视频本地播放记录
	 * @param savePath
	 * @param videoUrl
	 * @return
	 */
	public synchronized int getLocalVideoRecord(String savePath, String videoUrl){
		
		try{
			recordPosition = 0;
			String recordStr = CVideoRecordUtil.getTxtFileContent(savePath);
			// An empty string means the file is missing, is a folder or could not be read; the
			// position then stays 0.
			if(!"".equals(recordStr)){
				Type type = new TypeToken<Map<String, PlayRecordInfo>>(){}.getType(); 
				// Replaces the in-memory map with the file's contents, so a later save keeps the
				// entries read here. For example, a file holding u1 at 5000 returns 5000 for u1
				// and 0 for u2.
				playRecordMap = initGson().fromJson(recordStr, type);
				if(playRecordMap != null && playRecordMap.containsKey(videoUrl)){
					recordPosition = playRecordMap.get(videoUrl).playPostion;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return recordPosition;
	}
	
	
	/**
	 * 保存视频播放进度
	 * @param savePath
	 * @param videoUrl
	 * @param currentPosition
	 */
	public synchronized void saveVideoRecord(String savePath, String videoUrl, int currentPosition){
		try{
			// If no lookup ran before, the map holds only the positions saved by this instance,
			// and they replace the whole file.
			collectDatas(videoUrl, currentPosition);
			String cache = initGson().toJson(playRecordMap);
			saveTxtToFile(cache, savePath);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 收集视频播放信息
	 * @param videoUrl
	 * @param curPosition
	 */
	private void collectDatas(String videoUrl, int curPosition){
			
		if(playRecordMap == null){
			playRecordMap = new HashMap<String, PlayRecordInfo>();
		}
		
		PlayRecordInfo info = new PlayRecordInfo();
		info.url = videoUrl;
		info.playPostion = curPosition;
			
		// A repeated URL replaces its earlier entry.
		playRecordMap.put(videoUrl, info);
	}
	
	
	/**
	 * 读取txt文件内容 
	 * @param filePath 文件所在路径
	 * @return String 文件内容
	 */
	public static String getTxtFileContent(String filePath) {
	
	    StringBuilder builder = new StringBuilder();
	    
	    File file = new File(filePath);
	    if (file.isDirectory()) {
	        Log.e("Error", "The file path is a folder.");
	    }else if (file.exists()) {
	        try {
	        	
	            InputStream instream = new FileInputStream(file);
	            InputStreamReader inputreader =new InputStreamReader(instream);
	            BufferedReader buffreader = new BufferedReader(inputreader);
	            
	            String line ="";
	            while ((line = buffreader.readLine()) !=null) {
	                // Lines are joined without separators, which JSON parsing tolerates.
	                builder.append(line);
	            }
	            instream.close();
	        } catch (FileNotFoundException e) {
	            Log.d("Exception", "The File doesn't not exist.");
	        } catch (IOException e) {
	            Log.d("Exception", e.getMessage());
	        }
	    }
	    
	    return builder.toString();
	}
	
	/**
	 * 保存视频播放信息至文本
	 * @param saveRecord
	 * @param savePath
	 */
	public static void saveTxtToFile(String saveRecord, String savePath){
        try {       	
        	
        	File saveFile = new File(savePath);
        	if(!saveFile.exists()){
        		// Missing parent folders are created before the empty file.
        		File dir = new File(saveFile.getParent());
        		dir.mkdirs();
        		saveFile.createNewFile();
        	}

        	// Overwrites the file rather than appending to it; text is written in the platform
        	// default charset, matching the reader.
        	FileOutputStream fos = new FileOutputStream(saveFile);
        	fos.write(saveRecord.getBytes());
        	fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public class PlayRecordInfo{
		public String url;
		public int playPostion;
		public boolean isHasDownLoad;
		public String localPath;
	}
}
