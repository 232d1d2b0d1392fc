// Stands for ijkplayer's AbstractMediaPlayer (tv.danmaku.ijk.media.player): keeps an engine's listeners and tells them its events.
package tv.danmaku.ijk.media.player;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    /**
     * Unlike ijkplayer's class, this stub has no notify method for buffering, error or info. Those
     * listeners are kept but never called.
     */
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnTimedTextListener onTimedText;

    @Override public final void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    @Override public final void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    @Override public final void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBufferingUpdate = l; }
    @Override public final void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
    @Override public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChanged = l; }
    @Override public final void setOnErrorListener(OnErrorListener l) { onError = l; }
    @Override public final void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    public final void setOnTimedTextListener(OnTimedTextListener l) { onTimedText = l; }

    protected final void notifyOnPrepared() { if (onPrepared != null) onPrepared.onPrepared(this); }
    protected final void notifyOnCompletion() { if (onCompletion != null) onCompletion.onCompletion(this); }
    protected final void notifyOnSeekComplete() { if (onSeekComplete != null) onSeekComplete.onSeekComplete(this); }
    protected final void notifyOnTimedText(IjkTimedText text) { if (onTimedText != null) onTimedText.onTimedText(this, text); }

    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (onVideoSizeChanged != null) onVideoSizeChanged.onVideoSizeChanged(this, width, height, sarNum, sarDen);
    }
}
