package com.yy.mobile.ui.lianmai.mobilelive;

import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveMultiMicWatchVideoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveVideoComponent;
import com.yy.mobile.ui.lianmai.crane.CraneDanMuComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicModulComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicProgramInfoFragment;

/**
 * Load order of the multi-mic room's components (MobileLiveMultiMicBaseComponentContainer.getComponentLevel):
 * first the room's video, the anchor's info, the audience strip and the guest's own camera; then the bottom bar,
 * the room modules and the crane room's danmu; everything else last. A wave goes on once each of its components has
 * been added, so none of the first two is a popup that is only added when shown.
 */
final class ComponentLevels {
    static final Class<?> FIRST_LEVEL_1 = MobileLiveMultiMicWatchVideoComponent.class;
    static final Class<?> FIRST_LEVEL_2 = MobileLiveMultiMicProgramInfoFragment.class;
    static final Class<?> FIRST_LEVEL_3 = MultiMicOnlineAudienceComponent.class;
    static final Class<?> FIRST_LEVEL_4 = MobileLiveVideoComponent.class;
    static final Class<?> SECOND_LEVEL_1 = MobileLiveAnchorBasicFunctionComponent.class;
    static final Class<?> SECOND_LEVEL_2 = MobileLiveMultiMicModulComponent.class;
    static final Class<?> SECOND_LEVEL_3 = CraneDanMuComponent.class;

    private ComponentLevels() {
    }
}
