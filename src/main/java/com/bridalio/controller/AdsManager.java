package com.bridalio.controller;

import android.app.Activity;

import com.bridalio.utils.Log;
import com.standin.ads.InterstitialAd;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's interstitial ads. The ad networks (ADS_TYPE) take turns; for each network the
 * requests, received ads, errors and clicks are counted, and ServerManager.updateAdsTracking
 * reports them. The networks come from the server config key "ads_type" (a JSON array of names,
 * or one comma-separated string).
 */
public class AdsManager {
	public static String[] ADS_TYPE = { "default" };
	public static HashMap<String, Integer> adsErrors = new HashMap<String, Integer>();
	public static HashMap<String, Integer> adsClicks = new HashMap<String, Integer>();
	public static HashMap<String, Integer> adsRequests = new HashMap<String, Integer>();
	public static HashMap<String, Integer> adsReceivers = new HashMap<String, Integer>();

	private static int currentTurn = 0;
	private static InterstitialAd interstitial;

	static {
		initCounters();
	}

	public static void fromJson(JSONObject json) {
		if (!json.has("ads_type")) {
			return;
		}
		JSONArray array = json.optJSONArray("ads_type");
		String[] types;
		if (array != null) {
			types = new String[array.length()];
			for (int i = 0; i < types.length; i++) {
				types[i] = array.optString(i).trim();
			}
		} else {
			types = json.optString("ads_type").split(",");
			for (int i = 0; i < types.length; i++) {
				types[i] = types[i].trim();
			}
		}
		ADS_TYPE = types;
		currentTurn = 0;
		initCounters();
	}

	private static void initCounters() {
		for (String type : ADS_TYPE) {
			initCounter(adsErrors, type);
			initCounter(adsClicks, type);
			initCounter(adsRequests, type);
			initCounter(adsReceivers, type);
		}
	}

	private static void initCounter(HashMap<String, Integer> counter, String type) {
		if (!counter.containsKey(type)) {
			counter.put(type, 0);
		}
	}

	private static void count(HashMap<String, Integer> counter, String type) {
		Integer n = counter.get(type);
		counter.put(type, n == null ? 1 : n + 1);
	}

	/** The next network's turn. */
	public static void nextAdsInterstitial() {
		if (ADS_TYPE.length > 0) {
			currentTurn = (currentTurn + 1) % ADS_TYPE.length;
		}
	}

	/** Requests an interstitial from the network whose turn it is. */
	public static void initInterstitial(Activity activity) {
		destroyInterstitialAds();
		if (ADS_TYPE.length == 0) {
			return;
		}
		final String type = ADS_TYPE[currentTurn % ADS_TYPE.length];
		interstitial = new InterstitialAd(type);
		interstitial.setAdListener(new InterstitialAd.AdListener() {
			@Override
			public void onAdLoaded() {
				count(adsReceivers, type);
			}

			@Override
			public void onAdFailedToLoad(String reason) {
				count(adsErrors, type);
				Log.i("Interstitial " + type + " failed: " + reason);
			}
		});
		count(adsRequests, type);
		interstitial.loadAd();
	}

	/** Shows the loaded interstitial, if any, then requests one from the next network. */
	public static void showInterstitial(Activity activity) {
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
		nextAdsInterstitial();
		initInterstitial(activity);
	}

	public static void destroyAds() {
		// Interstitials are the only ads the app has.
		destroyInterstitialAds();
	}

	public static void destroyInterstitialAds() {
		if (interstitial != null) {
			interstitial.destroy();
			interstitial = null;
		}
	}
}
