package com.garvato.core.signin;

import com.garvato.core.ICoreClient;

/**
 * Listener type for sign-in callbacks; notifyClients finds them by name (e.g. onCheckSigned, onSignedIn).
 */
public interface ISignInClient extends ICoreClient {
}
