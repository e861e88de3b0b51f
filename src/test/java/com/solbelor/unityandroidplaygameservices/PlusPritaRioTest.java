/*
 * Checks the sign-in plug-in's callbacks to a mocked Unity listener, with Google Play services and
 * accounts put on the device through Robolectric shadows.
 */
package com.solbelor.unityandroidplaygameservices;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.solbelor.Device;
import com.solbelor.unityandroidsystem.UnityAndroidSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlusPritaRioTest {
	PlusPritaRio.CallBack unity = mock(PlusPritaRio.CallBack.class);
	UnityAndroidSystem game;

	@Before
	public void setUp() {
		game = Device.launchGame().get();
		game.setActivityResultListener(PlusPritaRio::setOnActivityResult);
		PlusPritaRio.setListener(unity);
	}

	/**
	 * Installs Google Play services, optionally adds an account, then sets up, logs in and idles
	 * so the connection outcome is delivered.
	 */
	void signIn(boolean withAccount) {
		Device.install("com.google.android.gms");
		if (withAccount) shadowOf(AccountManager.get(game)).addAccount(new Account("player@gmail.com", "com.google"));
		PlusPritaRio.setup();
		PlusPritaRio.login();
		Device.idle();
	}

	@Test
	public void checkGooglePlayServicesAnswersFromTheDevice() {
		// Before the services package is installed, the check is false and setup and login reach
		// no callback.
		assertFalse(PlusPritaRio.checkGooglePlayServices());
		PlusPritaRio.setup();
		PlusPritaRio.login();
		Device.idle();
		verifyNoInteractions(unity);
		Device.install("com.google.android.gms");
		assertTrue(PlusPritaRio.checkGooglePlayServices());
	}

	@Test
	public void withoutAnAccountLoginStartsTheChooserAndItsCancelIsReported() {
		signIn(false);
		verify(unity).onConnectionFailed();
		// With no account, login starts the chooser as an intent sender under request code 4.
		assertEquals(4, shadowOf(game).getLastIntentSenderRequest().requestCode);
		shadowOf(game).callOnActivityResult(4, Activity.RESULT_CANCELED, null);
		verify(unity).onConnectionCanceled();
	}

	@Test
	public void anAccountChosenInTheChooserConnectsAndLogoutDisconnects() {
		signIn(false);
		shadowOf(AccountManager.get(game)).addAccount(new Account("player@gmail.com", "com.google"));
		// Answering OK once an account exists connects the client.
		shadowOf(game).callOnActivityResult(4, Activity.RESULT_OK, null);
		Device.idle();
		verify(unity).onConnected();
		assertTrue(PlusPritaRio.getClient().isConnected());
		PlusPritaRio.logout();
		Device.idle();
		verify(unity).onDisconnected();
	}

	@Test
	public void revokeAccessAndDisconnectIsReported() {
		signIn(true);
		verify(unity).onConnected();
		// Revoking must both report the callback and leave the client disconnected.
		PlusPritaRio.revokeAccessAndDisconnect();
		Device.idle();
		verify(unity).onRevokeAccessAndDisconnect();
		assertFalse(PlusPritaRio.getClient().isConnected());
	}
}
