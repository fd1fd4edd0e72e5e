package com.yy.mobile.ui.chatemotion.uicore;

import com.garvato.core.IBaseCore;

/**
 * Declares read-only checks for chat, public screen, private chat, gift, room and audio filtering,
 * a per-user check, and an emotion switch with a setter.
 */
public interface LiveFilterCore extends IBaseCore {
    public boolean isChatFilterOn();

    public boolean isUserFiltered(long uid, long filterTime);

    public boolean isPublicScreenFiltered();

    public boolean isPrivateChatFiltered();

    public boolean isGiftFiltered();

    public boolean isRoomFiltered();

    public boolean isEmotionEnabled();

    public boolean isAudioFiltered();

    public void setEmotionEnabled(boolean enabled);
}
