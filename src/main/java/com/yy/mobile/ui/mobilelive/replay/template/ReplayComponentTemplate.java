package com.yy.mobile.ui.mobilelive.replay.template;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentRoot;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.mobilelive.MobileLiveReplayChatComponent;
import com.yy.mobile.ui.mobilelive.MobileLiveReplayLikeFragment;
import com.yy.mobile.ui.mobilelive.ReplayControlFragment;
import com.yy.mobile.ui.mobilelive.danmumvp.ReplayDanMuComponent;
import com.yy.mobile.ui.mobilelive.replay.uicore.BasicReplayComponentContainer;
import com.yy.mobile.ui.publicchat.model.PublicChatBaseModel;

import java.util.List;

/**
 * The replay screen's template (id 7): the playback controls, the replayed chat, the likes and the replayed danmu,
 * each in its slot of the replay container, which adds them level by level. The video itself is placed by the
 * replay activity once the replay's address is known.
 */
public class ReplayComponentTemplate implements ComponentRoot {
    private BasicReplayComponentContainer container;

    @Override
    public void init(Template template) {
        container = new BasicReplayComponentContainer();
        SparseArray<IComponent> components = new SparseArray<>();
        components.put(R.id.basic_replay_control_component, ReplayControlFragment.newInstance());
        components.put(R.id.basic_replay_chat_component,
                MobileLiveReplayChatComponent.newInstance3(PublicChatBaseModel.ModelType.REPLAY.ordinal()));
        components.put(R.id.basic_replay_like_component, MobileLiveReplayLikeFragment.newInstance());
        components.put(R.id.basic_replay_danmu_component, ReplayDanMuComponent.newInstance());
        container.registerComponents(components);
        container.applyTemplate(template);
    }

    @Override
    public Fragment getFragment() {
        return container;
    }

    @Override
    public List<IComponent> getComponents() {
        return container.getIncludeComponents();
    }
}
