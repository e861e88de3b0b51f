/*
 * Runs IabController against the registered billing service. Purchases are signed with a key pair
 * made fresh for each test, so signature checks can be made to pass or fail. After each step the
 * main thread is idled, so posted setup, query, purchase and consume answers arrive before the
 * checks.
 */
package com.solbelor.unityandroidinappbillingplugin.util;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.solbelor.Device;
import com.solbelor.unityandroidsystem.UnityAndroidSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IabControllerTest {
	IabHelper.OnConsumeFinishedListener consumed = mock(IabHelper.OnConsumeFinishedListener.class);
	UnityAndroidSystem game;
	InAppBillingService store;
	KeyPair keys;

	@Before
	public void setUp() throws Exception {
		game = Device.launchGame().get();
		game.setActivityResultListener(IabController::onActivityResult);
		store = Device.installPlayStore();
		// The public half goes to the controller in initial; the private half goes to the store
		// through setPaid.
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	void initial() {
		// NO_WRAP gives one unbroken Base64 line, which IabHelper's Base64.DEFAULT decoding
		// accepts.
		IabController.initial(game, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP),
				new String[] {"gems", "coins"}, consumed);
		Device.idle();
	}

	void buyAndAnswerThePurchaseScreen() {
		IabController.Pay("gems");
		// The purchase screen's own intent is returned as the result data, so the extras
		// IabHelper.handleActivityResult reads must travel on it.
		shadowOf(game).callOnActivityResult(IabController.RC_REQUEST, Activity.RESULT_OK, shadowOf(game).getNextStartedActivity());
		Device.idle();
	}

	int inventoryQueries() {
		// Counts successful inventory queries by their log line.
		return Collections.frequency(Device.logs(IabController.TAG), "Query inventory was successful.");
	}

	@Test
	public void setupQueriesTheInventoryAndTheBroadcastQueriesAgain() {
		initial();
		assertEquals(1, inventoryQueries());
		game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		Device.idle();
		// One query from setup plus one from the broadcast.
		assertEquals(2, inventoryQueries());
	}

	@Test
	public void aVerifiedPurchaseIsConsumedThroughUnitysListener() {
		store.setPaid(keys.getPrivate());
		initial();
		buyAndAnswerThePurchaseScreen();
		verify(consumed).onConsumeFinished(argThat(p -> p.getSku().equals("gems")), argThat(IabResult::isSuccess));
	}

	@Test
	public void initialConsumesAnOwnedItemOfTheGivenIds() {
		store.setPaid(keys.getPrivate());
		// Buying coins before setup makes it owned, so setup's inventory query finds it and, as
		// coins is among the given ids, consumes it.
		store.getBuyIntent(3, game.getPackageName(), "coins", "inapp", "");
		initial();
		verify(consumed).onConsumeFinished(argThat(p -> p.getSku().equals("coins")), argThat(IabResult::isSuccess));
	}

	@Test
	public void consumeItemConsumesThePurchase() throws Exception {
		store.setPaid(keys.getPrivate());
		// shield is owned but not among the given ids; consumeItem is then handed the purchase
		// read back from the store.
		store.getBuyIntent(3, game.getPackageName(), "shield", "inapp", "");
		initial();
		Purchase shield = new Purchase(store.getPurchases(3, game.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0));
		IabController.consumeItem(shield);
		Device.idle();
		verify(consumed).onConsumeFinished(eq(shield), argThat(IabResult::isSuccess));
	}

	@Test
	public void aPurchaseWhoseSignatureFailsIsRefused() throws Exception {
		// A pair whose public half the controller never received makes verification return null,
		// so the purchase ends with -1003 and nothing is consumed.
		store.setPaid(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		initial();
		buyAndAnswerThePurchaseScreen();
		verify(consumed, never()).onConsumeFinished(any(), any());
		assertTrue(Device.logs("Purchase").contains("Error purchasing: IabResult: Signature verification failed. (response: -1003)"));
	}

	@Test
	public void setupFailsOnADeviceWithoutTheBillingService() {
		// Without the service, queryIntentServices finds nothing, so startSetup reports code 3 and
		// no inventory query follows.
		shadowOf(game.getPackageManager()).removeService(new ComponentName(InAppBillingService.PACKAGE, InAppBillingService.class.getName()));
		initial();
		assertEquals(0, inventoryQueries());
		assertTrue(Device.logs(IabController.TAG).contains(
				"Problem setting up in-app billing: IabResult: Billing service unavailable on device. (response: 3)"));
	}
}
