/*
 * Manages downloadable UI themes. A theme list is fetched as JSON, cached in preferences and
 * parsed into ThemeObject entries, each mapping a theme name to a local folder and to server URLs
 * for a fixed set of images. The first call to the singleton getter fixes the local theme root and
 * the density folder used in server URLs, so it has to run before any ThemeObject is built.
 * downloadTheme fetches each missing image for a theme and reports progress through the given
 * task, while currentTheme reads the selected name from preferences.
 */
package com.bridalio.controller;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.Log;
import com.bridalio.utils.Tools;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeManager {
	public static final String DEFAULT_THEME = "Default";
	/**
	 * These two are keys within SHARE_PREFERENCE_FILE, one for the selected theme name and one for
	 * the raw theme-list JSON.
	 */
	public static final String SHARE_PREFERENCE_CURRENT_THEME	= "0";
	public static final String SHARE_PREFERENCE_ALL_THEMES		= "1";
	public static final String SHARE_PREFERENCE_FILE			= "SHARE_PREFERENCE_FILE"+ThemeManager.class.getSimpleName();
	
	

	public static final String PATH_CONFIG			= "http://themes.example/livemedia/themes/config.json";
	public static final String PATH_SERVER_THEME	= "http://themes.example/livemedia/themes/";
	public static String PATH_LOCAL_THEME			= null;
	/**
	 * Density folder name inserted into server image URLs. It is set once, in sharedInstant().
	 */
	public static String	dpi;
	
	public static class ThemeObject{
		public static final String kIntroBg			= "IntroBg.png";
		public static final String kHeaderBg		= "HeaderBg.png";
		public static final String kPosterPortBg	= "PosterPortBg.png";
		public static final String kPosterLandBg	= "PosterLandBg.png";
		public static final String kControlBg		= "ControlBg.png";
		public static final String kLeftMenuBg		= "LeftMenuBg.png";
		public static final String kRightMenuBg		= "RightMenuBg.png";
		
		public static final String kPlayNormal		= "PlayNormal.png";
		public static final String kPlayActive		= "PlayActive.png";
		public static final String kPauseNormal		= "PauseNormal.png";
		public static final String kPauseActive		= "PauseActive.png";
		
		/**
		 * Images a theme needs in order to count as present. kHeaderBg is not in this list, so
		 * exist() ignores it, and downloadTheme adds it as an optional extra.
		 */
		public ArrayList<String> imageNames;
		public String pathImageFolder;
		private String name;
		public ThemeObject(String name) {
			setName(name);
			imageNames	= new ArrayList<String>();
			imageNames.add(kIntroBg);
			imageNames.add(kPosterPortBg);
			imageNames.add(kPosterLandBg);
			imageNames.add(kControlBg);
			imageNames.add(kLeftMenuBg);
			imageNames.add(kRightMenuBg);
			imageNames.add(kPlayNormal);
			imageNames.add(kPlayActive);
			imageNames.add(kPauseNormal);
			imageNames.add(kPauseActive);
		}
		/**
		 * Recomputes pathImageFolder and creates that folder on disk, so merely constructing a
		 * ThemeObject has this file-system side effect.
		 */
		public void setName(String n){
			name = n;
			pathImageFolder	= PATH_LOCAL_THEME+name+"/";
			File dic = new File(pathImageFolder);
			if (dic.isFile() || !dic.exists()){
				dic.mkdirs();
			}
		}
		/**
		 * True only when every listed image file exists; it stops at the first missing one.
		 */
		public boolean exist(){
			boolean result = true;
			if (imageNames != null){
				for(String fileName : imageNames){
					File file = new File(PATH_LOCAL_THEME+name+"/"+fileName);
					if (!file.exists()){
						result = false;
						break;
					}
				}
			}
			return result;
		}
		/**
		 * Builds PATH_SERVER_THEME + name + "/" + dpi + "/" + imageName, for example
		 * Default/hdpi/PlayNormal.png under the server root.
		 */
		public String pathServer(String imageName){
			return PATH_SERVER_THEME+name+"/"+dpi+"/"+imageName;
		}
		public String pathLocal(String imageName){
			return PATH_LOCAL_THEME+name+"/"+imageName;
		}
		public String getName(){
			return name;
		}
		@Override
		public boolean equals(Object o) {
			if (o instanceof ThemeObject){
				if (name != null){
					if (name.equals(((ThemeObject)o).name)) return true;
				}
			}
			return super.equals(o);
		}
		
	} 
	public volatile ArrayList<ThemeObject> themes;
	private static ThemeManager sharedInstant;

	/**
	 * The first call also sets PATH_LOCAL_THEME and dpi. Tablets always use xxhdpi, while other
	 * devices use hdpi up to 240 dpi, xhdpi up to 320 and xxhdpi above that. So a phone at 320
	 * gets xhdpi and one at 480 gets xxhdpi.
	 */
	public static ThemeManager sharedInstant(){
		if (sharedInstant == null){
			sharedInstant	= new ThemeManager();
			PATH_LOCAL_THEME	= Constants.PATH_FOLDER+"themes/";
			if (Device.deviceType == Device.DEVICE_TABLET){
				dpi	= "xxhdpi";
			}
			else if (Device.dpi <= DisplayMetrics.DENSITY_HIGH){
				dpi	= "hdpi";
			}
			else if (Device.dpi <= DisplayMetrics.DENSITY_XHIGH){
				dpi= "xhdpi";
			}
			else dpi= "xxhdpi";
		}
		return sharedInstant;
	}
	
	/**
	 * Returns an empty list for a null array, and entries without a Name are skipped. A non-object
	 * entry makes getJSONObject throw, which abandons the whole parse.
	 */
	public ArrayList<ThemeObject> themesFromJsonArray(JSONArray jsonArray) throws JSONException{
		ArrayList<ThemeObject> themes	= new ArrayList<ThemeObject>();
		if (jsonArray != null){
			int length = jsonArray.length();
			for(int i=0;i<length;i++){
				JSONObject jsonObj	= jsonArray.getJSONObject(i);
				// the name is a folder under PATH_LOCAL_THEME, so it may not leave it
				String name = jsonObj.optString("Name");
				if (jsonObj.has("Name") && !name.contains("/") && !name.equals("..")){
					ThemeObject theme	= new ThemeObject(name);
					if (theme != null) themes.add(theme);
				}
			}
		}
		return themes;
	}
	/**
	 * Falls back to DEFAULT_THEME when nothing is saved. Each call builds a new ThemeObject, so
	 * compare results with equals.
	 */
	public ThemeObject currentTheme(Context context){
		String currentTheme = (String) Tools.getSharedPreferences(context, SHARE_PREFERENCE_FILE, SHARE_PREFERENCE_CURRENT_THEME, null);
		if (currentTheme == null) currentTheme = DEFAULT_THEME;
		return new ThemeObject(currentTheme);
	}
	/**
	 * Parses the cached list synchronously, leaving themes unchanged if the cache is missing or
	 * invalid. With fromServer true, a background task then downloads the list when online, caches
	 * the raw text before parsing it, and replaces themes. themes is volatile because that write
	 * happens off the caller's thread.
	 */
	public void loadThemeConfig(final Context context,boolean fromServer) throws JSONException{
		String sTheme = (String) Tools.getSharedPreferences(context, SHARE_PREFERENCE_FILE, SHARE_PREFERENCE_ALL_THEMES, null);
		
		if (sTheme != null){
			try {
				themes	= themesFromJsonArray(new JSONArray(sTheme));
			} catch (JSONException e) {}
		}
		
		if (fromServer){
			
			AsyncTask task	= new AsyncTask(context);
			task.setRunImmediately(true);
			task.start(null, new IAsyncTask.ITask() {
				
				public Object executeTask(Object param) {
					if (Tools.checkInternetConnection(context)){
						Object result = ConnectionManager.connectToServer(PATH_CONFIG,120,120);
						if (result instanceof String){
							Log.i("Theme Config: "+result);
							Tools.setSharedPreferences(context, SHARE_PREFERENCE_FILE, SHARE_PREFERENCE_ALL_THEMES, result);
							try {
								themes	= themesFromJsonArray(new JSONArray((String)result));
								Log.i("Load "+(themes==null? 0:themes.size())+" theme");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}
			});
		}
	}
	/**
	 * Downloads each image not already on disk, including the optional header background. A failed
	 * required image stops the loop and returns false. Progress is count*100/size, so with 11
	 * names the first file reports 9 and the last reports 100.
	 */
	public boolean downloadTheme(AsyncTask task,ThemeObject theme) throws JSONException{
		File dic  = new File(PATH_LOCAL_THEME);
		if (!dic.exists()) dic.mkdirs();
		
		ArrayList<String> names	= new ArrayList<String>();
		names.addAll(theme.imageNames);
		names.add(ThemeObject.kHeaderBg);
		int size	= names.size();
		int count = 0;
		boolean success = true;
		for(String name:names){
			String pathServer	= PATH_SERVER_THEME+theme.name+"/"+dpi+"/"+name;
			String pathLocal	= PATH_LOCAL_THEME+theme.name+"/"+name;
			if (!new File(pathLocal).exists()){
				// the header background is optional
				if (!ConnectionManager.downloadFile(pathServer, pathLocal)){
					if (!name.equals(ThemeObject.kHeaderBg)) {
						success	= false;
						break;
					}
				}
			}
			count++;
			task.updateProgress(count*100/size);
		}
		return success;
	}
}
