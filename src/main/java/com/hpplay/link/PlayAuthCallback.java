/*
 * Takes the received text, builds an authorization from it, stores that in the connection's
 * extraInfo, and resends the play through sendConnectRequest using the owning request's listener,
 * type code, URL and flags.
 */
package com.hpplay.link;

import com.hpplay.callback.TextCallback;
import com.hpplay.util.AirPlayManager;

class PlayAuthCallback implements TextCallback
{
    @Override
    public void onTextReceived(String referrence)
    {
        owner.connection.extraInfo = AirPlayManager.buildAuthorization(referrence);
        owner.connection.sendConnectRequest(owner.listener, owner.typeCode, owner.url, owner.flags, owner.connection.extraInfo);
    }
    
    PlayAuthCallback(VideoPlayRequest owner) {
		this.owner = owner;
	}
    
    final VideoPlayRequest owner;
}
