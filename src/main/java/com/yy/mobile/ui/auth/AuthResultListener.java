package com.yy.mobile.ui.auth;

import com.garvato.core.mobilelive.AnchorAuthResult;

/**
 * auth result call back
 */
public interface AuthResultListener {
    /**
     * The dispatcher implementation ignores a null result.
     */
    void onAuthResult(AnchorAuthResult result);
}
