// Stand-in for the host live API library's VoiceRoomApi.
package com.yy.mobile.liveapi.voiceroom;

import android.app.Activity;
import com.yy.mobile.ui.utils.dialog.BaseDialog;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Voice-room dialogs and settings offered to the host.
 */
public abstract class VoiceRoomApi extends BaseApi {

    public abstract void setProgramInfoUid(long uid);

    public abstract String getWebUrl();

    public abstract BaseDialog showRealNameAuthDialog(Activity activity);

    public abstract BaseDialog showInviteDialog(Activity activity, String defaultStartTitle);

    public abstract void closeMusicComponent();

    public abstract void switchChatPlugin(boolean open);
}
