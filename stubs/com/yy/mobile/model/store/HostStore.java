// Stand-in for the host app's state store: the HostState the host app last set (no host connected until then).
package com.yy.mobile.model.store;

public enum HostStore {
    INSTANCE;

    private volatile HostState state = new HostState(null, null, "");

    public HostState getState() {
        return state;
    }

    /** The host app's call when its state changes. */
    public void setState(HostState newState) {
        state = newState;
    }

    public HostState get() { return getState(); }
}
