package com.android.billingclient.api;

/** Part of the Play Billing stand-in (see BillingClient): its own builder. */
public class PendingPurchasesParams {
	public static PendingPurchasesParams newBuilder() { return new PendingPurchasesParams(); }
	public PendingPurchasesParams enableOneTimeProducts() { return this; }
	public PendingPurchasesParams build() { return this; }
}
