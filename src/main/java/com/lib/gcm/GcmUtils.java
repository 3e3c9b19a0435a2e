/*
 * Registers the device for GCM and remembers the result. registerGcmId fetches a token off the
 * main thread and passes it to sendRegistrationIdToBackend. That method posts the token with a
 * hashed device id to a server and, only on a "Success" result, stores the token and current
 * versionCode through storeRegistrationId. getGcmIdFromShare reads them back and treats the token
 * as absent when the stored version differs from the running one, so an app update forces a new
 * registration. checkPlayServices is a separate precondition check for callers.
 */
package com.lib.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.bridalio.player.R;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.Log;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmUtils {
	/**
	 * Sender id handed to getToken; it is public and non-final, so it can be reassigned at
	 * runtime.
	 */
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Request code the Play Services error dialog reports back to the activity's onActivityResult.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String RESULT = "Result";
	public static final String RESULT_SUCCESS = "Success";
	public static final String RESULT_FAIL = "Failed";
	public static final String REASON = "Reason";

	public static String getGcmIdFromShare(Context context) {
		// Key "39" holds the token written by storeRegistrationId; the null default means nothing
		// was ever stored.
		String handle = (String) Tools.getSharedPreferences(context, "39", null);
		if (handle == null) {
			Log.i("Registration not found.");
			return null;
		}

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = (Integer) Tools.getSharedPreferences(context, "40", -1);
		int currentVersion = Tools.getVersionCode(context);
		if (registeredVersion != currentVersion) {
			Log.i("App version changed.");
			return null;
		} 
		
		Log.i("gcm_id from share = " + handle);
		return handle;
	}

	public static void registerGcmId(final Context context) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "GCM Id: ";
				try {
					InstanceID instanceID = InstanceID.getInstance(context);
					// getToken blocks on network I/O, which is why it runs in doInBackground.
					String regid = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
					msg += regid;
					// The returned error is not checked here; a failed send simply stores nothing,
					// so the next getGcmIdFromShare still returns null.
					sendRegistrationIdToBackend(context, regid);
				} catch (IOException ex) {
					// Failures are only appended to the logged message; no retry happens.
					msg += ex.getMessage();
				} catch (SecurityException ex) {
					msg += ex.getMessage();
				}

				Log.i(msg);
				return msg;
			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private static void storeRegistrationId(Context context, String regId) {
		Tools.setSharedPreferences(context, "39", regId);
		Tools.setSharedPreferences(context, "40", Tools.getVersionCode(context));
	}

	/**
	 * Returns null on success or a readable error string on failure; the caller must run it off
	 * the main thread because it performs a blocking request.
	 */
	public static Object sendRegistrationIdToBackend(Context context, String gcmId) {
		Object error = null;
		String sError = null;
		if (!Tools.checkInternetConnection(context)) {
			error = context.getString(R.string.error_connection);
		} else {
			String reqUrl = "http://gcm.backend.example/gcm/register_device_v2.php";
			int timeout = 120;
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("ApplicationId", "Live Media Player"));
			// The device identifier is sent only as its md5 hash.
			nameValuePairs.add(new BasicNameValuePair("Imei", Utils.md5(Utils.getImei_AndroidId(context))));
			nameValuePairs.add(new BasicNameValuePair("GcmId", gcmId));
			nameValuePairs.add(new BasicNameValuePair("PackageId", "com.android.lsp.player"));
			
			Object response = ConnectionManager.connectToServer(reqUrl, nameValuePairs, timeout, timeout);
			// connectToServer yields an Integer HTTP status on failure or the body String, e.g.
			// 404 gives "Http Error Code : 404".
			if (response instanceof Integer) {
				error = "Http Error Code : " + response;
			} else {
				String sJson = (String) response;
				if (sJson == null) {
					error = context.getString(R.string.error_connection);
				} else {
					Log.i("Server Response = " + sJson);
					try {
						JSONObject jObj = new JSONObject(sJson);
						// For {"Result":"Failed","Reason":"x"} the method returns "x"; a missing
						// Result or Reason key throws and becomes the parse-error string.
						if (!jObj.getString(RESULT).equals(RESULT_SUCCESS)) {
							error = jObj.getString(REASON);
						} else {
							storeRegistrationId(context, gcmId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						error = context.getString(R.string.error_parse_json_obj);
					}
				}
			}
		}

		// Narrows the Object error to the String return; when there is no error, null is returned.
		if (error != null && error instanceof String) {
			sError = (String) error;
		}
		
		return sError;
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	public static boolean checkPlayServices(Activity activity) {
		// Any non-SUCCESS code returns false, but the dialog is shown only for codes the user can
		// resolve, hence the Activity parameter.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("This device is not supported.");
			}
			return false;
		}
		return true;
	}

}
