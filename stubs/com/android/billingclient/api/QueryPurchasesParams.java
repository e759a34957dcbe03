package com.android.billingclient.api;

/** Part of the Play Billing stand-in (see BillingClient): its own builder. */
public class QueryPurchasesParams {
	String productType;

	public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }
	public QueryPurchasesParams setProductType(String productType) { this.productType = productType; return this; }
	public QueryPurchasesParams build() { return this; }
}
