package com.garvato.core.mic;

import com.garvato.core.IBaseCore;

/**
 * Clears the tracked mic positions and cancels any pending delayed mic check.
 */
public interface IMicCore extends IBaseCore {

    void resetMicState();
}
