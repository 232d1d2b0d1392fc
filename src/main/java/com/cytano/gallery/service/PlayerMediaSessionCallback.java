/*
 * Routes media session commands to the player reached through the PlayerProvider. Prepare, pause,
 * play and fast-forward go to the activity's videoPlayer, and seeking goes through the activity
 * itself. Stop, skip-to-next and rewind only print to standard output. Each call fetches the
 * activity from the provider again, so no player reference is kept here.
 */
package com.cytano.gallery.service;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import app.player.PlayerProvider;

public class PlayerMediaSessionCallback extends MediaSessionCompat.Callback {

    private final PlayerProvider provider;

    /**
     * Package-private, so only code in the service package can create it.
     */
    PlayerMediaSessionCallback(PlayerProvider provider){
        this.provider=provider;
    }

    @Override
    public void onPrepare() {
        provider.getActivity().videoPlayer.prepareVideo();
    }

    @Override
    public void onStop() {
        System.out.println("stop");
    }

    @Override
    public void onSkipToNext() {
        System.out.println("asdf");
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        KeyEvent keyEvent = (KeyEvent) mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent != null) {
            System.out.println("事件:" + keyEvent.getKeyCode());
            keyEvent.getKeyCode();
        }
        // Returning the superclass result keeps the default mapping of button presses onto onPlay,
        // onPause and the other callbacks.
        return super.onMediaButtonEvent(mediaButtonEvent);
    }

    @Override
    public void onPause() {
        provider.getActivity().videoPlayer.onVideoPause();
    }

    @Override
    public void onPlay() {
        provider.getActivity().videoPlayer.onVideoResume();
    }

    @Override
    public void onRewind() {
        System.out.println("123");
    }

    @Override
    public void onSeekTo(long position) {
        provider.getActivity().seekTo(position);
    }

    @Override
    public void onFastForward() {
        provider.getActivity().videoPlayer.fastForward();
    }
}
