package com.garvato.core.ent;

/**
 * Why a request got no answer, as the transport reports it to IEntClient.onError.
 */
public class EntError {
    public final int code;
    public final String message;

    public EntError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "EntError{code=" + code + ", message=" + message + "}";
    }
}
