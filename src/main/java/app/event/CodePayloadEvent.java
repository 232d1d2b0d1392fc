/*
 * LiveEventBus event that carries a final byte code together with an untyped payload reference,
 * both set once.
 */
package app.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

public class CodePayloadEvent implements LiveEvent {
    public final byte code;
    public final Object payload;

    public CodePayloadEvent(byte code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
