package com.android.billingclient.api;

/** Part of the Play Billing stand-in (see BillingClient): a paid purchase, not yet acknowledged. */
public class Purchase {
	public interface PurchaseState { int PURCHASED = 1; }

	private final String purchaseToken;

	Purchase(String purchaseToken) { this.purchaseToken = purchaseToken; }
	public String getPurchaseToken() { return purchaseToken; }
	public int getPurchaseState() { return PurchaseState.PURCHASED; }
	public boolean isAcknowledged() { return false; }
}
