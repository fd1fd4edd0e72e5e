/*
 * Constants shared by the replay container: level values 1 to 3 used to sort and stage components,
 * and simple class names that getComponentLevel compares with each component's runtime simple
 * name.
 */
package com.yy.mobile.ui.mobilelive.replay.uicore;

import com.yy.mobile.ui.chatemotion.ChatEmotionComponent;
import com.yy.mobile.ui.mobilelive.MobileLiveReplayChatComponent;
import com.yy.mobile.ui.mobilelive.MobileLiveReplayLikeFragment;
import com.yy.mobile.ui.mobilelive.ReplayControlFragment;
import com.yy.mobile.ui.mobilelive.ReplayVideoFragment;
import com.yy.mobile.ui.mobilelive.danmumvp.ReplayDanMuComponent;
import com.yy.mobile.util.DontProguardClass;

/**
 * 组件常量
 */
@DontProguardClass
public class ComponentConst {

    //组件id
    public static final String MOBILELIVE_REPLAY_VIDEO_COMPONENT_ID = "mobile_replay_video_component";


    //组件层级
    public static final int COMPONENT_LEVEL_ONE = 1;
    public static final int COMPONENT_LEVEL_TWO = 2;
    public static final int COMPONENT_LEVEL_THREE = 3;

    //Fragment tag
    public static final String REPLAY_VIDEO_FRAGMENT = ReplayVideoFragment.class.getSimpleName();
    /**
     * Taken from the classes themselves, so renaming a class keeps the match; a subclass has its
     * own simple name and falls through to level three.
     */
    public static final String REPLAY_CONTROL_FRAGMENT = ReplayControlFragment.class.getSimpleName();
    public static final String REPLAY_CHAT_COMPONENT = MobileLiveReplayChatComponent.class.getSimpleName();
    public static final String REPLAY_LIKE_FRAGMENT = MobileLiveReplayLikeFragment.class.getSimpleName();
    public static final String CHAT_EMOTION_COMPONENT = ChatEmotionComponent.class.getSimpleName();
    public static final String REPLAY_DANMU_COMPONENT = ReplayDanMuComponent.class.getSimpleName();
}
