package com.solbelor.unityandroidinappbillingplugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class IabController
{
	// The helper object
	public static IabHelper mHelper;

	private static Context _ctx;

	/**
	 * Empty until initial runs, so an inventory query before that consumes nothing.
	 */
	private static String[] PURCHASE_IDS = new String[] {};
	
	static final String TAG = "PurchaseObserver";

	// Provides purchase notification while this app is running
	static IabBroadcastReceiver mBroadcastReceiver;

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * Setup is asynchronous, and Pay, consumeItem and onActivityResult all dereference mHelper, so
	 * they need this to have run first. ctx must be an Activity because Pay casts it to one.
	 */
	public static void initial(final Context ctx, String base64EncodedPublicKey,
			String[] purchase_ids, IabHelper.OnConsumeFinishedListener listener)
	{
		_ctx = ctx;
		PURCHASE_IDS = purchase_ids;

		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
		{
			public void onIabPurchaseFinished(IabResult result, Purchase info)
			{
				Log.e("Purchase", "Purchase finished: " + result + ", purchase: " + info);

				if (result.isFailure())
				{
					Log.e("Purchase", "Error purchasing: " + result);
					return;
				}

				Log.e("Purchase", "Purchase successful." + info.getSku());

				// Every successful purchase is consumed at once, so the same product can be bought
				// again; the caller's consume listener reports the outcome.
				consumeItem(info);
			}
		};

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(ctx, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Log.e(TAG,"Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                // The receiver must be registered after IabHelper is setup,
                // but before the first inventory query.
                mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
                    public void receivedBroadcast() {
                        // Received a broadcast notification that the inventory of items has changed
                        try {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.e(TAG, "Error querying inventory. Another async operation in progress.");
                        }
                    }
                });

                // The store broadcasts this when purchases change outside the running flow. The
                // receiver re-queries inventory, so those purchases get consumed too.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                ctx.registerReceiver(mBroadcastReceiver, broadcastFilter);
            	

                // IAB is fully set up. Now, let's get an inventory of stuff we own.

                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.e(TAG, "Error querying inventory. Another async operation in progress.");
                }
            
            }
        });

		// Assigned after startSetup. The setup and broadcast callbacks read this static field when
		// they fire, not when they are created.
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
		{
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory)
			{
				Log.d(TAG, "Query inventory finished.");
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// Is it a failure?
				if (result.isFailure())
				{
					Log.e(TAG, "Failed to query inventory: " + result);
					return;
				}

				Log.d(TAG, "Query inventory was successful.");

				/*
				 * Check for items we own. Notice that for each purchase, we
				 * check the developer payload to see if it's correct! See
				 * verifyDeveloperPayload().
				 */

				for (int i = 0; i < PURCHASE_IDS.length; i++)
				{

					// PURCHASE_IDS is scanned in order, and only the first owned id found in each
					// query is acted on.
					Purchase premiumPurchase = inventory
							.getPurchase(PURCHASE_IDS[i]);
					if (premiumPurchase != null
							&& verifyDeveloperPayload(premiumPurchase))
					{
						Log.d(TAG, "We have gas. Consuming it.");
						try
						{
							mHelper.consumeAsync(
									inventory.getPurchase(PURCHASE_IDS[i]),
									mConsumeFinishedListener);
						} catch (IabHelper.IabAsyncInProgressException e)
						{
							Log.e(TAG,
									"Error consuming gas. Another async operation in progress.");
						}

						// Stop after one consume. A second consumeAsync while the first is running
						// would throw IabAsyncInProgressException, so the remaining owned items
						// are left for a later query.
						return;
					}
				}
			}

		};

		// The same caller-supplied listener receives both post-purchase consumes and consumes
		// started from the inventory query.
		mConsumeFinishedListener = listener;

	}

	/**
	 * If another billing operation is in progress, the exception is only printed and no listener
	 * is told.
	 */
	public static void Pay(String product_id)
	{
		try
		{
			mHelper.launchPurchaseFlow((Activity) _ctx, product_id,
					IabController.RC_REQUEST, mPurchaseFinishedListener);
		}
		catch (IabHelper.IabAsyncInProgressException e)
		{
			e.printStackTrace();
		}
	}

	public static void consumeItem(Purchase info)
	{
		try
		{
			mHelper.consumeAsync(info, mConsumeFinishedListener);
		}
		catch (IabHelper.IabAsyncInProgressException e)
		{
			e.printStackTrace();
		}
	}

	/** Verifies the developer payload of a purchase. */
	private static boolean verifyDeveloperPayload(Purchase p)
	{
		String payload = p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 */

		return true;
	}

	/**
	 * Forward the host activity's result here so the purchase flow started with RC_REQUEST can
	 * finish. Pass the return value back so the host knows whether the result was handled.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data)
	{

		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

}
