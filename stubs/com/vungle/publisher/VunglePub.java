// Stand-in for the Vungle SDK's VunglePub: a plain ad SDK with no ad server. After init with an
// app id one ad is cached; playAd plays it in full and caches the next one.
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

import java.util.*;

public class VunglePub {
	static final int AD_LENGTH = 15000;
	private static final VunglePub INSTANCE = new VunglePub();
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private boolean adCached;

	public static VunglePub getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appId) {
		adCached = false;
		if (appId != null && appId.length() > 0) {
			cacheAd(true);
		}
	}

	public void addEventListeners(EventListener... added) {
		listeners.addAll(Arrays.asList(added));
	}

	public void playAd() {
		if (!adCached) {
			for (EventListener l : listeners) l.onAdUnavailable("No cached ad: the SDK has no valid app id");
			return;
		}
		cacheAd(false);
		for (EventListener l : listeners) l.onAdStart();
		for (EventListener l : listeners) l.onVideoView(true, AD_LENGTH, AD_LENGTH);
		for (EventListener l : listeners) l.onAdEnd(false);
		cacheAd(true);
	}

	private void cacheAd(boolean cached) {
		adCached = cached;
		for (EventListener l : listeners) l.onAdPlayableChanged(cached);
	}

	public void onPause() {
		Log.i("Vungle", "SDK paused");
	}

	public void onResume() {
		Log.i("Vungle", "SDK resumed");
	}
}
