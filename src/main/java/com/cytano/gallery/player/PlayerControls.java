/*
 * Declares play, seek, pause and playback-state operations for a player.
 */
package com.cytano.gallery.player;

public interface PlayerControls {
    void play();

    void seekTo(long pos);

    void pause();

    void setPlaybackState(int state, boolean isplay);
}
