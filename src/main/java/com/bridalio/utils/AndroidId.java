package com.bridalio.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id sent to the servers as "DeviceId" / "MD5OfAndroidId".
 */
public class AndroidId {
	
	/**
	 * MD5 hex of Settings.Secure.ANDROID_ID (of "" when the device has none).
	 */
	public static String md5OfAndroidId(Context context){
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return Utils.md5(id == null ? "" : id);
	}
}
