package com.garvato.core.signin.info;

/**
 * The answer to a sign-in, parsed from its info JSON.
 */
public class SignInRespInfo {
    public int is_sign;
    public String server_time;
    public String prompt;
    /** Set by the core from the result code: whether the success prompt is shown. */
    public boolean showSuccess;
}
