/*
 * Connects the Vungle ad SDK to a Unity game through static methods that Unity calls to initialise
 * the SDK with the current activity, play an ad, and pass on pause and resume. Init registers one
 * listener that relays each SDK event as a message to the Unity object named at init time, so
 * events reach Unity only after init has run.
 */
package com.pritario.vungle;

import com.unity3d.player.UnityPlayer;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.json.JSONArray;

public class VungleWrapper {

	public static void init(String appID, final String unityObjectName) {
		final VunglePub vunglePub = VunglePub.getInstance();

        vunglePub.init(UnityPlayer.currentActivity, appID);

        // The listener captures unityObjectName, which is why that parameter is final.
        final EventListener listener = new EventListener(){

            @Override
            public void onVideoView(boolean isCompletedView, int watchedDuration, int videoDuration){
            	// The view result is sent as a JSON array in the order completed, watched, total,
            	// for example [true,15,30].
            	JSONArray array = new JSONArray();
            	array.put(isCompletedView);
            	array.put(watchedDuration);
            	array.put(videoDuration);
                // Message names must match the receiving Unity method names exactly, spelling
                // included.
                UnityPlayer.UnitySendMessage(unityObjectName, "OnVungleView", array.toString());
            }

            @Override
            public void onAdUnavailable(String reason){
            	
                // The reason is dropped, so Unity receives an empty string.
                UnityPlayer.UnitySendMessage(unityObjectName, "OnVungleAdUnavaliable", "");
            }

            @Override
            public void onAdStart() {
            	
                UnityPlayer.UnitySendMessage(unityObjectName, "OnVungleAdStart", "");
            }

            @Override
            public void onAdEnd(boolean wasCallToActionClicked){
            	
                // Whether the call to action was clicked is not passed on.
                UnityPlayer.UnitySendMessage(unityObjectName, "OnVungleAdEnd", "");
            }

            @Override
            public void onAdPlayableChanged(boolean isAdPlayable) {
			    // Only a change to playable is reported, and becoming unplayable sends nothing.
			    if (isAdPlayable) {                
                     UnityPlayer.UnitySendMessage(unityObjectName, "OnVungleCachedAdAvaliable", "");
				} 
            }

        };

        vunglePub.addEventListeners(listener);
	}

    public static void displayAdvert() {
        VunglePub.getInstance().playAd();
    }

    public static void pause() {
        VunglePub.getInstance().onPause();
    }   

    public static void resume() {
        VunglePub.getInstance().onResume();
    }   
}
