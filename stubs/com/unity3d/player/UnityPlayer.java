// Stand-in for Unity's UnityPlayer: the current activity, and UnitySendMessage logged instead of
// reaching a C# script.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("UnityPlayer", "UnitySendMessage(" + object + ", " + method + ", " + message + ")");
	}
}
