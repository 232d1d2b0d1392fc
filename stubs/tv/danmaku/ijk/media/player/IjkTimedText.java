// Stands for ijkplayer's IjkTimedText (tv.danmaku.ijk.media.player): one caption as the engine hands it to its timed-text listener.
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

public final class IjkTimedText {
    private final String text;

    /** The engine places ExoPlayer's cues itself, so the bounds are not kept. */
    public IjkTimedText(Rect bounds, String text) {
        this.text = text;
    }

    public String getText() { return text; }
}
