/*
 * Checks, under Robolectric, the messages the ad wrapper sends to Unity objects, and the pause and
 * resume it logs.
 */
package com.pritario.vungle;

import static org.junit.Assert.*;

import com.solbelor.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VungleWrapperTest {
	@Before
	public void launch() {
		Device.launchGame();
	}

	static List<String> messagesTo(String object) {
		// The comma after the object name keeps shared prefixes apart, so filtering for Ads does
		// not pick up messages sent to AdsManager.
		return Device.logs("UnityPlayer").stream().filter(m -> m.startsWith("UnitySendMessage(" + object + ",")).collect(Collectors.toList());
	}

	@Test
	public void displayAdvertPlaysTheCachedAdAndForwardsItsEvents() {
		VungleWrapper.init("vungle-app-id", "Ads");
		VungleWrapper.displayAdvert();
		VungleWrapper.pause();
		VungleWrapper.resume();
		// Order matters here: the cached-ad notice is expected last, after the ad's start, view
		// report and end.
		assertEquals(Arrays.asList("UnitySendMessage(Ads, OnVungleAdStart, )",
				"UnitySendMessage(Ads, OnVungleView, [true,15000,15000])", "UnitySendMessage(Ads, OnVungleAdEnd, )",
				"UnitySendMessage(Ads, OnVungleCachedAdAvaliable, )"), messagesTo("Ads"));
		assertEquals(Arrays.asList("SDK paused", "SDK resumed"), Device.logs("Vungle"));
	}

	@Test
	public void withoutAnAppIdNoAdIsAvailable() {
		// With an empty app id, only the unavailable message is expected.
		VungleWrapper.init("", "NoAds");
		VungleWrapper.displayAdvert();
		assertEquals(Arrays.asList("UnitySendMessage(NoAds, OnVungleAdUnavaliable, )"), messagesTo("NoAds"));
	}
}
