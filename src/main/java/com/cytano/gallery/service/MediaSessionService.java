/*
 * Keeps one media session and one media notification for a player. A client binds, gets the
 * service through the binder and calls setActivity to open a session. It then hands over title,
 * artist, album, duration, position, speed and state through the setters and calls
 * updatePlaybackState to publish them. The setters only store fields: nothing reaches the session
 * or the notification until updatePlaybackState runs. Notification buttons send media-button
 * intents back to onStartCommand, which passes them to the session's callback. release closes the
 * session and removes the notification, and onDestroy calls it too.
 */
package com.cytano.gallery.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.media.session.MediaSession;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.KeyEvent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.session.MediaButtonReceiver;

import com.cytano.gallery.player.SimplePlayerActivity;
import com.cytano.gallery.preview.R;

import app.player.NotificationBuilders;
import app.player.PlayerProvider;

/**
 * Bound by SimplePlayerActivity for background play: owns the media session that routes media
 * buttons to the player, and the media notification that shows what plays.
 */
public class MediaSessionService extends Service {
    private static final String CHANNEL_ID = "video_player";
    private static final int NOTIFICATION_ID = 1;
    /**
     * One binder is shared by every client; its getService returns this service object itself, so
     * clients call its methods directly in the same process.
     */
    private final IBinder binder = new MediaSessionBinder();
    private MediaSessionCompat mediaSession;
    private String title = "", artist = "", album = "";
    private long duration, position;
    private float speed = 1f;
    private int state = PlaybackStateCompat.STATE_NONE;

    public class MediaSessionBinder extends Binder {
        public MediaSessionService getService() {
            return MediaSessionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Notification buttons come back here as media button intents. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Before setActivity, or after release, there is no session, so button intents that arrive
        // then are dropped.
        if (mediaSession != null) MediaButtonReceiver.handleIntent(mediaSession, intent);
        // Not sticky, so the system does not recreate a killed service just to redeliver a button
        // press.
        return START_NOT_STICKY;
    }

    public void setActivity(SimplePlayerActivity activity) {
        // Releasing first means each call replaces any earlier session and clears its
        // notification, so only one session is open at a time.
        release();
        mediaSession = new MediaSessionCompat(this, "SimplePlayerActivity");
        mediaSession.setCallback(new PlayerMediaSessionCallback(new PlayerProvider(activity)));
        mediaSession.setActive(true);
    }

    public void setDuration(long duration) { this.duration = duration; }

    public void setPosition(long position) { this.position = position; }

    public void setSpeed(float speed) { this.speed = speed; }

    public void setTitle(String title) { this.title = title; }

    public void setArtist(String artist) { this.artist = artist; }

    public void setAlbum(String album) { this.album = album; }

    /** A PlaybackStateCompat state; updatePlaybackState publishes it. */
    public void setState(int state) { this.state = state; }

    /** Publishes state, position, speed and metadata to the session, and refreshes the notification. */
    public void updatePlaybackState() {
        if (mediaSession == null) return;
        // Only STATE_PLAYING counts as playing; paused, buffering or none all offer Play instead
        // of Pause.
        boolean playing = state == PlaybackStateCompat.STATE_PLAYING;
        // Seek, fast-forward and stop are offered in every state; exactly one of pause or play is
        // added, e.g. while playing the mask holds PAUSE and not PLAY.
        long actions = PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_STOP
                | (playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY);
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions).setState(state, position, speed).build());
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration).build());
        // Below API 26 the session is still updated, but no notification is posted, because
        // NotificationChannel needs Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists keeps that channel, so this can run on every
        // update.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.player_notification_channel), NotificationManager.IMPORTANCE_LOW));
        // setOngoing(playing) keeps the notification from being swiped away only while playing;
        // compact view indices 0 and 1 are the play/pause action and the fast-forward action, in
        // the order they are added.
        Notification notification = NotificationBuilders.createBuilder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.video_play)
                .setContentTitle(title)
                .setContentText(artist + " - " + album)
                .setOngoing(playing)
                .addAction(action(playing ? R.drawable.video_pause : R.drawable.video_play,
                        getString(playing ? R.string.player_pause : R.string.player_play),
                        playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY))
                .addAction(action(R.drawable.video_forward_icon, getString(R.string.player_fast_forward), PlaybackStateCompat.ACTION_FAST_FORWARD))
                .setStyle(new Notification.MediaStyle()
                        .setMediaSession((MediaSession.Token) mediaSession.getSessionToken().getToken())
                        .setShowActionsInCompactView(0, 1))
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    private Notification.Action action(int icon, String label, long action) {
        // Each action becomes a media-button key event, e.g. ACTION_PAUSE maps to
        // KEYCODE_MEDIA_PAUSE. The key code is also the PendingIntent request code, so the play,
        // pause and fast-forward intents stay separate and do not overwrite one another.
        int keyCode = PlaybackStateCompat.toKeyCode(action);
        // The intent names this service explicitly, so a tap is delivered to onStartCommand.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(this, MediaSessionService.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return new Notification.Action.Builder(Icon.createWithResource(this, icon), label,
                PendingIntent.getService(this, keyCode, intent, PendingIntent.FLAG_IMMUTABLE)).build();
    }

    /**
     * Works when no session exists; the notification is cancelled either way.
     */
    public void release() {
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
