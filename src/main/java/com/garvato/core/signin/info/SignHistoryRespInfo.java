package com.garvato.core.signin.info;

/**
 * The sign-in history, parsed from its info JSON; its listeners read nothing of it yet.
 */
public class SignHistoryRespInfo {
}
