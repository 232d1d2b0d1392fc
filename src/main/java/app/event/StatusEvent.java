/*
 * LiveEventBus event holding one byte status, the payload that LiveEventPoster sends on each of
 * its channels.
 */
package app.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

public final class StatusEvent implements LiveEvent {
    private final byte status;

    public final byte getStatus() {
        return this.status;
    }

    public StatusEvent(byte status) {
        super();
        this.status = status;
    }
}
