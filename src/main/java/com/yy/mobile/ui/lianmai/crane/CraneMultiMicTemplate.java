package com.yy.mobile.ui.lianmai.crane;

import com.yy.mobile.ui.lianmai.mobilelive.MobileLiveMultiMicBaseComponentContainer;
import com.yy.mobile.ui.lianmai.mobilelive.MultiMicComponentTemplate;

/**
 * The crane room's multi-mic (vertical template 10): the multi-mic room in the crane container.
 */
public class CraneMultiMicTemplate extends MultiMicComponentTemplate {

    @Override
    protected MobileLiveMultiMicBaseComponentContainer createContainer() {
        return new CraneMultiMicContainer();
    }
}
