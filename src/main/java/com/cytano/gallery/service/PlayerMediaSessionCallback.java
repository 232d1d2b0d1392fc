package com.cytano.gallery.service;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import playback.PlayerProvider;

public class PlayerMediaSessionCallback extends MediaSessionCompat.Callback {

    private final PlayerProvider provider;

    /**
     * The host is fetched from the provider on each callback, so a replaced host is picked up
     * without rebuilding this callback.
     */
    PlayerMediaSessionCallback(PlayerProvider provider){
        this.provider=provider;
    }

    @Override
    public void A() {
        provider.getPlayerHost().videoPlayer.prepareVideo();
    }

    @Override
    public void C() {
        System.out.println("stop");
    }

    @Override
    public void f() {
        System.out.println("asdf");
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        // The extra may be missing, hence the null check; the event is always passed on to the
        // superclass.
        KeyEvent keyEvent = (KeyEvent) mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent != null) {
            System.out.println("事件:" + keyEvent.getKeyCode());
            keyEvent.getKeyCode();
        }
        return super.onMediaButtonEvent(mediaButtonEvent);
    }

    @Override
    public void h() {
        provider.getPlayerHost().videoPlayer.onVideoPause();
    }

    @Override
    public void i() {
        provider.getPlayerHost().videoPlayer.onVideoResume();
    }

    @Override
    public void r() {
        System.out.println("123");
    }

    @Override
    public void s(long position) {
        // Seeks through the host itself rather than through videoPlayer like the other handlers.
        provider.getPlayerHost().seekTo(position);
    }

    @Override
    public void z() {
        provider.getPlayerHost().videoPlayer.fastForward();
    }
}
