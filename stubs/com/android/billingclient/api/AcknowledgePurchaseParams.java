package com.android.billingclient.api;

/** Part of the Play Billing stand-in (see BillingClient): its own builder. */
public class AcknowledgePurchaseParams {
	String purchaseToken;

	public static AcknowledgePurchaseParams newBuilder() { return new AcknowledgePurchaseParams(); }
	public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; return this; }
	/**
	 * build() returns this object and accepts a null token, unlike the library, which throws
	 * IllegalArgumentException without a token.
	 */
	public AcknowledgePurchaseParams build() { return this; }
}
