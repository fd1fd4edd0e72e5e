package com.garvato.core.signin.info;

/**
 * The answer to a sign-in, parsed from its info JSON: today's sign-in state with the texts of the sign view.
 */
public class SignInRespInfo extends SignDetailsTodayRespInfo {
    /** Set by the core from the result code: whether the success prompt is shown. */
    public boolean showSuccess;
}
