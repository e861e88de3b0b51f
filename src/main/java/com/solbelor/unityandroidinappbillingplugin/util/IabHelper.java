/*
 * Binds to the Play Store's billing service, then queries owned one-time products, starts the
 * purchase screen and consumes purchases through it. Each purchase's signature is checked against
 * the public key given at construction. startSetup comes first, since the other operations call
 * the service it stores. Query and consume are posted to the main-thread handler, and a purchase
 * finishes only when the host activity passes its result to handleActivityResult. Each of these
 * three operations marks itself busy on start and clears the mark before calling its listener, so
 * a second one started meanwhile throws IabAsyncInProgressException.
 */
package com.solbelor.unityandroidinappbillingplugin.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.*;
import android.os.*;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/** Google Play's in-app billing (API 3): each operation ends on the main thread, one at a time. */
public class IabHelper
{
	/**
	 * Zero and three are codes the billing service returns; the negative codes are produced here
	 * for local failures, and IabResult.isSuccess treats only zero as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Product type sent with every service call, so only one-time products are queried, bought or
	 * consumed.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception
	{
		public IabAsyncInProgressException(String message)
		{
			super(message);
		}
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Queued operations and setup failures are delivered on the main thread through this handler.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until the service connects, and null again after it disconnects.
	 */
	private IInAppBillingService mService;
	/**
	 * Name of the running operation, or null when none runs; flagStartAsync and flagEndAsync are
	 * its only writers.
	 */
	private String mAsyncOperation;
	/**
	 * Written by launchPurchaseFlow and compared by handleActivityResult to recognise the purchase
	 * screen's answer.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		// The application context outlives any activity, so holding it keeps no activity alive.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Android 5.0 and later refuse to bind a service from an implicit intent, so the package
		// is named.
		serviceIntent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try
				{
					// Asks whether API version 3 supports one-time products for this package; any
					// nonzero answer is reported as not supported.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "In-app billing v3 not supported."));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};
		// bindService is tried only when a matching service is installed. Either failure is
		// posted, so the listener still runs later on the main thread, not inside this call.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE))
		{
			mHandler.post(() -> listener.onIabSetupFinished(new IabResult(
					BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException
	{
		// Throws before anything is posted, so a rejected call never reaches its listener.
		flagStartAsync("refresh inventory");
		mHandler.post(() -> {
			Inventory inv = new Inventory();
			IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
			try
			{
				Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				int response = owned.getInt(RESPONSE_CODE);
				if (response != BILLING_RESPONSE_RESULT_OK)
					result = new IabResult(response, "Error refreshing inventory.");
				// Stops at the first failure. A nonzero response skips the loop, and a bad
				// signature ends it, leaving earlier verified purchases in inv. With three items
				// whose second fails, inv holds only the first and the result is -1003.
				for (int i = 0; result.isSuccess() && i < data.size(); i++)
				{
					// The data and signature lists are paired by index.
					Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
					if (purchase == null)
						result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
					else
						inv.addPurchase(purchase);
				}
			}
			catch (RemoteException e)
			{
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
			}
			// Cleared before the listener runs, so the listener can start the next operation, such
			// as a consume, without the busy check throwing.
			flagEndAsync();
			listener.onQueryInventoryFinished(result, inv);
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException
	{
		flagStartAsync("launchPurchaseFlow");
		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The busy mark stays set across the purchase screen; handleActivityResult clears it.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException | RemoteException e)
		{
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
					"Failed to send intent: " + e), null);
		}
	}

	/** Hands the purchase screen's result to the purchase listener; false for another request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Answers with another request code leave the busy mark and the listener untouched.
		if (requestCode != mRequestCode)
			return false;
		flagEndAsync();
		Purchase purchase = null;
		IabResult result;
		// Success needs all three conditions. A missing RESPONSE_CODE extra reads as -1, so
		// RESULT_OK without it becomes an unknown purchase response.
		if (resultCode == Activity.RESULT_OK && data != null
				&& data.getIntExtra(RESPONSE_CODE, -1) == BILLING_RESPONSE_RESULT_OK)
		{
			purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
					data.getStringExtra("INAPP_DATA_SIGNATURE"));
			result = purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
					: new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
		}
		else if (resultCode == Activity.RESULT_CANCELED)
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		else
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException
	{
		flagStartAsync("consume");
		mHandler.post(() -> {
			IabResult result;
			try
			{
				int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
						? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
			}
			catch (RemoteException e)
			{
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
			}
			flagEndAsync();
			// A null listener is allowed; the busy mark is cleared either way.
			if (listener != null)
				listener.onConsumeFinished(purchase, result);
		});
	}

	/** The purchase, when its data carries a SHA1withRSA signature by the app's public key; else null. */
	private Purchase verifiedPurchase(String purchaseData, String signature)
	{
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseData.getBytes());
			// Malformed JSON, missing fields, bad Base64 and null purchase data all throw into the
			// catch below, so they yield null like a wrong signature.
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT)))
				return new Purchase(purchaseData);
		}
		catch (Exception e)
		{
			Log.e("IabHelper", "Purchase not verified: " + e);
		}
		return null;
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException
	{
		if (mAsyncOperation != null)
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
	}

	private void flagEndAsync()
	{
		mAsyncOperation = null;
	}
}
