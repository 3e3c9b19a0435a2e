package com.bridalio.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour; Android 5.0 (API 21) and later only, older versions keep their bar.
 */
public class StatusBarUtils {
	
	/**
	 * color is ARGB, so 0 gives a transparent bar.
	 */
	public static void changeStatusBarColor(Activity activity, int color){
		if(Build.VERSION.SDK_INT >= 21){
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}
}
