// Stand-in for YouTubePlayerSupportFragmentX, the AndroidX form of the YouTube Android Player API's
// player fragment (com.google.android.youtube.player), which no package registry serves. It plays
// nothing: initialize always succeeds, with a player whose loadVideo shows the id that it was given.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {

    private TextView _screen;
    private String _videoId;

    private final YouTubePlayer _player = new YouTubePlayer() {
        @Override
        public void loadVideo(String videoId) {
            _videoId = videoId;
            showVideoId();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _screen = new TextView(inflater.getContext());
        _screen.setGravity(Gravity.CENTER);
        showVideoId();
        return _screen;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _screen = null;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Ignores developerKey and calls back synchronously, unlike the real fragment, whose
        // callback comes later.
        listener.onInitializationSuccess(this, _player, false);
    }

    private void showVideoId() {
        if (_screen != null && _videoId != null) {
            _screen.setText("YouTube video " + _videoId);
        }
    }
}
