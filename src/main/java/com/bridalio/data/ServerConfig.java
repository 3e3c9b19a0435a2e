/*
 * Fetches the app's remote configuration, caches the raw response in shared preferences, and
 * copies its fields into static state. loadConfigFromServer builds a query from Device and Global
 * values and returns either the parsed inner config or an error string; it does not apply the
 * config, so the caller must. loadConfigFromLocal reads the cached text back and applies it
 * through fromJson. fromJson changes only the keys that are present and also writes into Global,
 * GcmUtils, SignatureManager and AdsManager. Device.init and Global.init should run before a
 * request, or app_id and version go out as null or empty.
 */
package com.bridalio.data;

import android.content.Context;

import com.lib.gcm.GcmUtils;
import com.bridalio.controller.AdsManager;
import com.bridalio.controller.SignatureManager;
import com.bridalio.player.R;
import com.bridalio.utils.CLog;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.Log;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {

	/**
	 * Used as the log tag by CLog.
	 */
	static String tag = ServerConfig.class.getSimpleName();

	/**
	 * The preference file is named after this class's full name, and key "0" inside it holds the
	 * whole raw server response.
	 */
	public final static String SSharePreference = ServerConfig.class.getName();
	private static final String keyConfigServer = "0";

	
	/* message : message text from server config*/ 
	public static String message = null;
	
	/* market : market url of app*/
	public static String marketUrl = null;
	
	/* updateUrl : url link to update app*/
	public static String updateUrl = null;
	
	/* version : version of app from server*/
	public static String version = null;
	
	/* edgeServer : url link of edge server*/
	public static String edgeServer = null;

	/* sWebsocketUrl : url link of websocket*/
	public static String sWebsocketUrl = null;

	public static String currentDate = null;

	public static double price = 0.0;

	public static String recentChanges = null;

	public static String seed = "SEED_PLACEHOLDER";

	public static String pushAds = null;

	
    public static void fromJson(JSONObject jsonObject) throws JSONException{
    	// When both keys are present, message_web wins over message_json.
    	if (jsonObject.has("message_web")) {
			message = jsonObject.getString("message_web");
		}else if(jsonObject.has("message_json")){
			message = jsonObject.getString("message_json");
		}
		if(jsonObject.has("market")){
			marketUrl = jsonObject.getString("market");
		}
		if(jsonObject.has("UpdateUrl")){
			updateUrl = jsonObject.getString("UpdateUrl");
		}
		if(jsonObject.has("version")){
			version = jsonObject.getString("version");
		}
		// getDouble throws JSONException if the value cannot be read as a number, and that aborts
		// the rest of this method.
		if(jsonObject.has("price")){
			price = jsonObject.getDouble("price");
		}
		if(jsonObject.has("CurrentDate")){
			currentDate = jsonObject.getString("CurrentDate");
		}
		if(jsonObject.has("edge_server")){
			edgeServer = jsonObject.getString("edge_server");
		}

		if(jsonObject.has("recent_changes")){
			recentChanges = jsonObject.getString("recent_changes");
		}

		if(jsonObject.has("Seed")){
			seed = jsonObject.getString("Seed");
		}

		if(jsonObject.has("websocket_url")){
			sWebsocketUrl = jsonObject.getString("websocket_url");
		}
		
		// An encrypted value of 1 turns encrypted requests on and any other integer turns them
		// off; an absent key leaves the current setting.
		if(jsonObject.has("encrypted")){
			Global.g_encryptedRequest = jsonObject.getInt("encrypted") == 1;
		}

		if(jsonObject.has("gcm_senderId")){
			GcmUtils.SENDER_ID = jsonObject.getString("gcm_senderId");
			CLog.i(tag, "Found senderId = " + GcmUtils.SENDER_ID);
		}

		if(jsonObject.has("push_ads")){
			pushAds = jsonObject.getString("push_ads");
		}

		// The signature reaches SignatureManager only when app_sign_required is exactly 1 and
		// app_signature is present; otherwise SignatureManager is not changed.
		if(jsonObject.has("app_sign_required")){
			if(jsonObject.getInt("app_sign_required") == 1){
				if(jsonObject.has("app_signature")){
					SignatureManager.sharedInstant().setOriginalSignature(jsonObject.getString("app_signature"));
				}
			}
		}


		// AdsManager always receives the whole object, even when none of the keys above were
		// present.
		AdsManager.fromJson(jsonObject);

    }
    
    /**
     * Returns a JSONObject holding the inner config on success, and otherwise a String naming the
     * failure, such as "Connection lost" or "Http Error Code : 404".
     */
    public static Object loadConfigFromServer(Context context){
    	Log.i("get Config");
		Object result = null;

		if(Tools.checkInternetConnection(context)){
			if (context == null) {
				result = "Failed";
			} else {
				if (Device.deviceVendor == null) {
					Device.deviceVendor = context
							.getString(R.string.device_vendor);
				}

				int device_type = 0;

				// Three vendor strings map to device types 1, 2 and 3; any other vendor sends 0.
				if (Device.deviceVendor.equals("amazon")) {
					device_type = 1;
				} else if (Device.deviceVendor.equals("samsung")) {
					device_type = 2;
				} else if (Device.deviceVendor.equals("mdc")) {
					device_type = 3;
				}

				String url = Constants.PATH_CONFIG_SERVER;
				url += "?app_id=" + Device.packageName;

				url += "&type_device=" + device_type;
				
				url += "&version=" + Global.VERSION_NAME;
				
				// Only an MD5 hash of the device identifier goes into the query, not the
				// identifier itself.
				url += "&hashofimei="+Utils.md5(Utils.getImei_AndroidId(context));
				
				url += "&Signature=" + SignatureManager.sharedInstant().getSignature(context);
				
				Log.i("getting config path = " + url);
				// An Integer result is reported as an HTTP error code; anything else is treated as
				// the response text.
				Object temp = ConnectionManager.connectToServer(url, -1, -1);

				if (temp instanceof Integer) {
					result = "Http Error Code : " + temp;
				} else {
					temp = (String) temp;
					if (temp != null) {
						// The raw text is cached before it is parsed, so a response that fails to
						// parse still replaces the earlier cache. commit writes synchronously.
						context.getSharedPreferences(SSharePreference, 0)
						.edit().putString(keyConfigServer, (String) temp).commit();
						
						Log.i("Config from Server: "+(String) temp);
			            JSONObject jsonObject;
						try {
							jsonObject = new JSONObject((String) temp);
							if(jsonObject != null){
				            	// The config value is a JSON document stored as a string, so it is
				            	// parsed a second time.
				            	String config = jsonObject.getString("config");
								if(config != null){
									result = new JSONObject(config);
								 
				            	}else{
				            		result = "No config tag";
				            	}
				            }
						} catch (JSONException e) {
							e.printStackTrace();
							result = "JsonException";
						}
					} else {
						result = "HTTP Connection return null";
					}
				}

			} // else end
			
		} else {
			result = "Connection lost";
		}
		return result;
    }
    
    
    /**
     * Nothing happens when no response is cached, and parse errors are only printed. Because
     * fromJson changes only the keys present, the cached values are laid over the current static
     * fields rather than resetting them.
     */
    public static void loadConfigFromLocal(Context context){
        
        final String _sConfig = context.getSharedPreferences(SSharePreference, 0).getString(keyConfigServer, null);
        if(_sConfig != null){
    		JSONObject _json;
			try {
				_json = new JSONObject(_sConfig);
	    		if(_json.has("config")){
					fromJson(new JSONObject(_json.getString("config")));
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
    
    
    
}
