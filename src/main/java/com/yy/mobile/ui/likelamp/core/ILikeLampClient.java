package com.yy.mobile.ui.likelamp.core;

import com.garvato.core.ICoreClient;

/**
 * Marker for receivers of the like-lamp events (lamp lists, config, month state, trial, renew, machine lamps).
 */
public interface ILikeLampClient extends ICoreClient {
}
