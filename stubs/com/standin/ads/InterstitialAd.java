/*
 * STAND-IN for an ad network SDK's full-screen (interstitial) ad, used by AdsManager. There is no
 * ad service here: every load request ends in "no fill" on the main thread, so no ad is ever
 * loaded or shown.
 */
package com.standin.ads;

import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	public interface AdListener {
		void onAdLoaded();

		void onAdFailedToLoad(String reason);
	}

	private final String network;
	private AdListener listener;
	private boolean destroyed = false;

	public InterstitialAd(String network) {
		this.network = network;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onAdFailedToLoad("No fill from " + network + ": no ad service");
				}
			}
		});
	}

	// No ad is ever received, so there is never one to show.
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
