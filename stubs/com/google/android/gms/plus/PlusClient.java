// Stand-in for Google Play services' PlusClient: signs in with the device's Google account, with
// no server. With no account of type com.google it fails with SIGN_IN_REQUIRED, whose resolution
// starts the system's account chooser. Callbacks come on the main thread after the call returns.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient {
	static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		private final Context context;
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	private final Builder config;
	private final Handler main = new Handler(Looper.getMainLooper());
	private Account account;
	private boolean connecting;

	private PlusClient(Builder config) {
		this.config = config;
	}

	public void connect() {
		connecting = true;
		main.post(() -> {
			connecting = false;
			Account[] accounts = AccountManager.get(config.context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
			if (accounts.length > 0) {
				account = accounts[0];
				config.callbacks.onConnected(null);
			} else {
				Intent chooser = AccountManager.newChooseAccountIntent(null, null,
						new String[] {GOOGLE_ACCOUNT_TYPE}, null, null, null, null);
				config.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
						PendingIntent.getActivity(config.context, 0, chooser, PendingIntent.FLAG_IMMUTABLE)));
			}
		});
	}

	public boolean isConnected() {
		return account != null;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void clearDefaultAccount() {
		account = null;
	}

	public void disconnect() {
		account = null;
		main.post(() -> config.callbacks.onDisconnected());
	}

	public void revokeAccessAndDisconnect(OnAccessRevokedListener listener) {
		account = null;
		main.post(() -> listener.onAccessRevoked(new ConnectionResult(ConnectionResult.SUCCESS, null)));
	}
}
