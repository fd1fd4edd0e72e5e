package com.yy.mobile.ui.mshowlive;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedListener;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentContainer;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.ChannelSectionTemplate;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.PublicChatBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveBasicInfoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveChatMessageComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveNewGiftStream;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveNobleJoinAnimation;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveVideoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveMusicControllerComponent;
import com.yy.mobile.ui.likelamp.LikeLampComponent;
import com.yy.mobile.ui.mshowlive.mobilelive.MobileLiveMShowComponentContainer;
import com.yy.mobile.ui.mshowlive.mobilelive.MobileLiveMShowPreview;
import com.yy.mobile.ui.publicchat.PublicChatEventHandler;
import com.yy.mobile.ui.publicchat.model.PublicChatBaseModel;
import com.yy.mobile.util.log.MLog;

import java.util.List;
import java.util.Map;

/**
 * The root of the MShow live template (id 8): the preview and the video first; the countdown then
 * refreshes the header, which brings in the live room (chat, info, bottom bar, likes, gift streams).
 */
public class LiveShowComponent extends ChannelSectionTemplate implements BackPressedListener {
    private static final String LOG_TAG = "LiveShowComponent";
    /** The MShow activity's template id. */
    public static final int TEMPLATE_ID = 8;
    private MobileLiveMShowComponentContainer componentContainer;
    private Template template;

    @Override
    public Fragment getFragment() {
        return getComponentContainer();
    }

    @Override
    public void init(Template template) {
        this.template = template;
        componentContainer = new MobileLiveMShowComponentContainer();
        SparseArray<IComponent> components = getHiddenComponents();
        SparseArray<IComponent> preview = getFooterComponents();
        for (int i = 0; i < preview.size(); i++) {
            components.put(preview.keyAt(i), preview.valueAt(i));
        }
        componentContainer.setComponents(components);
        componentContainer.init(template);
        template.getBackPressedManager().careBackPressed(this);
    }

    @Override
    public SparseArray<IComponent> getHeaderComponents() {
        SparseArray<IComponent> components = new SparseArray<>();
        components.put(getComponentId("MobileLiveChatMessageComponent"), MobileLiveChatMessageComponent.createInstance());
        components.put(getComponentId("MobileLiveBasicInfoComponent"), new MobileLiveBasicInfoComponent());
        components.put(getComponentId("MobileLiveAnchorBasicFunctionComponent"), MobileLiveAnchorBasicFunctionComponent.newInstance(true));
        components.put(getComponentId("LikeLampComponent"), LikeLampComponent.newInstance(false));
        components.put(getComponentId("MobileLiveNewGiftStream"), new MobileLiveNewGiftStream());
        components.put(getComponentId("MobileLiveNobleJoinAnimation"), new MobileLiveNobleJoinAnimation());
        components.put(getComponentId("MobileLiveMusicControllerComponent"), new MobileLiveMusicControllerComponent());
        return components;
    }

    @Override
    public SparseArray<IComponent> getBodyComponents() {
        return new SparseArray<>();
    }

    @Override
    public SparseArray<IComponent> getFooterComponents() {
        SparseArray<IComponent> components = new SparseArray<>();
        components.put(getComponentId("MobileLiveMShowPreview"), MobileLiveMShowPreview.newInstance());
        return components;
    }

    @Override
    public SparseArray<IComponent> getHiddenComponents() {
        SparseArray<IComponent> components = new SparseArray<>();
        components.put(getComponentId("MobileLiveVideoComponent"), MobileLiveVideoComponent.newInstance(true));
        return components;
    }

    /** The chat goes back to its own slot, with the model and view the chat behavior holds. */
    public void restoreCommonScreen() {
        MLog.i(LOG_TAG, "restoreCommonScreen");
        replaceChat(false, R.id.live_chat_messages);
    }

    /** The chat moves to the enlarged slot, chat enabled. */
    public void enlargeCommonScreen() {
        MLog.i(LOG_TAG, "enlargeCommonScreen");
        replaceChat(true, R.id.common_screen_enlarged);
    }

    private void replaceChat(boolean enlarged, int containerId) {
        PublicChatBehavior behavior = template.getBehavior(PublicChatBehavior.class);
        PublicChatBaseModel chatModel = behavior.getChatModel();
        PublicChatEventHandler chatEventHandler = behavior.getChatView();
        MobileLiveChatMessageComponent chatMessageComponent = MobileLiveChatMessageComponent.createInstance();
        if (enlarged) {
            chatMessageComponent.setPanelExpanded(true);
        }
        chatMessageComponent.setChatModel(chatModel);
        chatMessageComponent.setChatView(chatEventHandler);
        if (componentContainer != null) {
            replaceComponent("MobileLiveChatMessageComponent", chatMessageComponent, containerId);
        }
    }

    @Override
    public ComponentContainer getComponentContainer() {
        return componentContainer;
    }

    @Override
    public Map<String, Integer> getComponentIdMap() {
        return componentContainer.getComponentIdMap();
    }

    @Override
    public List<IComponent> getComponents() {
        return componentContainer.getComponents();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean persist() {
        return true;
    }
}
