package com.garvato.core.mobilelive;

/**
 * Audience simulation used without its data.
 */
public class AudienceException extends Exception {
    public AudienceException(String message) {
        super(message);
    }

    public AudienceException(Throwable cause) {
        super(cause);
    }
}
