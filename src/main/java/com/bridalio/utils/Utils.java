package com.bridalio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bridalio.controller.ServerManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers for the device id, hashing, dates, links and media files.
 */
public class Utils {
	
	/**
	 * The IMEI when the phone gives it, else ANDROID_ID, else "". Callers hash it with md5 before
	 * it leaves the device.
	 */
	public static String getImei_AndroidId(Context context){
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null)
				id = tm.getDeviceId();
		} catch (SecurityException e) {
			// From Android 10 only privileged apps may read the IMEI.
		}
		if(id == null || id.length() == 0)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
	
	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, 32 characters: md5("") is
	 * "d41d8cd98f00b204e9800998ecf8427e".
	 */
	public static String md5(String text){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static void showToast(Context context, String text){
		Toast.show(context, text, 0);
	}
	
	/**
	 * "mm:ss" under an hour, "h:mm:ss" from an hour: 65000 gives "01:05", 3725000 gives
	 * "1:02:05".
	 */
	public static String convertMS(int ms){
		int seconds = ms / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		if(hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
	
	/**
	 * For a link holding "decryptUrl=": fetches the page named after the marker and has the
	 * server's decrypter find the media link in it. Returns that link, or null when the server
	 * finds none.
	 */
	public static String decryptLink(Context context, String link){
		int index = link.indexOf("decryptUrl=");
		String pageUrl = index == -1 ? link : link.substring(index + "decryptUrl=".length());
		Object content = ConnectionManager.connectToServer(pageUrl, 60, 60);
		return (String) ServerManager.decryptLink(context, content instanceof String ? (String) content : "", pageUrl, "");
	}
	
	/**
	 * Language name in English -> ISO 639 code, e.g. "English" -> "en", for the channel language
	 * chooser.
	 */
	public static HashMap<String, String> getContryCode(Context context){
		HashMap<String, String> codes = new HashMap<String, String>();
		for(String code : Locale.getISOLanguages()){
			String name = new Locale(code).getDisplayLanguage(Locale.ENGLISH);
			if(name.length() > 0 && !name.equals(code))
				codes.put(name, code);
		}
		return codes;
	}
	
	public static String getCurrentDate(){
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
	
	public static String getCurrentDateAndTime(){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
	
	/**
	 * "abi: <primary ABI>" and "abi2: <second ABI>" lines, then /proc/cpuinfo (its "Features"
	 * line names neon on ARM). Device.init looks for "armeabi-v7a" with "neon", or "abi: x86".
	 */
	public static String getInfo(){
		StringBuilder sb = new StringBuilder();
		sb.append("abi: ").append(Build.CPU_ABI).append("\n");
		sb.append("abi2: ").append(Build.CPU_ABI2).append("\n");
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while((line = reader.readLine()) != null)
				sb.append(line).append("\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * A frame of the video as a mini thumbnail, or null when it cannot be decoded.
	 */
	public static Bitmap getThumbOfMediaFile(String path){
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
	
	/**
	 * Trims the link and lower-cases its scheme, so "Live://..." or "HTTP://..." typed with a
	 * capital still match the "live://", "file://" and "http" tests. Text without "scheme://"
	 * (paths, encrypted base64 links) is only trimmed.
	 */
	public static String remakeUrl(String url){
		url = url.trim();
		int index = url.indexOf("://");
		if(index > 0 && url.substring(0, index).matches("[A-Za-z][A-Za-z0-9+.-]*"))
			url = url.substring(0, index).toLowerCase(Locale.US) + url.substring(index);
		return url;
	}
}
