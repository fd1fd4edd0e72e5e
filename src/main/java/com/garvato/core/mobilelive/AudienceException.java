package com.garvato.core.mobilelive;

/**
 * Audience simulation used without its data.
 */
public class AudienceException extends RuntimeException {
    public AudienceException(String message) {
        super(message);
    }

    public AudienceException(Throwable cause) {
        super(cause);
    }
}
