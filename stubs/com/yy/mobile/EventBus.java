// Stand-in for the host app's event bus: posted events reach every subscriber of their type as an Rx stream.
package com.yy.mobile;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus("Default");

    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    private final String name;

    protected EventBus(String name) {
        this.name = name;
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** A bus of its own; events are handed on as they come, so the capacity bounds nothing here. */
    public static EventBus newInstance(int capacity, String name) {
        return new EventBus(name);
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /** The events of the given type posted from now on. */
    public <T> Observable<T> ofType(Class<T> type) {
        return bus.ofType(type);
    }

    @Override
    public String toString() {
        return "EventBus(" + name + ")";
    }

    // The same operation under the other names the callers use.
    public <T> Observable<T> observe(Class<T> type) { return ofType(type); }
    public <T> Observable<T> register(Class<T> type) { return ofType(type); }
}
