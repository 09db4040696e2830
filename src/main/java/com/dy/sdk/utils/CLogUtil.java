/*
 * Logs messages at error level under a fixed tag; null becomes empty.
 */
package com.dy.sdk.utils;

import android.util.Log;

public class CLogUtil {
	String name;
	public CLogUtil(String name) {
		super();
		this.name = name;
	}
	public void L(String message){
		Log.e(name, message == null?"":message);
	}
}
