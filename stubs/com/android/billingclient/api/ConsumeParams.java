package com.android.billingclient.api;

/** Part of the Play Billing stand-in (see BillingClient): its own builder. */
public class ConsumeParams {
	String purchaseToken;

	public static ConsumeParams newBuilder() { return new ConsumeParams(); }
	public ConsumeParams setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; return this; }
	public ConsumeParams build() { return this; }
}
