package com.garvato.core.mobilelive;

/**
 * What the mobile-live chat input is used for.
 */
public enum EditTextMode {
    EDIT_CHAT_MODE,
    EDIT_GIFT_NUM_MODE
}
