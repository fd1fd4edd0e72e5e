package com.garvato.core;

/**
 * An error a core hands to its clients: where it came from, its code and an optional message.
 */
public class CoreError {
    public enum Domain {
        Channel, User
    }

    public final Domain domain;
    public final int code;
    public final String message;

    public CoreError(Domain domain, int code) {
        this(domain, code, null);
    }

    public CoreError(Domain domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }
}
