/*
 * Checks the system plug-in: forwarding of activity results and new intents, package lookups by
 * name or store link, package-name extraction and the uninstall request.
 */
package com.solbelor.unityandroidsystem;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solbelor.Device;
import com.solbelor.uninstall.PackageInstallController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidSystemTest {
	@Test
	public void handsResultsAndNewIntentsToTheListeners() {
		ActivityController<UnityAndroidSystem> launched = Device.launchGame();
		UnityAndroidSystem.IOnActivityResultListener results = mock(UnityAndroidSystem.IOnActivityResultListener.class);
		UnityAndroidSystem.IOnNewIntent intents = mock(UnityAndroidSystem.IOnNewIntent.class);
		launched.get().setActivityResultListener(results);
		launched.get().setNewIntentListener(intents);
		Intent data = new Intent("result");
		// The same request code, result code and data object must reach the listener unchanged.
		shadowOf(launched.get()).callOnActivityResult(7, Activity.RESULT_OK, data);
		launched.newIntent(new Intent(Intent.ACTION_VIEW));
		verify(results).onActivityResult(7, Activity.RESULT_OK, data);
		verify(intents).onNewIntent(argThat(intent -> Intent.ACTION_VIEW.equals(intent.getAction())));
	}

	@Test
	public void isInstalledTakesPackageNamesAndStoreLinks() {
		Device.launchGame();
		Device.install("com.solbelor.othergame");
		assertTrue(UnityAndroidSystem.isInstalled("com.solbelor.othergame"));
		// A store link is reduced to its package name before the lookup.
		assertTrue(UnityAndroidSystem.isInstalled("market://details?id=com.solbelor.othergame&hl=en"));
		assertFalse(UnityAndroidSystem.isInstalled("com.solbelor.missing"));
		// Empty text is reported as not installed.
		assertFalse(UnityAndroidSystem.isInstalled(""));
		assertEquals(35, UnityAndroidSystem.osVersion());
	}

	@Test
	public void extractPackageNameBranches() {
		assertEquals("a.b", UnityAndroidSystem.extractPackageName("a.b"));
		assertEquals("a.b", UnityAndroidSystem.extractPackageName("id=a.b"));
		assertEquals("a.b", UnityAndroidSystem.extractPackageName("market://details?id=a.b&hl=en"));
		assertEquals("a.b", UnityAndroidSystem.extractPackageName("a.b&hl=en"));
	}

	@Test
	public void uninstallStartsTheSystemUninstallOnlyForAnInstalledPackage() {
		UnityAndroidSystem game = Device.launchGame().get();
		Device.install("com.solbelor.othergame");
		assertTrue(PackageInstallController.Uninstall("com.solbelor.othergame", game));
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, started.getAction());
		// The delete intent names the package as a package: URI.
		assertEquals("package:com.solbelor.othergame", started.getDataString());
		assertFalse(PackageInstallController.Uninstall("com.solbelor.missing", game));
		// A missing package returns false and starts no activity.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
