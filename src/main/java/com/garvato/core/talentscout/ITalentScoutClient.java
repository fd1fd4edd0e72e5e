package com.garvato.core.talentscout;

import com.garvato.core.ICoreClient;

/**
 * Listener type for talent scout callbacks; notifyClients finds them by name (e.g. onTalentScoutInfo).
 */
public interface ITalentScoutClient extends ICoreClient {
}
