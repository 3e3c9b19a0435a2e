package com.bridalio.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * android.widget.Toast that may be called from any thread: off the UI thread it is posted to it.
 * duration: 0 short, 1 long.
 */
public class Toast {
	
	public static void show(final Context context, final String text, final int duration){
		Runnable show = new Runnable() {
			@Override
			public void run() {
				android.widget.Toast.makeText(context, text, duration == 1 ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
			}
		};
		if(Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}
	
	public static void show(Context context, int resId, int duration){
		show(context, context.getString(resId), duration);
	}
}
