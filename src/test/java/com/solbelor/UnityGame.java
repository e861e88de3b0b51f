/*
 * Walks one launched game through each plug-in in turn, as the game's scripts would, writing
 * outcomes to the log instead of asserting them. Every section uses the activity stored in game,
 * and the test classes beside it check the same calls with assertions. Device.idle runs the
 * answers that stores and services post to the main thread, so a section idles before the results
 * it expects can appear.
 */
package com.solbelor;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.pritario.vungle.VungleWrapper;
import com.solbelor.amazoniab.*;
import com.solbelor.uninstall.PackageInstallController;
import com.solbelor.unityandroidinappbillingplugin.util.IabController;
import com.solbelor.unityandroidplaygameservices.PlusPritaRio;
import com.solbelor.unityandroidsystem.UnityAndroidSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Android launches the game, then this does what the game's Unity scripts do with the
 * plug-ins. Run it with the README's start command; the log shows what each call did.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {
	static final String TAG = "UnityScript";
	UnityAndroidSystem game;

	@Test
	public void play() {
		ActivityController<UnityAndroidSystem> launched = Device.launchGame();
		game = launched.get();
		// Each section that receives activity results sets its own result listener before it needs
		// one.
		system(launched);
		vungle();
		amazon();
		googlePlayBilling();
		googlePlus();
	}

	void system(ActivityController<UnityAndroidSystem> launched) {
		game.setActivityResultListener((request, result, data) -> Log.i(TAG, "activity result " + request + "/" + result));
		game.setNewIntentListener(intent -> Log.i(TAG, "new intent " + intent));
		shadowOf(game).callOnActivityResult(7, Activity.RESULT_OK, null);
		launched.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("from", "notification"));
		Device.install("com.solbelor.othergame");
		for (String name : new String[] {"com.solbelor.othergame", "com.solbelor.missing",
				"market://details?id=com.solbelor.othergame&hl=en", "id=com.solbelor.othergame", ""}) {
			Log.i(TAG, "isInstalled(" + name + ") = " + UnityAndroidSystem.isInstalled(name));
		}
		Log.i(TAG, "osVersion = " + UnityAndroidSystem.osVersion());
		// Operands are evaluated left to right, so Uninstall starts the delete screen before
		// getNextStartedActivity reads it; its data is package:com.solbelor.othergame.
		Log.i(TAG, "Uninstall(othergame) = " + PackageInstallController.Uninstall("com.solbelor.othergame", game)
				+ ", started " + shadowOf(game).getNextStartedActivity().getData());
		Log.i(TAG, "Uninstall(missing) = " + PackageInstallController.Uninstall("com.solbelor.missing", game));
	}

	void vungle() {
		VungleWrapper.init("vungle-app-id", "AdsManager");
		VungleWrapper.displayAdvert();
		VungleWrapper.displayAdvert();
		VungleWrapper.pause();
		VungleWrapper.resume();
		// A second init uses an empty app id and another object name, so its unavailable message
		// stays apart from the first object's messages.
		VungleWrapper.init("", "AdsManagerWithoutId");
		VungleWrapper.displayAdvert();
	}

	void amazon() {
		// Only gems_100 and no_ads are catalogued, so the gold_pack request below meets an unknown
		// SKU.
		PurchasingService.addToCatalogue(new Product("gems_100", "CONSUMABLE", "100 gems", "$0.99", "A bag of gems"));
		PurchasingService.addToCatalogue(new Product("no_ads", "ENTITLED", "No ads", "$2.99", "Removes the ads"));
		AmazonIABListener listener = new AmazonIABListener();
		listener.setUserDataResponseListener(Device.unityProxy(AmazonIABHelper.onUserDataResponseListener.class));
		listener.setProductDataResponseListener(Device.unityProxy(AmazonIABHelper.onProductDataResponseListener.class));
		listener.setPurchaseResponseListener(new AmazonIABHelper.onPurchaseResponseListener() {
			public void onPurchaseResponseSuccess(Receipt receipt) {
				Log.i(TAG, "Amazon purchase " + receipt);
			}

			public void onPurchaseResponseFailed(AmazonIABResult result) {
				Log.i(TAG, "Amazon purchase failed: " + result.getError());
			}
		});
		listener.setPurchaseUpdateResponseListener(Device.unityProxy(AmazonIABHelper.onPurchaseUpdateResponseListener.class));
		AmazonIABHelper helper = new AmazonIABHelper(game, listener);
		helper.init();
		helper.addProductId("gems_100");
		helper.addProductId("no_ads");
		helper.addProductId("gold_pack");
		helper.getProductData();
		// Nothing in this method marks purchases paid. As AmazonIABTest shows for the same setup,
		// the unpaid and the uncatalogued purchase should both end in onPurchaseResponseFailed.
		helper.purchase("gems_100");
		helper.purchase("gold_pack");
		PurchasingService.getPurchaseUpdates(true);
		Device.idle();
		Log.i(TAG, "Amazon user " + listener.currentUserId() + " in " + listener.currentMarketPlace());
		// setup resumes the activity once and pause().resume() resumes it again, so user and
		// product data are asked for twice.
		Robolectric.buildActivity(InAppActivity.class).setup().pause().resume();
		Device.idle();
	}

	void googlePlayBilling() {
		// Registers the billing service, so IabHelper.startSetup finds it and binds.
		Device.installPlayStore();
		game.setActivityResultListener(IabController::onActivityResult);
		IabController.initial(game, "BASE64_PUBLIC_KEY_FROM_THE_PLAY_CONSOLE", new String[] {"gems_100", "no_ads"},
				(purchase, result) -> Log.i(TAG, "consumed " + purchase + ": " + result));
		Device.idle();
		// The purchases-updated broadcast starts another inventory query, which the next idle
		// runs.
		game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		Device.idle();
		IabController.Pay("gems_100");
		Log.i(TAG, "purchase screen: " + shadowOf(game).getNextStartedActivity());
		// Answers the purchase screen under the request code it was started with; RESULT_CANCELED
		// is the case IabHelper.handleActivityResult reports as -1005, user canceled.
		shadowOf(game).callOnActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
	}

	void googlePlus() {
		game.setActivityResultListener(PlusPritaRio::setOnActivityResult);
		PlusPritaRio.setListener(Device.unityProxy(PlusPritaRio.CallBack.class));
		// Before Google Play services is installed, this setup and login produce no callback.
		PlusPritaRio.setup();
		PlusPritaRio.login();
		Device.install("com.google.android.gms");
		PlusPritaRio.setup();
		// With services installed but no account, login fails and starts the account chooser under
		// request code 4.
		PlusPritaRio.login();
		Device.idle();
		Log.i(TAG, "account chooser: " + shadowOf(game).getNextStartedActivity());
		shadowOf(game).callOnActivityResult(4, Activity.RESULT_CANCELED, null);
		shadowOf(AccountManager.get(game)).addAccount(new Account("player@gmail.com", "com.google"));
		// After a cancelled chooser, adding an account and answering RESULT_OK connects.
		shadowOf(game).callOnActivityResult(4, Activity.RESULT_OK, null);
		Device.idle();
		PlusPritaRio.logout();
		Device.idle();
		PlusPritaRio.login();
		Device.idle();
		PlusPritaRio.revokeAccessAndDisconnect();
		Device.idle();
	}
}
