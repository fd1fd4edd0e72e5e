// Stand-in for the host core's noble event of the app event bus.
package com.garvato.core.noble.event;

/**
 * A noble notice on the app event bus: its id and its message.
 */
public class NobleEvent<T> {
    public final int MsgId;
    private final T message;

    public NobleEvent(T message, int msgId) {
        this.message = message;
        this.MsgId = msgId;
    }

    public T getMessage() {
        return message;
    }
}
