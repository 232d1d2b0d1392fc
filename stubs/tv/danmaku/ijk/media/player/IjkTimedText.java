// Stands for ijkplayer's IjkTimedText (tv.danmaku.ijk.media.player): one caption as the engine hands it to its timed-text listener.
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

public final class IjkTimedText {
    private final Rect bounds;
    private final String text;

    public IjkTimedText(Rect bounds, String text) {
        this.bounds = bounds;
        this.text = text;
    }

    public Rect getBounds() { return bounds; }

    public String getText() { return text; }
}
