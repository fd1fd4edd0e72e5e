/*
 * Takes the received text, builds an authorization from it, keeps it in the connection's
 * extraInfo, and resends through sendConnectRequest using the owning seek request's listener, type
 * code, URL and start position.
 */
package com.hpplay.link;

import com.hpplay.callback.TextCallback;
import com.hpplay.util.AirPlayManager;

class SeekPlayAuthCallback implements TextCallback
{
    SeekPlayAuthCallback(VideoSeekPlayRequest owner) {
        this.owner = owner;
    }
    
    @Override
    public void onTextReceived(String referrence)
    {
        owner.connection.extraInfo = AirPlayManager.buildAuthorization(referrence);
        owner.connection.sendConnectRequest(owner.listener, owner.typeCode, owner.url, owner.startPosition, owner.connection.extraInfo);
    }
    
    final VideoSeekPlayRequest owner;
}
