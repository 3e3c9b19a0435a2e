/*
 * Stand-in for Amazon In-App Purchasing v1, a billing service that no registry serves. No store
 * is on this device: the user id request finds no store user and every purchase answers unpaid.
 * Answers reach the registered observer on the main thread.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public final class PurchasingManager {

	private static BasePurchasingObserver observer;
	private static int lastRequestId;

	private PurchasingManager() {
	}

	public static synchronized void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = nextRequestId();
		final BasePurchasingObserver target = observer;
		if (target != null) {
			post(new Runnable() {
				@Override
				public void run() {
					target.onGetUserIdResponse(requestId, null);
				}
			});
		}
		return requestId;
	}

	public static String initiatePurchaseRequest(final String sku) {
		final String requestId = nextRequestId();
		final BasePurchasingObserver target = observer;
		if (target != null) {
			post(new Runnable() {
				@Override
				public void run() {
					target.onPurchaseResponse(requestId, sku, null);
				}
			});
		}
		return requestId;
	}

	private static synchronized String nextRequestId() {
		return String.valueOf(++lastRequestId);
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
