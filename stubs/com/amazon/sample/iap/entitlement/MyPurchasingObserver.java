/*
 * Stand-in for the Amazon IAP entitlement sample's observer, which no registry serves: it keeps
 * the store user and passes a completed purchase on to the app's listener.
 */
package com.amazon.sample.iap.entitlement;

import android.content.Context;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;

public class MyPurchasingObserver extends BasePurchasingObserver {

	private static final String TAG = "MyPurchasingObserver";

	private AppPurchasingObserverListener listener;
	private String userId;

	public MyPurchasingObserver(Context context) {
		super(context);
	}

	public void setListener(AppPurchasingObserverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onGetUserIdResponse(String requestId, String userId) {
		this.userId = userId;
	}

	@Override
	public void onPurchaseResponse(String requestId, String sku, String purchaseToken) {
		if (purchaseToken == null) {
			Log.i(TAG, "purchase of " + sku + " not completed");
			return;
		}
		if (listener != null) {
			listener.onPurchaseResponseSuccess(userId, sku, purchaseToken);
		}
	}
}
