// Stand-in for the Vungle SDK's EventListener: the ad events that VunglePub reports.
package com.vungle.publisher;

public interface EventListener {
	void onVideoView(boolean isCompletedView, int watchedDuration, int videoDuration);

	void onAdUnavailable(String reason);

	void onAdStart();

	void onAdEnd(boolean wasCallToActionClicked);

	void onAdPlayableChanged(boolean isAdPlayable);
}
