/*
 * Inflates the basic channel layout and sizes, skins or hides its public chat background view,
 * then forwards core events that add, remove, show or pop up components. The remembered videoShown
 * flag picks between two layouts: a 90dp strip with the danmaku background when video is shown, or
 * the 232dp chat background otherwise. setVideoShown changes the flag, and onVideoChanged replays
 * the same choice when the media core reports a change. The layout helpers need onCreateView to
 * have run first, because that is where chatBgView is found; until then their null checks make
 * them do nothing.
 */
package com.yy.mobile.ui.basicchanneltemplate;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.liveapi.common.ILiveComponentClient;
import com.yy.mobile.liveapi.treasurehunt.ARTreasureHuntApi;
import com.yy.mobile.ui.basicchanneltemplate.behavior.IComponentLoadBehavior;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.ylink.react.generate.AbstractComponentContainer;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.IMediaClient;

public class BasicChannelComponentContainer extends AbstractComponentContainer implements IComponentLoadBehavior {

    private ViewGroup rootView;

    private View chatBgView;

    /**
     * Heights are kept in dp and converted to pixels against the current context each time a
     * layout is applied.
     */
    public  final int fullHeightDp = 232;
    public  final int videoHeightDp = 90;

    /**
     * Remembered so that later media events can reapply the same mode without being told it again.
     */
    private boolean videoShown = false;

    /**
     * Stays empty when no template config has been set before the view is created.
     */
    private String businessId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_live_model_basic, container, false);
        chatBgView = rootView.findViewById(R.id.public_chat_bg_view);
        // The holder's config is null until someone calls setTemplateConfig, so it is checked
        // before it is read.
        if (TemplateConfigHolder.getInstance().getTemplateConfig() != null) {
            businessId = TemplateConfigHolder.getInstance().getTemplateConfig().businessId;
        }
        // videoShown starts false, so the first layout is always the chat background one (full
        // height or hidden).
        applyChatBgLayout();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only landscape sets the fullscreen flag; nothing here clears it when resuming in
        // portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen();
        }
    }

    @Override
    public void setVideoShown(boolean shown) {
        // Stored before applying so that onVideoChanged later picks the same layout.
        videoShown = shown;
        if (shown) {
            applyVideoLayout();
        } else {
            applyChatBgLayout();
        }
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoChanged() {
        if (videoShown) {
            applyVideoLayout();
        } else {
            applyChatBgLayout();
        }
    }

    private void applyVideoLayout() {
        // chatBgView is null before onCreateView or when the layout lacks the view, and then
        // nothing changes.
        if (chatBgView != null) {
            ViewGroup.LayoutParams params = chatBgView.getLayoutParams();
            params.height = (int) DensityUtil.dpToPx(videoHeightDp, getContext());
            chatBgView.setLayoutParams(params);
            chatBgView.setBackgroundResource(R.drawable.dan_mu_bg);
            chatBgView.setVisibility(View.VISIBLE);
        }
    }

    // Shows the public chat background only while in a channel whose video is landscape (originalScreen 0); hides
    // it otherwise.
    private void applyChatBgLayout() {
        // Any exception from the core lookups is caught, the view is hidden and the error is
        // logged, so a failed lookup never leaves a stale background showing.
        try {
            // Short-circuit: the media mode info is only read when the current sid is above zero.
            if (ICoreManagerBase.getChannelCore().getCurrentSid() > 0
                    && ICoreManagerBase.getCore(
                    IMediaVideoBasicCore.class).getMediaVideoModeInfo().originalScreen == 0) {
                if (chatBgView != null) {
                    ViewGroup.LayoutParams params = chatBgView.getLayoutParams();
                    params.height = (int) DensityUtil.dpToPx(fullHeightDp, getContext());
                    chatBgView.setLayoutParams(params);
                    chatBgView.setBackgroundResource(R.drawable.public_chat_bg);
                    chatBgView.setVisibility(View.VISIBLE);
                }
            } else {
                if (chatBgView != null) {
                    chatBgView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            if (chatBgView != null) {
                chatBgView.setVisibility(View.GONE);
            }
            Logger2.error(this, " add public chat background failed: ", e, new Object[0]);
        }
    }

    private void enterFullscreen(){
        // Guards getActivity() before its window is touched.
        if(checkActivityValid()){
            // Passing the same value as flags and mask sets only FLAG_FULLSCREEN and leaves the
            // window's other flags as they were.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onComponentLoad(IComponent component) {
        // The base container handles the load first, then the component is also handed to the
        // treasure hunt API.
        super.onComponentLoad(component);
        ARTreasureHuntApi treasureHuntApi = CoreApiManager.getInstance().getApi(ARTreasureHuntApi.class);
        treasureHuntApi.addComponent(component, false);
    }

    @CoreEvent(coreClientClass = ILiveComponentClient.class)
    public void onRemoveComponent(int context, String element) {
        // Checked first so the message string is not built when logging is off.
        if (!Logger2.isLogDisabled()) {
            Logger2.info(this, "[onRemoveComponent] context=" + context + ", componentName=" + element, new Object[0]);
        }

        // These events reach every registered container; only the one whose context id matches
        // acts on them.
        if(context == getContextId()) {
            removeComponent(element);
        }
    }

    @CoreEvent(coreClientClass = ILiveComponentClient.class)
    public void onAddComponent(int context, String qualifiedName) {
        if (!Logger2.isLogDisabled()) {
            Logger2.info(this, "[onAddComponent] context=" + context + ", componentName=" + qualifiedName, new Object[0]);
        }

        if(context == this.getContextId()) {
            addComponentByName(qualifiedName);
        }
    }

    @CoreEvent(coreClientClass = ILiveComponentClient.class)
    public void onSetComponentVisibility(int context, String qualifiedName, int visibility) {
        if (!Logger2.isLogDisabled()) {
            Logger2.info(this, "[onSetComponentVisibility] context=" + context + ", componentName=" + qualifiedName
                    + ", componentVisibility=" + visibility, new Object[0]);
        }

        if(context == this.getContextId()) {
            setComponentVisibility(qualifiedName, visibility);
        }
    }

    @CoreEvent(coreClientClass = ILiveComponentClient.class)
    public void onAddArComponent(int containerId, IComponent component) {
        // Unlike the events above, there is no context id filter here; the id is passed straight
        // on.
        attachComponentIfAbsent(containerId, component);
    }

    @CoreEvent(coreClientClass = ILiveComponentClient.class)
    public void onShowPopupComponent(Class component, Bundle bundle) {
        // No context filter: the popup is looked up by class on the current template and shown
        // with the given bundle.
        getTemplate().getPopupComponent(component).show(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
