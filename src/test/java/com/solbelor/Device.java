package com.solbelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;
import com.solbelor.unityandroidsystem.UnityAndroidSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.stream.Collectors;

/** The device's part, for the example and the tests, played through Robolectric's own calls. */
public final class Device {
	/**
	 * Builds the game Activity with a launcher intent and takes it through setup, so it ends
	 * resumed.
	 */
	public static ActivityController<UnityAndroidSystem> launchGame() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(UnityAndroidSystem.class, launch).setup();
	}

	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Only makes the package visible to the package manager; nothing is run.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The billing stand-in, installed where Google Play's would be. */
	public static InAppBillingService installPlayStore() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName(InAppBillingService.PACKAGE, InAppBillingService.class.getName());
		// Registering the component and its intent filter lets queryIntentServices find it, so
		// IabHelper's setup binds instead of failing.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(InAppBillingService.BIND_ACTION));
		InAppBillingService service = new InAppBillingService(app);
		Intent bind = new Intent(InAppBillingService.BIND_ACTION).setPackage(InAppBillingService.PACKAGE);
		// A bind with this same intent then connects to the returned instance, which the caller
		// uses to control payments.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service);
		return service;
	}

	/** A listener as a Unity script hands one in (an AndroidJavaProxy): it logs each call. */
	public static <T> T unityProxy(Class<T> type) {
		// Every method returns null, so a listener method with a primitive return type would fail
		// on unboxing.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			Log.i("UnityScript", method.getName() + (args == null ? "()" : Arrays.toString(args)));
			return null;
		}));
	}

	/** Runs what waits on the main thread: the answers of stores and services. */
	public static void idle() {
		// Runs the tasks queued on the main looper; tests call it after each step whose answer is
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<String> logs(String tag) {
		// Returns messages only, in logging order.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}
}
