/*
 * LiveEvent payload pairing a type byte with any content object; only the content has a getter.
 */
package backup;

import com.jeremyliao.liveeventbus.core.LiveEvent;

public final class EventMessage implements LiveEvent {
    private byte type;
    private Object content;

    public EventMessage(byte b, Object obj) {
        this.type = b;
        this.content = obj;
    }

    public final Object getContent() {
        return this.content;
    }
}
