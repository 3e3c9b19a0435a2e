/*
 * Forwards info, error, debug and warning messages to android.util.Log under the fixed tag
 * LIVE_MEDIA, but only while Device.bDebug is true; null messages are dropped.
 */
package com.bridalio.utils;

import com.bridalio.data.Device;

public class Log {
	public final static String tag = "LIVE_MEDIA";
	
	public static void i(String s){
		if(!Device.bDebug || s == null)
			return;
		android.util.Log.i(tag, s);
	}
	
	public static void e(String s){
		if(!Device.bDebug || s == null)
			return;
		android.util.Log.e(tag, s);
	}
	
	public static void d(String s){
		if(!Device.bDebug || s == null)
			return;
		android.util.Log.d(tag, s);
	}
	
	public static void w(String s){
		if(!Device.bDebug || s == null)
			return;
		android.util.Log.w(tag, s);
	}
}
