/*
 * Stand-in for the Amazon IAP entitlement sample's listener, which no registry serves: how the
 * app hears of a completed purchase.
 */
package com.amazon.sample.iap.entitlement;

public interface AppPurchasingObserverListener {
	void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken);

	void onPurchaseUpdatesResponseSuccess(String userId, String sku, String purchaseToken);
}
