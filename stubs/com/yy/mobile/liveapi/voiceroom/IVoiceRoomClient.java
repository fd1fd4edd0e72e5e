// Stand-in for the host core's voice room listener type.
package com.yy.mobile.liveapi.voiceroom;

import com.garvato.core.ICoreClient;

/**
 * Listener type for voice room callbacks; notifyClients finds them by name (e.g. onVoiceRoomProgramInfoInit).
 */
public interface IVoiceRoomClient extends ICoreClient {
}
