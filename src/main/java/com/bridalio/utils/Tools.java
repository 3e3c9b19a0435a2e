package com.bridalio.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.WindowManager;

import com.bridalio.data.Constants;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static app helpers: preferences, network state, decoding support, versions, time tags, and the
 * intents that open web pages, the store, Facebook and e-mail.
 * The 3-argument preference methods use the default SharedPreferences file, the one
 * PreferenceManager.getDefaultSharedPreferences gives, so the numbered keys share one file.
 */
public class Tools {
	
	final static String tag = Tools.class.getSimpleName();
	
	// A time tag carries its zone, so formatTimezoneBack can turn it into UTC server time.
	private final static String FORMAT_NOW = "yyyy-MM-dd HH:mm:ss.SSS Z";
	private final static String FORMAT_SERVER_TIME = "yyyy-MM-dd HH:mm:ss";
	
	public static void setSharedPreferences(Context context, String key, Object value){
		putValue(PreferenceManager.getDefaultSharedPreferences(context), key, value);
	}
	
	public static void setSharedPreferences(Context context, String fileName, String key, Object value){
		putValue(context.getSharedPreferences(fileName, Context.MODE_PRIVATE), key, value);
	}
	
	/**
	 * The result has the type of defaultValue: Boolean, Integer, or String for anything else
	 * (a null default reads a String).
	 */
	public static Object getSharedPreferences(Context context, String key, Object defaultValue){
		return getValue(PreferenceManager.getDefaultSharedPreferences(context), key, defaultValue);
	}
	
	public static Object getSharedPreferences(Context context, String fileName, String key, Object defaultValue){
		return getValue(context.getSharedPreferences(fileName, Context.MODE_PRIVATE), key, defaultValue);
	}
	
	public static void removeSharedPreferences(Context context, String key){
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
	}
	
	public static void removeSharedPreferences(Context context, String fileName, String key){
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
	
	// commit, not apply: exitApp kills the process right after the last writes.
	private static void putValue(SharedPreferences preferences, String key, Object value){
		SharedPreferences.Editor editor = preferences.edit();
		if(value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if(value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else
			editor.putString(key, value == null ? null : value.toString());
		editor.commit();
	}
	
	private static Object getValue(SharedPreferences preferences, String key, Object defaultValue){
		if(defaultValue instanceof Boolean)
			return preferences.getBoolean(key, (Boolean) defaultValue);
		if(defaultValue instanceof Integer)
			return preferences.getInt(key, (Integer) defaultValue);
		return preferences.getString(key, defaultValue == null ? null : defaultValue.toString());
	}
	
	public static boolean checkInternetConnection(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	/**
	 * Decoding types: 0 hardware, 1 software with OpenGL ES 2.0, 2 software without OpenGL. A
	 * type this device cannot run steps down to the next one.
	 */
	public static int checkDecodingType(Context context, int decodingType){
		if(decodingType < 0 || decodingType > 2)
			decodingType = Constants.DEFAULT_DECODING;
		if(decodingType == 0 && !isHardwareDecodeAvailable())
			decodingType = 1;
		if(decodingType == 1 && !isOpenGL20Available(context))
			decodingType = 2;
		return decodingType;
	}
	
	/**
	 * True when MediaCodec (API 16) offers an H.264 decoder.
	 */
	public static boolean isHardwareDecodeAvailable(){
		if(Build.VERSION.SDK_INT < 16)
			return false;
		for(int i = 0; i < MediaCodecList.getCodecCount(); i++){
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if(info.isEncoder())
				continue;
			for(String type : info.getSupportedTypes()){
				if(type.equalsIgnoreCase("video/avc"))
					return true;
			}
		}
		return false;
	}
	
	public static boolean isOpenGL20Available(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if(am == null)
			return false;
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return info != null && info.reqGlEsVersion >= 0x20000;
	}
	
	/**
	 * Current local time with milliseconds and zone, e.g. "2024-01-31 20:45:00.123 +0700". It is
	 * used as message tag and packet time, so two messages a millisecond apart still differ.
	 */
	public static String getNow(){
		return new SimpleDateFormat(FORMAT_NOW, Locale.US).format(new Date());
	}
	
	/**
	 * Turns a getNow() string into server time "yyyy-MM-dd HH:mm:ss" in UTC, e.g.
	 * "2024-01-31 20:45:00.123 +0700" gives "2024-01-31 13:45:00". Any other string is returned
	 * unchanged.
	 */
	public static String formatTimezoneBack(String time){
		if(time == null)
			return null;
		try {
			Date date = new SimpleDateFormat(FORMAT_NOW, Locale.US).parse(time);
			SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_SERVER_TIME, Locale.US);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			return formatter.format(date);
		} catch (ParseException e) {
			return time;
		}
	}
	
	/**
	 * Logs the key hash that Facebook asks for: base64 of the SHA-1 of each signing certificate.
	 */
	public static void getHashKey(Context context, String packageName){
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			for(Signature signature : info.signatures){
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				android.util.Log.d(tag, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
			}
		} catch (PackageManager.NameNotFoundException e) {
			android.util.Log.d(tag, "KeyHash: package not found " + packageName);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Accepts the value as a number or as a numeric string ("3"); 0 when missing or not a number.
	 */
	public static int getIntFromJson(JSONObject obj, String key){
		return obj.optInt(key, 0);
	}
	
	public static int getStatusBarHeight(Activity activity){
		return DisplayUtils.getStatusBarHeight(activity);
	}
	
	public static int getVersionCode(Context context){
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
	
	public static String getVersionName(Context context){
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
	
	/**
	 * Compares dotted versions part by part as numbers, a missing part counting as 0: "3.7" is
	 * older than "3.10" and equal to "3.7.0". Only the leading digits of a part count ("2beta" is
	 * 2).
	 */
	public static boolean isNewAppVersionAvailable(String currentVersion, String serverVersion){
		if(currentVersion == null || serverVersion == null)
			return false;
		String[] current = currentVersion.trim().split("\\.");
		String[] server = serverVersion.trim().split("\\.");
		for(int i = 0; i < Math.max(current.length, server.length); i++){
			String c = i < current.length ? current[i].replaceAll("\\D.*", "") : "";
			String s = i < server.length ? server[i].replaceAll("\\D.*", "") : "";
			int iCurrent = c.length() == 0 ? 0 : Integer.parseInt(c);
			int iServer = s.length() == 0 ? 0 : Integer.parseInt(s);
			if(iServer != iCurrent)
				return iServer > iCurrent;
		}
		return false;
	}
	
	public static void openWeb(Activity activity, String url){
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Toast.show(activity, "No application can open " + url, 0);
		}
	}
	
	/**
	 * The store app when there is one, else the store web page.
	 */
	public static void openMarket(Activity activity, String packageName){
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			openWeb(activity, "https://play.google.com/store/apps/details?id=" + packageName);
		}
	}
	
	public static void openMarketMDCProduct(Activity activity){
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Northwind+Studio")));
		} catch (ActivityNotFoundException e) {
			openWeb(activity, "https://play.google.com/store/apps/developer?id=Northwind+Studio");
		}
	}
	
	/**
	 * The Facebook app when installed, else the page in the browser.
	 */
	public static void openFacebookPage(Activity activity, String pageId){
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId)));
		} catch (ActivityNotFoundException e) {
			openWeb(activity, "https://www.facebook.com/" + pageId);
		}
	}
	
	/**
	 * Writes PNG for a ".png" path, JPEG otherwise, creating the folder. A null bitmap writes
	 * nothing.
	 */
	public static void saveImage(Bitmap bitmap, String path){
		if(bitmap == null || path == null)
			return;
		File file = new File(path);
		if(file.getParentFile() != null)
			file.getParentFile().mkdirs();
		Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * A null "to" leaves the recipients for the user to fill in.
	 */
	public static void sendEmail(String[] to, String subject, String content, Activity activity){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		if(to != null)
			intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		try {
			activity.startActivity(Intent.createChooser(intent, "Send email"));
		} catch (ActivityNotFoundException e) {
			Toast.show(activity, "No e-mail application found", 0);
		}
	}
	
	/**
	 * brightness is a percentage of the screen's range, 0 to 100; a negative value gives the
	 * control back to the system setting. Only this window changes.
	 */
	public static void setBrightness(Activity activity, int brightness){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		if(brightness < 0)
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		else
			lp.screenBrightness = Math.max(0.01f, Math.min(brightness, 100) / 100f);
		activity.getWindow().setAttributes(lp);
	}
}
