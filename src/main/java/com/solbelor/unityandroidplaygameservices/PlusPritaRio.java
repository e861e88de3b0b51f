/*
 * Wraps a Google+ PlusClient for Unity in static state. setup checks Play services availability
 * and builds the client with the PLUS_LOGIN scope. login connects it, and logout and
 * revokeAccessAndDisconnect end the session. Each connection event is forwarded to the single
 * CallBack stored by setListener. setup must run before the other calls, since they use _client
 * whenever the availability flag it sets is true. A failed connection starts a resolution
 * activity, and the host activity must pass its results to setOnActivityResult so a reconnect can
 * follow.
 */
package com.solbelor.unityandroidplaygameservices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.plus.PlusClient;
import com.unity3d.player.UnityPlayer;

public class PlusPritaRio
{
	public static final String TAG_DEBUG = "UnityGooglePlusPlgin";
	private static PlusClient _client;
	private static CallBack _listener;
	private static boolean _isGooglePlayServicesAvailable = false;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	private static final int REQUEST_CODE_SIGN_IN = 4;

	public interface CallBack
	{
		public void onDisconnected();

		public void onConnected();

		public void onConnectionFailed();

		public void onConnectionCanceled();
		
		public void onRevokeAccessAndDisconnect();
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error and an unsupported
	 * device both give false, differ only in the log message, and show no error dialog.
	 */
	public static boolean checkGooglePlayServices()
	{
		int errorCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
		if (errorCode != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(errorCode))
			{
				Log.e(
						TAG_DEBUG,
						"GooglePlayServices is supported but has no google account!");
				return false;
			}
			else
			{
				Log.e(TAG_DEBUG, "GooglePlayServices is not supported!");
				return false;
			}
		}
		else
		{
			Log.d(TAG_DEBUG, "GooglePlayServices is supported!");
			return true;
		}
	}

	public static void setup()
	{
		// login, logout, revoke and the RESULT_OK reconnect all read this flag; when it is false
		// the client is not built.
		_isGooglePlayServicesAvailable = checkGooglePlayServices();
		if (_isGooglePlayServicesAvailable)
		{
			// success, setup
			PlusClient.Builder builder = new PlusClient.Builder(
					UnityPlayer.currentActivity,
					new GooglePlayServicesClient.ConnectionCallbacks()
					{
						public void onDisconnected()
						{
							Log.d(TAG_DEBUG, "onDisconnected");

							if (_listener != null)
								_listener.onDisconnected();
						}

						public void onConnected(Bundle bundle)
						{
							Log.d(TAG_DEBUG, "onConnected");

							if (_listener != null)
								_listener.onConnected();
						}
					}, new GooglePlayServicesClient.OnConnectionFailedListener()
					{
						public void onConnectionFailed(ConnectionResult result)
						{
							Log.e(TAG_DEBUG, "onConnectionError");
							Log.e(TAG_DEBUG, result.toString());
							// startResolutionForResult 會拋例外
							try
							{
								// Opens the sign-in or account-resolution screen; its outcome
								// comes back to setOnActivityResult under REQUEST_CODE_SIGN_IN.
								result.startResolutionForResult(
										UnityPlayer.currentActivity,
										REQUEST_CODE_SIGN_IN);
							}
							catch (IntentSender.SendIntentException e)
							{
								// If the resolution cannot be started, this tries to connect again
								// directly; the failure callback below still fires in both cases.
								_client.connect();
								e.printStackTrace();
							}
							if (_listener != null)
								_listener.onConnectionFailed();
						}
					});

			builder.setScopes(Scopes.PLUS_LOGIN);
			_client = builder.build();
		}
	}

	public static void setOnActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		Log.d(TAG_DEBUG, "setOnActivityResult - requestCode = " + requestCode
				+ " & resultCode = " + resultCode);

		if (requestCode == REQUEST_CODE_SIGN_IN
				|| requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES)
		{
			// A cancel is reported to the listener without retrying. RESULT_OK reconnects only
			// while the client is neither connected nor connecting, so a connect is never started
			// twice.
			if (resultCode == Activity.RESULT_CANCELED)
			{
				Log.e(TAG_DEBUG, "onConnectionCanceled");
				if (_listener != null)
					_listener.onConnectionCanceled();

			}
			else if (resultCode == Activity.RESULT_OK && !_client.isConnected()
					&& !_client.isConnecting()
					&& _isGooglePlayServicesAvailable)
			{

				Log.d(TAG_DEBUG, "This time, connect should succeed.");
				_client.connect();
			}
		}
	}

	public static void setListener(CallBack listener)
	{
		_listener = listener;
	}

	public static void login()
	{
		if (_isGooglePlayServicesAvailable)
		{
			_client.connect();
		}
	}

	public static void logout()
	{
		if (_isGooglePlayServicesAvailable)
		{
			if (_client.isConnected())
			{
				_client.clearDefaultAccount();
				_client.disconnect();
			}
		}
	}
	
	public static void revokeAccessAndDisconnect()
	{
		if (_isGooglePlayServicesAvailable)
		{
			if (_client.isConnected())
			{
				// The listener is told only from this async callback; nothing is reported if the
				// client was not connected.
				_client.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener()
				{
		            public void onAccessRevoked(ConnectionResult status)
		            {
		            	Log.d(TAG_DEBUG, "onAccessRevoked");

		            	if (_listener != null)
		    				_listener.onRevokeAccessAndDisconnect();
		            }
		        });
			}
		}
	}

	public static PlusClient getClient()
	{
		return _client;
	}

}
