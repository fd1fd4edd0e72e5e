package com.yy.mobile.ui.publicchat;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.anchorInfoCard.uicore.IAnchorInfoCardClient;

/**
 * A user's nickname in a chat line: a tap asks for the user's card (IAnchorInfoCardClient
 * onShowPersonCard). The text keeps its colour and has no underline.
 */
public class UserClickSpan extends ClickableSpan {

    private final boolean clickable;
    private final long uid;

    public UserClickSpan(boolean clickable, long uid) {
        this.clickable = clickable;
        this.uid = uid;
    }

    @Override
    public void onClick(View widget) {
        if (clickable && uid != 0) {
            ICoreManagerBase.notifyClients(IAnchorInfoCardClient.class, "onShowPersonCard", uid);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
