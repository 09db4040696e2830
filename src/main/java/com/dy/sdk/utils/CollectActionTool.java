/*
 * Buffers action records in the static objs list and writes them to ca.txt in the app's external
 * "_ca_" folder through CFileTool. Each record is written as its toString followed by a comma, and
 * getJson turns the file text into a JSON array. init must run first, since the file helpers use
 * getInstance.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** 
 * 收集操作工具类，储存操作
 */
public class CollectActionTool {
	protected File mDir;
	protected Context mContext;
	public static CollectActionTool instance;
	public static Gson mGson;
	public static final List<Object> objs = Collections.synchronizedList(new LinkedList<Object>());
	
	public static CollectActionTool init(Context ctx){
		if(instance == null){
			instance = new CollectActionTool(ctx);
		}
		return instance;
	}
	private CollectActionTool(Context ctx) {
		super();
		this.mContext = ctx;
		this.mDir = ctx.getExternalFilesDir("_ca_");
	}
	public static void put(Object obj){
			objs.add(obj);			
			// Writes once the buffer holds three or more records.
			if(canWriteToFile())
				writeToFile();
	}
	
	public static void writeToFile(){
				// Holding objs' lock while iterating and clearing keeps puts from other threads
				// out until the flush ends.
				synchronized(objs){
				if(!contentIsEmpty()){
					StringBuffer sb = new StringBuffer();
					for(Object obj:objs){
						sb.append(obj.toString());
						sb.append(",");
					}
					CFileTool.writeFile(CollectActionTool.getInstance().getCollectFile(), sb.toString());
				    objs.clear();
				}}
	}
	public static void writeToFileAsync(){
		SingleThread.getInstance().execute(new Runnable() {			
			@Override
			public void run() {
				writeToFile();
			}
		});
	}
	
	public static boolean contentIsEmpty(){
		return objs.isEmpty();		
	}
	
	public static boolean canWriteToFile(){
		return !objs.isEmpty() && objs.size()>2;
	}
	public static String readFile(){
		return CFileTool.readFile(CollectActionTool.getInstance().getCollectFile());
	}
	public static boolean clear(){
		return CollectActionTool.getInstance().getCollectFile().delete();
	}
	
	public static String changeFileStringToJsonArray(String str){
		String json = null;
		if(!TextUtils.isEmpty(str)){
			// drop the trailing comma
			str = str.substring(0, str.length()-1);
			json = "["+str+"]";
		}
		return json;
	}
	
	public static String getJsonNow(){
		// Flushes buffered records first so they appear in the result.
		writeToFile();
		return getJson();
	}
	
	public static String getJson(){
		return changeFileStringToJsonArray(readFile());
	}
	
	public File getCollectFile(){
		return new File(mDir, "ca.txt");
	}
	public static Gson getGson() {
		if(mGson == null){
			mGson = new Gson();
		}
		return mGson;
	}
	/**
	 * @return the instance
	 */
	public static CollectActionTool getInstance() {
		return instance;
	}	
}
