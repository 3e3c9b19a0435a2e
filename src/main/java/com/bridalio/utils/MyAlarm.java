package com.bridalio.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bridalio.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The scheduled play and the sleep timer, through AlarmManager. The date and time pickers fill the
 * static fields (month 0-based, as DatePicker gives it) before setAlarm.
 * TYPE_PLAY: at year-month-day hour:minute MainActivity is started with the extra
 * "ScheduleChannel", the channel JSON saved under "42"; the due time is saved under "41" as
 * "yyyy-MM-dd HH:mm".
 * TYPE_STOP: hour:minute from now SleepTimerReceiver stops the stream and closes the player; the
 * due time is saved under "43" in the same format.
 */
public class MyAlarm {
	
	public static final int TYPE_PLAY = 1;
	public static final int TYPE_STOP = 2;
	
	// which picker flow is running
	public static int type;
	public static int year, month, day, hour, minute;
	
	public static void setAlarm(Context context, int type){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if(type == TYPE_PLAY){
			calendar.set(year, month, day, hour, minute);
		}else{
			calendar.add(Calendar.HOUR_OF_DAY, hour);
			calendar.add(Calendar.MINUTE, minute);
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(calendar.getTime());
		Tools.setSharedPreferences(context, type == TYPE_PLAY ? "41" : "43", time);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = pendingIntent(context, type);
		// Exact alarms need the user's permission from Android 12; without it the alarm may be late.
		if(Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms())
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);
		else if(Build.VERSION.SDK_INT >= 19)
			am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);
		else
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);
	}
	
	/**
	 * Cancels the alarm and forgets its saved time (and, for TYPE_PLAY, the channel).
	 */
	public static void removeAlarm(Context context, int type){
		PendingIntent operation = pendingIntent(context, type);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
		operation.cancel();
		if(type == TYPE_PLAY){
			Tools.removeSharedPreferences(context, "41");
			Tools.removeSharedPreferences(context, "42");
		}else{
			Tools.removeSharedPreferences(context, "43");
		}
	}
	
	private static PendingIntent pendingIntent(Context context, int type){
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if(Build.VERSION.SDK_INT >= 23)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		if(type == TYPE_PLAY){
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("ScheduleChannel", (String) Tools.getSharedPreferences(context, "42", null));
			return PendingIntent.getActivity(context, TYPE_PLAY, intent, flags);
		}
		return PendingIntent.getBroadcast(context, TYPE_STOP, new Intent(context, SleepTimerReceiver.class), flags);
	}
	
	/**
	 * The sleep timer's end: stops the stream and closes the player if it is open.
	 */
	public static class SleepTimerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Tools.removeSharedPreferences(context, "43");
			MainActivity activity = MainActivity.getInstant();
			if(activity != null && !activity.isFinishing())
				activity.stopCurrentStreamAndQuit();
		}
	}
}
