/*
 * Holds device facts in static fields that the rest of the app reads. init classifies the CPU from
 * a text probe and records vendor, package name, API level and camera count. initScreenSize and
 * onConfigurationChanged fill density, dpi, width, height and orientation from the default
 * display's metrics; in portrait the stored height has the status bar height taken off. getWidth
 * and getHeight instead query the display afresh for a requested orientation and leave the shared
 * fields untouched. Nothing is synchronized, and every field keeps its zero or null default until
 * these methods run.
 */
package com.bridalio.data;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.bridalio.activity.BannerActivity;
import com.bridalio.activity.MainApplication;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Log;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

public class Device {
	public static String packageName;
	public static int apiLevel = 0;

	public static boolean bDebug = false;


	public static int width = 0;
	public static int height = 0;
	public static int statusBarHeight = 0;
	
	public static float density = 0f;
	public static int dpi = 0;

	//device type
	public static final int DEVICE_PHONE = 0;
	public static final int DEVICE_TABLET = 1;
	public static int deviceType = DEVICE_PHONE;

	//orientation
	public static final int ORIENTATION_PORTRAIT = 0;	
	public static final int ORIENTATION_LANDSCAPE = 1;
	public static int orientation = ORIENTATION_PORTRAIT;

	public static String deviceVendor;

	public static int cpuType = -1;
	public static final int CPU_ARM = 0;
	public static final int CPU_X86 = 3;
	
	public static int numberCamera = 0;

	
	/**
	 * Returns a bit mask where 0 means success. An unsupported CPU returns early with
	 * ERROR_NOT_SUPPORT_CPU set, so vendor, package name, API level and camera count stay unset.
	 */
	public static int init(){
		int result = 0;

		String cpuInfo = Utils.getInfo();
		Log.i("cpu info: " + cpuInfo);
		// The order of checks decides the result. A probe holding both "neon" and "armeabi-v7a" is
		// ARM even if it also holds "abi: x86"; after that any "abi: x86" is x86; then any
		// remaining "neon" is ARM.
		if (cpuInfo.contains("neon") && cpuInfo.contains("armeabi-v7a")) cpuType = CPU_ARM;
		else if (cpuInfo.contains("abi: x86")) cpuType = CPU_X86;
		else if (cpuInfo.contains("neon")) cpuType = CPU_ARM;
		else {
			// unsupported cpu
			result |= Constants.ERROR_NOT_SUPPORT_CPU;
			return result;
		}

		// ServerConfig maps this resource string to its type_device query value.
		deviceVendor = MainApplication.getInstant().getString(R.string.device_vendor);
		// This is a fixed literal, not the context's package; ServerConfig sends it as app_id.
		packageName = "com.android.lsp.player";
		apiLevel = Build.VERSION.SDK_INT;

		// Camera.getNumberOfCameras needs API 9, so on older systems numberCamera stays 0.
		if (apiLevel >= android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			numberCamera = Camera.getNumberOfCameras();
		}


		bDebug = false;
		
		dump();
		return result;
	}
	
	/**
	 * Example: a 720x1280 portrait display with a 50-pixel status bar stores height 1230. A
	 * BannerActivity keeps the full 1280, and landscape always keeps the full height.
	 */
	public static void initScreenSize(Activity instance){
		if(DisplayUtils.isTablet(instance))
			deviceType = DEVICE_TABLET;
		else
			deviceType = DEVICE_PHONE;
		
		Display display = instance.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		
		display.getMetrics(outMetrics);
		density = outMetrics.density;
		dpi = outMetrics.densityDpi;
		width = outMetrics.widthPixels;
		height = outMetrics.heightPixels;
		
		/**
		 * check device orientation 
		 */
		if(width > height)
			orientation = ORIENTATION_LANDSCAPE;
		else
			orientation = ORIENTATION_PORTRAIT;		
	
		if (orientation == ORIENTATION_PORTRAIT) {
			if (!(instance instanceof BannerActivity)) {
				statusBarHeight = Tools.getStatusBarHeight(instance);
				height = height - statusBarHeight;
			}
		}
		

	}
	
	/**
	 * Unlike initScreenSize, this leaves deviceType unchanged, subtracts the status bar in
	 * portrait for every activity including BannerActivity, and logs the result.
	 */
	public static void onConfigurationChanged(Activity instance){
		Display display = instance.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		
		display.getMetrics(outMetrics);
		density = outMetrics.density;
		dpi = outMetrics.densityDpi;
		width = outMetrics.widthPixels;
		height = outMetrics.heightPixels;
		
		if(width > height)
			orientation = ORIENTATION_LANDSCAPE;
		else
			orientation = ORIENTATION_PORTRAIT;
		
		if (orientation == ORIENTATION_PORTRAIT){
			statusBarHeight = Tools.getStatusBarHeight(instance);
			height = height - statusBarHeight;
		}
		
		dump();
	}
	
	
	
	/**
	 * Portrait gives the shorter display side and any other value gives the longer one. Example:
	 * 1280x720 metrics with ORIENTATION_PORTRAIT return 720.
	 */
	public static int getWidth(Activity instance,int orientation){
		int result = 0;
		Display display = instance.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		int tem_w = outMetrics.widthPixels;
		int tem_h = outMetrics.heightPixels;
				
		switch (orientation) {
		case ORIENTATION_PORTRAIT:
			result = tem_w <= tem_h ? tem_w : tem_h;
			break;
		default:
			result = tem_w > tem_h ? tem_w : tem_h;
			break;
		}
		
		return result;
	}
	
	/**
	 * Portrait gives the longer side minus the status bar; any other value gives the shorter side
	 * unchanged. Example: 720x1280 with a 50-pixel bar returns 1230 for portrait and 720 for
	 * landscape.
	 */
	public static int getHeight(Activity instance,int orientation){
		int result = 0;
		Display display = instance.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		int tem_w = outMetrics.widthPixels;
		int tem_h = outMetrics.heightPixels;
		
		int statusBarHeight = Tools.getStatusBarHeight(instance);
				
		switch (orientation) {
		case ORIENTATION_PORTRAIT:
			result = tem_w > tem_h ? tem_w - statusBarHeight : tem_h - statusBarHeight;
			break;
		default:
			result = tem_w <= tem_h ? tem_w : tem_h;
			break;
		}
		
		return result;
	}
	
	/**
	 * Reads only the stored fields, so it is correct only after initScreenSize or
	 * onConfigurationChanged has run.
	 */
	public static int getSmallWidthHeight(){
		if(orientation == ORIENTATION_LANDSCAPE)
			return height;
		else
			return width;
		
		
	}
	
	public static int getBigWidthHeight(){
		if(orientation == ORIENTATION_LANDSCAPE)
			return width;
		else
			return height;
		
	}
	
	
	/**
	 * Logs only the screen and build fields. Vendor, cpuType, numberCamera and statusBarHeight are
	 * not logged.
	 */
	public static void dump(){
		Log.i("density = " + density);
		Log.i("dpi = " + dpi);
		Log.i("width = " + width);
		Log.i("height = " + height);
		Log.i("orientation = " + orientation);
		Log.i("package name = " + packageName);
		Log.i("device = " + deviceType);
		Log.i("apiLevel = " + apiLevel);
		Log.i("debug =" + bDebug);
	}

}
