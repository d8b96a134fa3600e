// Stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player),
// which no package registry serves. It has only the members that the app's VideoFragment calls.
package com.google.android.youtube.player;

/**
 * A player that plays one video at a time, by its YouTube id.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    /**
     * Gives a player to a listener once it is ready.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
