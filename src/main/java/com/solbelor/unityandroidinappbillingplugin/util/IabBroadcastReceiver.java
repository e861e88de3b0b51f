/*
 * Turns each delivered broadcast into a single call on the listener, ignoring the intent's
 * contents; which broadcasts arrive depends on the filter used at registration.
 */
package com.solbelor.unityandroidinappbillingplugin.util;

import android.content.*;

/** Receives Google Play's PURCHASES_UPDATED broadcast and tells the listener. */
public class IabBroadcastReceiver extends BroadcastReceiver
{
	public interface IabBroadcastListener
	{
		void receivedBroadcast();
	}

	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		mListener.receivedBroadcast();
	}
}
