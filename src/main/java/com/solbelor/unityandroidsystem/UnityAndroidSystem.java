/*
 * Extends the Unity player activity so plugin code can receive activity results and new intents,
 * through one settable listener each. It also adds static helpers for package lookup and the SDK
 * level. Results go to the listener before the base class handles them, while new intents reach
 * the base class first. isInstalled strips a store-style query string down to the package name
 * before asking the PackageManager.
 */
package com.solbelor.unityandroidsystem;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityAndroidSystem extends UnityPlayerActivity
{
	public interface IOnActivityResultListener
	{
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	public interface IOnNewIntent
	{
		void onNewIntent(Intent intent);
	}

	private IOnActivityResultListener _onActivityResultListener;

	private IOnNewIntent _onNewIntentListener;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void setActivityResultListener(IOnActivityResultListener listener)
	{
		_onActivityResultListener = listener;
	}

	public void setNewIntentListener(IOnNewIntent listener)
	{
		_onNewIntentListener = listener;
	}

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data)
	{
		if (_onActivityResultListener != null)
			_onActivityResultListener.onActivityResult(requestCode, resultCode,
					data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onNewIntent(Intent newIntent)
	{
		super.onNewIntent(newIntent);

		if (_onNewIntentListener != null)
			_onNewIntentListener.onNewIntent(newIntent);
	}

	/**
	 * Any failure, including a null current activity, an empty name or a lookup exception, yields
	 * false rather than throwing.
	 */
	public static boolean isInstalled(String packageNM)
	{
		Context ctx = UnityPlayer.currentActivity;
		boolean installed = false;
		if (ctx == null)
		{
			Log.e("Unity", "context is null(SystemInfo.isInstalled()");
		}
		else
		{
			if (packageNM == null || packageNM.length() == 0)
			{
				Log.e("Unity", "packageName is null(SystemInfo.isInstalled()");
			}
			else
			{
				try
				{
					packageNM = extractPackageName(packageNM);
					final PackageInfo pinfo = ctx.getPackageManager()
							.getPackageInfo(packageNM, 0);

					if (pinfo != null)
					{
						installed = true;
					}
				}
				catch (final PackageManager.NameNotFoundException nnfe)
				{

				}
				catch (final Exception ex)
				{

				}
			}
		}

		return installed;
	}

	/**
	 * Worked cases: "id=com.a.b&hl=en" gives "com.a.b"; "com.a.b&x=1" has its '=' after the '&',
	 * so it also gives "com.a.b"; "id=com.a.b" gives "com.a.b"; a plain name comes back unchanged.
	 */
	public static String extractPackageName(String packageNM)
	{
		final int AN = packageNM.indexOf('&');
		if (AN == -1)
		{
			// "id="の文字列が無いかチェック
			final int ID = packageNM.indexOf('=');
			if (ID != -1)
			{
				packageNM = packageNM.substring(ID + 1);
			}
		}
		else
		{
			final int E = packageNM.indexOf('=');
			if (E == -1 || E > AN)
				packageNM = packageNM.substring(0, AN);
			else
				packageNM = packageNM.substring(E + 1, AN);
		}
		return packageNM;
	}

	/**
	 * Returns the device's API level, for example 21 on Android 5.0.
	 */
	public static int osVersion()
	{
		return Build.VERSION.SDK_INT;
	}
}
