// Stand-in for the YouTube Android Player API's YouTubeInitializationResult
// (com.google.android.youtube.player), which no package registry serves.
package com.google.android.youtube.player;

/**
 * Why a player could not be made. The stand-in's player is always made, so it names no reason.
 */
public enum YouTubeInitializationResult {
}
