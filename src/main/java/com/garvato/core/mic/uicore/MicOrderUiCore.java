package com.garvato.core.mic.uicore;

import android.support.v4.app.DialogFragment;

public interface MicOrderUiCore {
    default DialogFragment getAudienceListFragment() { return null; }
}
