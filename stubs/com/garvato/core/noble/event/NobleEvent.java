// Stand-in for the host core's noble event of the app event bus.
package com.garvato.core.noble.event;

/**
 * A noble notice on the app event bus: its id and its message.
 */
public class NobleEvent<T> {
    public final int MsgId;
    private final T message;

    /** A notice that carries only its message (the noble level a card shows). */
    public NobleEvent(T message) {
        this(message, 0);
    }

    public NobleEvent(T message, int msgId) {
        this.message = message;
        this.MsgId = msgId;
    }

    public T getMessage() {
        return message;
    }
}
