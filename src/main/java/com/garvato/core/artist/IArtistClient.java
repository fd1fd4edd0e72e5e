package com.garvato.core.artist;

import com.garvato.core.ICoreClient;

/**
 * Listener type for artist and fans callbacks; notifyClients finds them by name (e.g. onArtistSignInfo, onArtistSign).
 */
public interface IArtistClient extends ICoreClient {
}
