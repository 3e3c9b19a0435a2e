/*
 * Stand-in for Google's InstanceID (play-services-iid, which no registry here serves). No
 * registration service is asked: a token is made on the device once for each sender and scope and
 * kept in the app's preferences, so the same app gets the same token again.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private final SharedPreferences preferences;

	private InstanceID(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("InstanceID",
				Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public synchronized String getToken(String authorizedEntity, String scope, Bundle options)
			throws IOException {
		String key = authorizedEntity + "|" + scope;
		String token = preferences.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(key, token).apply();
		}
		return token;
	}
}
