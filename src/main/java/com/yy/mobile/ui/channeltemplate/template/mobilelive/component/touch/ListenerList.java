package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of a touch component, in the order they were attached; each is attached at most once.
 */
public class ListenerList<T> {
    private final List<T> listeners = new ArrayList<>();

    public void attach(T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void detach(T listener) {
        listeners.remove(listener);
    }

    /** A copy, so a listener may detach while the touch is dispatched. */
    public List<T> getListeners() {
        return new ArrayList<>(listeners);
    }
}
