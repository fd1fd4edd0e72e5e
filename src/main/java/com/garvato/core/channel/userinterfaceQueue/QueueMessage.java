/*
 * Carries one queued item: the payload passed to onExecute listeners, how long to wait after it
 * before the next dispatch, and a priority value.
 */
package com.garvato.core.channel.userinterfaceQueue;

/**
 * compareTo orders by ascending priority. equals and hashCode use only data, so messages with
 * the same data but different delay or priority are equal.
 */
public class QueueMessage implements Comparable {

    /**
     * Milliseconds the dispatcher waits after delivering this message before it takes the next
     * one.
     */
    public long delay;

    public Object data;

    /**
     * Defaults to 0 with the two-argument constructor; DelayedMessageQueue dispatches by list
     * position and never reads it.
     */
    public int priority;

    public QueueMessage() {
    }

    public QueueMessage(long delay, Object data) {
        this.delay = delay;
        this.data = data;
    }

    public QueueMessage(long delay, Object data, int priority) {
        this.delay = delay;
        this.data = data;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueueMessage message = (QueueMessage) o;

        if (data != null ? !data.equals(message.data) : message.data != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "QueueMessage{" +
                "delay=" + delay +
                ", data=" + data +
                '}';
    }

    @Override
    public int compareTo(Object another) {
        QueueMessage another2 = (QueueMessage) another;
        // The sign of the difference gives the order: priority 3 against 1 returns 2, so the lower
        // priority sorts first.
        return this.priority - another2.priority;
    }
}
