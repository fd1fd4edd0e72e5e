package com.garvato.core.signin.info;

/**
 * Whether the user has signed in today, parsed from its info JSON.
 */
public class CheckSignedRespInfo {
    public int is_sign;
}
