/*
 * Acts as the process-wide application object. At startup it initializes the device, path, config,
 * theme and network singletons, then keeps the most recently resumed activity in a static field so
 * later background work can show dialogs on whatever screen is in front. When a MainActivity is
 * created it starts a background server-config fetch, and the completion handler then drives
 * update prompts, a one-time greeting, ads, the socket connection, push registration and the
 * signature check. Helpers download an APK and launch the installer, while exitApp tears down
 * shared services and then kills the process. Cast support is created lazily through a static
 * manager.
 */
package com.bridalio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.lib.nanohttpserver.NanoHTTPDManager;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.lib.gcm.GcmUtils;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.controller.AdsManager;
import com.bridalio.controller.SignatureManager;
import com.bridalio.controller.ThemeManager;
import com.bridalio.controller.WebSocketServer;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.ServerConfig;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.Tools;
import com.bridalio.utils.VolleyUtils;
import com.synerex.mdcdialog.MDCAdsManager;
import com.synerex.mdcdialog.MDCDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
	
	final String tag = MainApplication.class.getSimpleName();
	/**
	 * Set in onCreate and returned by getInstant(). It is null until this Application's onCreate
	 * runs.
	 */
	private static MainApplication instant;
	/**
	 * Holds the most recently resumed activity. It is set in onActivityResumed and cleared only
	 * when that same activity is destroyed, so between pause and destroy it can point at an
	 * activity that is no longer in front.
	 */
	private static Activity activity;
	
	@Override
	public void onCreate() {
		super.onCreate();		
		CLog.i(tag,"Oncreate");
		// Assigned before callbacks are registered, so lifecycle handlers and background tasks
		// that read instant see this object.
		instant = this;
		registerActivityLifecycleCallbacks(this);
		
		// Device.init and Constants.setPath must run before ThemeManager.sharedInstant() below,
		// because its first call reads Device.deviceType, Device.dpi and Constants.PATH_FOLDER.
		Device.init();
		Channel.clearChannels();
		Constants.setPath();
				
		Tools.getHashKey(this, "com.android.lsp.player");
		ServerConfig.loadConfigFromLocal(this);
		
		MDCAdsManager.shareInstant().setContext(this);
		try {
			// Passing true also starts a background download of the theme list; the cached list is
			// parsed first, on this thread.
			ThemeManager.sharedInstant().loadThemeConfig(this, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyUtils.sharedInstant().newRequestQueue(getApplicationContext());
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	
	@Override
	public void onTerminate() {
    	CLog.i(tag,"OnTerminal");
		super.onTerminate();
    }
	
	
	public static MainApplication getInstant() {
		return instant;
	}
	
	/**
	 * Returns null when the device is usable, and otherwise the message to show. A cpuType of -1
	 * is the only case checked.
	 */
	public String getRuntimeError(){
		if (Device.cpuType == -1) return "Unsupported Device";
		return null;
	}
	
	public Activity getCurrentActivity(){
		return activity;
	}
	
	/**
	 * True only when a tracked activity exists and is not finishing. The greeting and update
	 * dialogs are shown only under this check.
	 */
	private boolean isActivityShowing(){
		return activity != null && !activity.isFinishing();
	}
	
	/**
	 * Runs ServerConfig.loadConfigFromServer on a background task and handles the result in
	 * onComplete. It is started from onActivityCreated for each MainActivity, so a recreated
	 * MainActivity fetches again.
	 */
	private void loadConfigFromServerTask(){
		AsyncTask taskGetServerConfig = new AsyncTask(this);
		taskGetServerConfig.setRunImmediately(true);
		taskGetServerConfig.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			
			@Override
			public void onComplete(int command,MainActivity controller, Object result) {
				// A JSONObject result is applied to ServerConfig, any other non-null result is
				// logged as a failure, and null is ignored. Everything after this runs in all
				// three cases, using whatever ServerConfig currently holds.
				if (result instanceof JSONObject)
					try {
						ServerConfig.fromJson((JSONObject)	result);
					} catch (JSONException e) {	}
				else if (result != null){
					CLog.e(tag,"LoadConfigServer failed: "+result.toString());
				}
				
				if (Tools.isNewAppVersionAvailable(Global.VERSION_NAME, ServerConfig.version)){
					// The static activity is read when the task finishes, not when it started, so
					// dialogs go to whichever activity is in front at that moment.
					if (isActivityShowing()){
						showUpdateDialog(activity);
					}
				}
				if (ServerConfig.message != null && ServerConfig.message.length() != 0)
					if (isActivityShowing())
						showGreeting(activity);
				if (activity instanceof MainActivity){
					((MainActivity)activity).onLoadServerConfigComplete();
				}
				// Ads and the socket connection need an activity, so they are skipped when none is
				// tracked. The socket is connected only if it is not already connected.
				if (activity != null){
					AdsManager.nextAdsInterstitial();
					AdsManager.initInterstitial(activity);
					if (!WebSocketServer.isConnected()) WebSocketServer.connect(activity);
				}
				// Registers for push only when no id is stored yet. Failures are swallowed so the
				// rest of this handler still runs.
				if (GcmUtils.getGcmIdFromShare(instant) == null){
					try {
						GcmUtils.registerGcmId(instant);
					} catch (Exception e) {}
				}
				if (ServerConfig.pushAds != null){
					try {
						MDCAdsManager.shareInstant().setAdsList(ServerConfig.pushAds);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Does nothing when activity or marketUrl is null, since notifyIfSignatureInvalid
				// returns early for either.
				SignatureManager.sharedInstant().notifyIfSignatureInvalid(activity, ServerConfig.marketUrl);
				
			}
		});
		taskGetServerConfig.start(null,new IAsyncTask.ITask() {
			
			public Object executeTask(Object param) {
				return ServerConfig.loadConfigFromServer(MainApplication.instant);
			}
		});
	}
	/**
	 * Shows ServerConfig.message at most once per distinct content. The last shown message is kept
	 * in preferences and compared after carriage returns are stripped, so the same text with CRLF
	 * line endings is not shown again. The message must be JSON with title, text and a button
	 * object holding title and link; without text no dialog appears.
	 */
	private void showGreeting(Activity context){
		String oldMsg = (String) Tools.getSharedPreferences(instant, "19", null);
		ServerConfig.message = ServerConfig.message.replaceAll("\r", "");
		if (!ServerConfig.message.equals(oldMsg)){
			final Activity activity = context;
			try {
				JSONObject obj = new JSONObject(ServerConfig.message);
				String title = null,text = null,button	= null,link = null;
				if (obj.has("title")) title	= obj.getString("title");
				if (obj.has("text")) text	= obj.getString("text");
				if (obj.has("TitleImageUrl")) obj.getString("TitleImageUrl");
				if (obj.has("button")){
					obj = obj.getJSONObject("button");
					if (obj.has("title")) button = obj.getString("title");
					if (obj.has("link")) link = obj.getString("link");
				}
				// The text is rendered as HTML in a transparent WebView inside the dialog, and the
				// button opens link through Tools.openWeb.
				if (text != null){
					WebView infoLayout	= new WebView(activity);
					infoLayout.setBackgroundColor(Color.TRANSPARENT);
					infoLayout.getSettings().setDefaultTextEncodingName("utf-8");
					infoLayout.loadData(text, "text/html", "UTF-8");
					
					MDCDialog dialog = new MDCDialog(activity,MDCDialog.STYLE_NOTIFICATION);
					dialog.setTitle(title);
					dialog.setView(infoLayout);
					final String s = link;
					dialog.setPositiveButton(button, new MDCDialog.OnMDCDialogClickListener() {
						
						@Override
						public void onClick(MDCDialog mdcDialog, TextView textView) {
							Tools.openWeb(activity, s);
						}
					});
					dialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stored and cleared even when parsing failed or no dialog was shown, so a malformed
			// message is not retried. Clearing it also makes later config callbacks skip the
			// greeting.
			Tools.setSharedPreferences(instant, "19",ServerConfig.message);
			ServerConfig.message = null;
		}
	}
	public void exitApp(Activity fromActivity){
		// commit() writes synchronously, which matters here because the process is killed a few
		// lines later and a pending asynchronous write could be lost.
		PreferenceManager.getDefaultSharedPreferences(fromActivity).edit().putBoolean("53", false).commit();
		AdsManager.destroyAds();
		AdsManager.destroyInterstitialAds();
		NanoHTTPDManager.stopServer();
        // getCastManager can create the cast manager here if none exists yet. It returns null for
        // one device vendor, hence the null check.
        VideoCastManager castMgr = getCastManager(this);
        if (castMgr != null) castMgr.clearContext(this);
        VolleyUtils.sharedInstant().cancelRequest();
        // Kills this process outright instead of finishing activities, so no further lifecycle
        // callbacks run.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
	}

	/**
	 * Uses recentChanges as the HTML body when it is non-empty, and otherwise the update_version
	 * string resource.
	 */
	public void showUpdateDialog(Activity activity){
		String message;
		if (ServerConfig.recentChanges != null && ServerConfig.recentChanges.length() != 0){
			message = ServerConfig.recentChanges;
		}
		else {
			message = getString(R.string.update_version);
		}
		Context theme = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		builder.setTitle("New version found");
		
		WebView layout	= new WebView(activity);
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.getSettings().setDefaultTextEncodingName("utf-8");
		layout.loadData(message, "text/html", "UTF-8");
		builder.setView(layout);
		builder.setPositiveButton("Update",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Reads the static activity at click time, since the dialog can outlive the
				// activity passed in. Without an updateUrl the store page for Device.packageName
				// opens; otherwise the APK is downloaded through installApp.
				if (MainApplication.activity == null || MainApplication.activity.isDestroyed()) return ;
				if (ServerConfig.updateUrl == null || ServerConfig.updateUrl.length() == 0)
					Tools.openMarket(MainApplication.activity, Device.packageName);
				else upgradeApp(ServerConfig.updateUrl);
			}
		});
		builder.setNegativeButton("Cancel",null);
		builder.create().show();
	}
	private void upgradeApp(String link){
		installApp(activity, link);
	}
	/**
	 * Downloads link into Constants.PATH_FOLDER as LiveMedia.APK on a background task with a
	 * progress dialog. It then hands the returned path to the package installer through an
	 * ACTION_VIEW intent. Nothing starts if the activity is null or finishing.
	 */
	public void installApp(Activity a,String link){
		if (a == null || a.isFinishing()) return ;
		final Activity activity = a;
		final AsyncTask task = new AsyncTask(a);
		task.setRunImmediately(true);
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			
			public void onComplete(int command,MainActivity controller, Object result) {
				// The installer is launched only if the activity still exists when the download
				// ends.
				if (activity != null && !activity.isDestroyed()){
					Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setDataAndType(Uri.fromFile(new File((String) result)), "application/vnd.android.package-archive");
					activity.startActivityForResult(intent, 0);
				}
			}
		});
		task.configProcessDialog(1, false, true, "Downloading...");
		task.start(link, new IAsyncTask.ITask() {
			
			public Object executeTask(Object param) {
				String pathLocal = Constants.PATH_FOLDER+"LiveMedia.APK";
				ConnectionManager.downloadFile((String)param, pathLocal,task,21.4f);
				return pathLocal;
			}
		});

	}

	/**
	 * Only a MainActivity triggers the server-config load and the one-time welcome dialog. The
	 * dialog's shown flag is saved right after show(), so the dialog never reappears, even if it
	 * was dismissed unread.
	 */
	public void onActivityCreated(Activity activity,Bundle savedInstanceState) {
		if (activity instanceof MainActivity){
			loadConfigFromServerTask();
			if (! (Boolean) Tools.getSharedPreferences(instant, "21", false)){
				MDCDialog dialog = new MDCDialog(activity,MDCDialog.STYLE_BLUE);
				String message = String.format(activity.getString(R.string.greeting), activity.getString(com.synerex.mdcdialog.R.string.app_name));
				dialog.setMessage(message);
				dialog.setPositiveButton("Close", null);
				dialog.setTitle("Northwind Studio");
				dialog.setNegativeButton("Help", new MDCDialog.OnMDCDialogClickListener() {
					
					@Override
					public void onClick(MDCDialog mdcDialog, TextView textView) {
						((MainActivity)activity).showUserGuide();
					}
				});
				dialog.show();
				Tools.setSharedPreferences(activity, "21", true);
			}
		}
	}
	public void onActivityStarted(Activity startedActivity) {}
	public void onActivityResumed(Activity activity) {
		CLog.i(tag, "onActivityResumed"+activity.toString());
		// Writes the static field through this, so the tracked activity changes on every resume.
		this.activity = activity;
	}
	public void onActivityPaused(Activity pausedActivity) {}
	public void onActivityStopped(Activity stoppedActivity) {}
	public void onActivityDestroyed(Activity destroyedActivity) {
		// Clears the field only if the destroyed activity is the tracked one, so destroying a
		// background activity keeps the current reference.
		if (activity == destroyedActivity) activity = null;
	}
	public void onActivitySaveInstanceState(Activity savedActivity, Bundle outState) {}
	
	private static String APPLICATION_ID	= "YOUR_CAST_APP_ID";
	private static VideoCastManager mCastMgr	= null;
	/**
	 * Creates the cast manager once, on the first call with a non-null context. Every later call
	 * with a context rebinds the manager to that context.
	 */
	private static VideoCastManager getCastManager(Context c){
		if ("amazon".equals(Device.deviceVendor)) return null;
		if (mCastMgr == null && c != null){
			mCastMgr	= VideoCastManager.initialize(c,APPLICATION_ID, null, null);
			mCastMgr.enableFeatures(31); 
			mCastMgr.setStopOnDisconnect(true);
		    mCastMgr.setVolumeType(VideoCastManager.VolumeType.STREAM);
		}
		if (c != null) mCastMgr.setContext(c);
	    return mCastMgr;
	}
	
}
