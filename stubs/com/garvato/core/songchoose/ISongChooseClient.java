// Stand-in for the host core's song choose listener type.
package com.garvato.core.songchoose;

import com.garvato.core.ICoreClient;

/**
 * Listener type for song choose callbacks; notifyClients finds them by name (e.g. onSongChooseUserForceExitLive).
 */
public interface ISongChooseClient extends ICoreClient {
}
