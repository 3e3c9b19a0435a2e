package com.synerex.mdcdialog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the house ads pushed by the server config ("push_ads", a JSON array of MDCAdsItem
 * entries). Each ad is handed out once: the ids already shown are remembered across starts.
 */
public class MDCAdsManager {
	private static final String SHARE_FILE = "mdc_ads";
	private static final String SHARE_SHOWN = "shown";

	private static MDCAdsManager instant;
	private Context context;
	private final ArrayList<MDCAdsItem> adsList = new ArrayList<MDCAdsItem>();

	public static synchronized MDCAdsManager shareInstant() {
		if (instant == null) {
			instant = new MDCAdsManager();
		}
		return instant;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized void setAdsList(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		ArrayList<MDCAdsItem> list = new ArrayList<MDCAdsItem>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new MDCAdsItem(array.getJSONObject(i)));
		}
		adsList.clear();
		adsList.addAll(list);
	}

	/** The next ad not shown yet (marked as shown), or null when there is none. */
	public synchronized MDCAdsItem nextAds() {
		for (MDCAdsItem item : adsList) {
			if (item.id != null && !isShown(item.id)) {
				markShown(item.id);
				return item;
			}
		}
		return null;
	}

	private boolean isShown(String id) {
		return context != null && getShared().getBoolean(SHARE_SHOWN + id, false);
	}

	private void markShown(String id) {
		if (context != null) {
			getShared().edit().putBoolean(SHARE_SHOWN + id, true).apply();
		}
	}

	private SharedPreferences getShared() {
		return context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
	}
}
