package com.garvato.core.mobilelive;

import com.garvato.core.IBaseCore;

/**
 * Optional helper of mobile live (an assist device); MobileLiveCoreImpl enables it when one is
 * registered.
 */
public interface IMobileLiveAssistCore extends IBaseCore {
    void setEnabled(boolean enabled);
}
