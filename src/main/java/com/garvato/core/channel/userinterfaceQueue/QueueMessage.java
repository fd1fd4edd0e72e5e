package com.garvato.core.channel.userinterfaceQueue;

/**
 * compareTo orders by ascending priority. equals and hashCode use only object, so messages with
 * the same object but different delay or priority are equal.
 */
public class QueueMessage implements Comparable {

    /**
     * Milliseconds the queue waits after dispatching this message before dispatching the next.
     */
    public long delay;

    public Object object;

    public int priority;

    public QueueMessage() {
    }

    public QueueMessage(long delay, Object object) {
        this.delay = delay;
        this.object = object;
    }

    public QueueMessage(long delay, Object object, int priority) {
        this.delay = delay;
        this.object = object;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueueMessage message = (QueueMessage) o;

        if (object != null ? !object.equals(message.object) : message.object != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return object != null ? object.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "QueueMessage{" +
                "delay=" + delay +
                ", object=" + object +
                '}';
    }

    @Override
    public int compareTo(Object another) {
        QueueMessage another2 = (QueueMessage) another;
        return this.priority - another2.priority;
    }
}
