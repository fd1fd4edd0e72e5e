package com.yy.mobile.ui.chatemotion.uicore;

import com.garvato.core.IBaseCore;


public interface IBaseChatEmotionCore extends IBaseCore {
    void refreshEmotions();
}

