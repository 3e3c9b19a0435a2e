package com.bridalio.data;

import android.content.pm.PackageManager;

import com.bridalio.Interface.ITitle;
import com.bridalio.activity.MainActivity;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.Tools;

/**
 * Static app-wide state. Preference-backed values hold their declared defaults until init() runs.
 */
public class Global {
	
	/** static variable */
	public static MainActivity mainActivity;
	
	/** async task */
	public static AsyncTask taskLogin;
	public static AsyncTask taskAddChannel;
	public static AsyncTask taskDeleteChannel;
	public static AsyncTask taskUpdateChannel;
	public static AsyncTask taskGetUserChannel;
	public static AsyncTask taskGetChannelsByPlaylist;
	public static AsyncTask taskSearch;
	public static AsyncTask taskGetSubtitle;
	public static AsyncTask taskGetProVersionInfo, taskUpgradeByPromoCode, taskUpgradeByAmazon;
    public static AsyncTask taskGetProVersionKey ;
	
	/** title button event listener */
	public static ITitle.setOnclickTitleButton onTitleClick;
	
	
	public static Command nextCommand ;
	
	/** format supported currently */
	public static final String[] supportedVideoFomat = new String[]{
		".mp4", ".flv"
		, ".3gp", ".mov"
		, ".ts", ".wmv"
		, ".avi", ".mpg"
		, ".vob"};
	
	/** define decoding type. hardware or software, etc...*/
	public static int decodingType = Constants.DEFAULT_DECODING;
	/** define zoom type. FULL SCREEN or ORIGINAL SIZE, etc... */
	public static int zoomType = Constants.ZOOM_FIT_TO_SCREEN;
	
	/** version name of app */
	public static String VERSION_NAME = "";
	
	/** version code of app */
	public static String VERSION_CODE = "";
	
	/** indicates that user want to lock screen rotation or not. Default value = false */
	public static boolean bLockScreen = false;
	
	public static int proVersionState;
	
	public static boolean g_encryptedRequest = true;
	
	public static String recordingFormat = "mp4";

	public static int connectionTimeout = 120;
	public static boolean automaticallyLogin = true;

	/**
	 * Init interface and some global variables
	 * @param activity
	 */
	public static void init(MainActivity activity, ITitle.setOnclickTitleButton onclick){
		// Set onclick event for title button
		onTitleClick = onclick;
		
		/** check video card to set default decoding type. */
		if(Tools.isHardwareDecodeAvailable())
			Constants.DEFAULT_DECODING = 0;
		else
			/** check renderer support to set software decoding type */
			if(Tools.isOpenGL20Available(activity))
				Constants.DEFAULT_DECODING = 1;
			else
				/** OpenGL 2.0 isn't support. Set decoding type to SOFTWARE_NOGL */
				Constants.DEFAULT_DECODING = 2;
		
		zoomType = (Integer) Tools.getSharedPreferences(activity,
				"16", Constants.ZOOM_FIT_TO_SCREEN);

		// DEFAULT_DECODING must be chosen above before this read, because it is the fallback when
		// nothing is saved. checkDecodingType then revalidates the saved value for this device.
		decodingType = (Integer) Tools.getSharedPreferences(activity,
				"15",
				Constants.DEFAULT_DECODING);

		decodingType = Tools.checkDecodingType(activity, decodingType);

		// The casts here throw ClassCastException if the returned object is not of the cast type.
		connectionTimeout = (Integer)Tools.getSharedPreferences(activity,
				"18", connectionTimeout);

		recordingFormat = (String)Tools.getSharedPreferences(activity,
				"17", recordingFormat);

		automaticallyLogin = ((Boolean) Tools.getSharedPreferences(activity,
				"20", true));

		// If the package isn't found, VERSION_NAME keeps its previous value, which is "" on first
		// run.
		try {
			VERSION_NAME = activity.getPackageManager().
					getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		VERSION_CODE = ""+Tools.getVersionCode(activity);
	}
	
	
	/**
	 * Returns the value after zoomType in the cycle 0 -> 1 -> 2 -> 0. Any value other than 0 or 1
	 * gives 0. zoomType itself is not changed.
	 */
	public static int getNextZoomType(){
		switch (zoomType) {
		case Constants.ZOOM_FULL_SCREEN:
			return Constants.ZOOM_CROP;
		case Constants.ZOOM_CROP:
			return Constants.ZOOM_FIT_TO_SCREEN;
		default:
			return Constants.ZOOM_FULL_SCREEN;
		}
		
	}
}
