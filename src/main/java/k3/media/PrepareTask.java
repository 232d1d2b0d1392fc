/*
 * Creates the ExoPlayer from settings stored on the player object and attaches that object as
 * listener. It then gives the player the media source and prepares it paused.
 */
package k3.media;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

/** Label 20: builds the player's ExoPlayer (its load control, loop, speed and surface) and prepares the media source. */
final class PrepareTask implements Runnable {
    private final MyIjkExo2MediaPlayer player;

    PrepareTask(MyIjkExo2MediaPlayer player, int label) {
        this.player = player;
    }

    @Override
    public void run() {
        ExoPlayer.Builder builder = new ExoPlayer.Builder(player.appContext);
        if (player.loadControl != null) builder.setLoadControl(player.loadControl);
        ExoPlayer exo = builder.build();
        player.exoPlayer = exo;
        // The listener is attached before prepare so no state change is missed.
        exo.addListener(player);
        exo.setRepeatMode(player.loopEnabled ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
        if (player.playbackParameters != null) exo.setPlaybackParameters(player.playbackParameters);
        if (player.surface != null) exo.setVideoSurface(player.surface);
        exo.setMediaSource(player.mediaSource);
        exo.prepare();
        // Loading and buffering go ahead, but playback waits for an explicit start.
        exo.setPlayWhenReady(false);
    }
}
