/*
 * Client type for the private chat core that adds nothing to ICoreClient.
 */
package com.yy.mobile.ui.privatechat.uicore;

import com.garvato.core.ICoreClient;

public interface IPrivateChatClient extends ICoreClient {
}
