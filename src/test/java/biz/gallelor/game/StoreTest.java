package biz.gallelor.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import biz.gallelor.jeansboutique2glfree.Main;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@Before
	public void launch() {
		// storePrices is static, so it is reset before each test. It is also the catalogue that
		// searches read.
		BillingClient.storePrices.clear();
		BillingClient.storePrices.put("gold", "$0.99");
		BillingClient.storePrices.put("gems", "$1.99");
		Robolectric.buildActivity(Main.class).setup();
		ShadowNative.calls.clear();
	}

	static void send(int what, String str) {
		App.app.sendMessage(what, str);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storeSearchGivesTheListedPricesInTheOrderAsked() {
		send(App.HANDLER_IAP_SEARCH, "gems\nunlisted\ngold");
		// The unlisted id is skipped. Prices are joined with "\n" in the order asked.
		assertEquals("$1.99\n$0.99", new String((byte[]) ShadowNative.argsOf("searchCB").get(0)[0]));
	}

	@Test
	public void purchaseIsUnpaidUnlessPaidAndAPaidOneIsConsumed() {
		send(App.HANDLER_IAP_SEARCH, "gold");
		send(App.HANDLER_IAP_PURCHASE, "gold");
		// The stub's purchases are unpaid unless nextPurchasePaid is set, and unpaid reports 0.
		assertEquals(0, ShadowNative.argsOf("purchaseCB").get(0)[0]);

		BillingClient.nextPurchasePaid = true;
		send(App.HANDLER_IAP_PURCHASE, "gold");
		assertEquals(1, ShadowNative.argsOf("purchaseCB").get(1)[0]);

		// The flag covers one purchase only; the next is unpaid again.
		send(App.HANDLER_IAP_PURCHASE, "gold");
		assertEquals(0, ShadowNative.argsOf("purchaseCB").get(2)[0]);
	}
}
