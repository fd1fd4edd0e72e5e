package com.garvato.core.mic.uicore;

import android.support.v4.app.DialogFragment;

/**
 * The room's mic and online panel, which the audience bar's "more" icon shows.
 */
public interface MicOrderUiCore {
    DialogFragment getAudienceListFragment();
}
