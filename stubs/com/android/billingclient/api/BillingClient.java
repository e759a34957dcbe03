package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Billing's client: the Play Store's billing service can't be had here.
 * It connects at once. Its store lists only what a test's own call puts in storePrices. A purchase is
 * unpaid (USER_CANCELED, no purchases) unless a test's own call sets nextPurchasePaid; nothing else sets it.
 */
public class BillingClient {
	public interface BillingResponseCode { int OK = 0; int USER_CANCELED = 1; }
	public interface ProductType { String INAPP = "inapp"; String SUBS = "subs"; }

	/** product id to formatted price: empty until a test's own call adds a product */
	public static final Map<String, String> storePrices = new LinkedHashMap<>();
	/** set by a test's own call only: the next purchase is paid */
	public static boolean nextPurchasePaid = false;
	private static int tokens = 0;

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

	public static Builder newBuilder(Context context) { return new Builder(); }

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
		public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
		public BillingClient build() { return new BillingClient(listener); }
	}

	private static BillingResult result(int responseCode) { return new BillingResult(responseCode); }

	public void startConnection(BillingClientStateListener stateListener) {
		stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
		List<ProductDetails> listed = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.productList) {
			String price = storePrices.get(product.productId);
			if (price != null) listed.add(new ProductDetails(product.productId, price));
		}
		detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), listed);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (nextPurchasePaid) {
			nextPurchasePaid = false;
			listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(new Purchase("token" + ++tokens)));
		} else {
			listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
		}
		return result(BillingResponseCode.OK);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
		consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
		purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>());
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
		ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
	}
}
