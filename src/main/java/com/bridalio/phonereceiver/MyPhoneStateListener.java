package com.bridalio.phonereceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bridalio.activity.MainActivity;

/**
 * Phone-state receiver: a ringing or answered call pauses the player's audio, the end of the call
 * resumes it. MainActivity puts itself in controller when it starts.
 */
public class MyPhoneStateListener extends BroadcastReceiver {
	
	public static MainActivity controller;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(controller == null)
			return;
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if(TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
			controller.pauseAudio();
		else if(TelephonyManager.EXTRA_STATE_IDLE.equals(state))
			controller.resumeAudio();
	}
}
