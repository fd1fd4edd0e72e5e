/*
 * Shows the microphone control for a channel's free-speaking mode, lets a logged-in user switch
 * their own voice on and off, and embeds a child fragment that lists the current speakers. Whether
 * the control is visible is decided when the view is created and again on each channel-info and
 * channel-mode event. It is shown only while in a channel whose mode is free, and, when the mic UI
 * core reports a non-empty mode list, only if that list contains the free mode. The speaking flag
 * always comes from the channel link core. requestSpeak, stopSpeak and refreshSpeakingState redraw
 * both mic views from it: a labelled icon in portrait and a single image in horizontal mode. The
 * cores are fetched in onCreate, so every handler assumes onCreate has already run.
 */
package com.yy.mobile.ui.mic;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.utils.MobilePhoneAccessUtils;
import com.yy.mobile.ui.widget.TipPopupUtils;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.IChannelVoiceClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.mic.uicore.IChannelModeClient;
import com.garvato.core.mic.uicore.IMicUiCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;

public class MicFreedomComponent extends Component {
    private static final String LOG_TAG = MicFreedomComponent.class.getSimpleName();
    private LinearLayout micLayout;
    private ImageView micPic;


    private ImageView horizontalMicPic;
    /**
     * Tag used to find an already attached speaker fragment, so it is not added a second time.
     */
    private static final String FREEDOM_SPEAKER_TAG = "tag_freedom_speaker";

    private TextView rightMicText;

    private IMediaCore mediaCore;
    private IChannelLinkCore channelLinkCore;

    /**
     * Chooses which of the two mic views is visible. It is set from the show mode in onCreate and
     * later changed by orientation events.
     */
    protected boolean horizontalMode;

    private View rootView;

    public static MicFreedomComponent newInstance() {
        return new MicFreedomComponent();
    }

    /**
     * If a fragment with the tag already exists it is shown rather than added again, so repeated
     * calls keep a single instance. commitAllowingStateLoss lets the commit go through even after
     * state has been saved, but the transaction may then be lost on restore.
     */
    public void showFreedomSpeaker(int containerViewId, FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(FREEDOM_SPEAKER_TAG);
        if (fragment == null) {
            transaction.add(containerViewId, new MicFreedomSpeakerComponent(), FREEDOM_SPEAKER_TAG);
        }else{
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaCore = ICoreManagerBase.getMediaCore();
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        // A show mode of 2 selects the horizontal layout; any other value selects portrait.
        horizontalMode = ICoreManagerBase.getCore(IBasicFunctionCore.class).getShowMode() == 2 ? true : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!Logger2.isDebugLogDisabled()) {
            Logger2.debug(LOG_TAG, "onCreateView");
        }
        rootView = inflater.inflate(R.layout.fragment_basic_mic_freedom, container, false);
        micLayout = (LinearLayout)rootView.findViewById(R.id.llt_imc);
        micPic = (ImageView)rootView.findViewById(R.id.mic_pic);
        rightMicText = (TextView)rootView.findViewById(R.id.right_mic_txt);
        horizontalMicPic = (ImageView)rootView.findViewById(R.id.horizontal_mic_pic);
        micLayout.setOnClickListener(micClickListener);
        horizontalMicPic.setOnClickListener(micClickListener);
        // The speaker grid is attached to its container before either mic view is made visible.
        showFreedomSpeaker(R.id.mic_freedom_speaker,getChildFragmentManager());
        if (horizontalMode) {
            horizontalMicPic.setVisibility(View.VISIBLE);
            micLayout.setVisibility(View.GONE);
        } else {
            horizontalMicPic.setVisibility(View.GONE);
            micLayout.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Visibility decision. With mode list [MicQueue_Mode, Free_Mode] the loop finds the free
        // mode and shows the control. With [MicQueue_Mode] it hides it. A null or empty list shows
        // the control and then brings the speaking state in line with the core.
        if (channelLinkCore.getChannelState() == ChannelState.In_Channel && getChannelMode() == ChannelInfo.ChannelMode.Free_Mode) {
            ArrayList<ChannelInfo.ChannelMode> channelModes = ICoreManagerBase.getCore(IMicUiCore.class).getChannelModes();
            if (channelModes != null && channelModes.size() > 0) {
                for(int i = 0; i < channelModes.size(); i++) {
                    if (channelModes.get(i).equals(ChannelInfo.ChannelMode.Free_Mode)) {
                        show();
                        return;
                    }
                }
                hideSelf();
            } else {
                show();
                ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
                // A guest in a guest-limited channel with guest voice forbidden is stopped.
                // Everyone else just has their icon refreshed.
                if(getChannelMode() == ChannelInfo.ChannelMode.Free_Mode && isGuest() && channelInfo != null && channelInfo.isGuestLimited && channelInfo.forbidGuestVoice){
                    stopSpeak();
                }else if(getChannelMode() == ChannelInfo.ChannelMode.Free_Mode){
                    refreshSpeakingState();
                }
            }
        } else {
            hideSelf();
        }
    }

    /**
     * Shared by the portrait layout and the horizontal image, so both behave the same.
     */
    private ImageView.OnClickListener micClickListener = new ImageView.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Nothing happens when checkNetToast returns false or the channel is not in free mode.
            if (!checkNetToast() || getChannelMode() != ChannelInfo.ChannelMode.Free_Mode) {
                return;
            }

            if (!isLogined()) {
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(
                        getActivity(),
                        "登录后才能使用该功能");
            } else {
                toggleSpeak();
            }
        }
    };

    /**
     * Acts on the core's speaking flag, not on what the label currently shows.
     */
    private void toggleSpeak() {
        if (!channelLinkCore.isSpeaking()) {
            requestSpeak();
        } else {
            stopSpeak();
        }
    }

    /**
     * The checks run in order and the first one that matches shows a message and stops. Only when
     * every check passes are applySpeak, the statistic report, the speaking animation and the
     * toast performed. The UI switches to speaking at once, without waiting for a reply from the
     * core.
     */
    private void requestSpeak() {
        if (!checkActivityValid() || channelLinkCore.isSpeaking()) {
            return;
        }

        // Reads the current channel info without a null check, so it relies on the user being in a
        // channel.
        if(channelLinkCore.getCurrentChannelInfo().isGuestLimited && channelLinkCore.getCurrentChannelInfo().forbidGuestVoice && isGuest()){
            Toast.makeText(getActivity(), getString(R.string.str_channel_cannot_speak),
                    Toast.LENGTH_SHORT).show();
        }else if(channelLinkCore.getChannelPermission().disableVoice){//禁麦
            Toast.makeText(getActivity(), getString(R.string.str_channel_andmin_cannot_speak),
                    Toast.LENGTH_SHORT).show();
        }else if(!MobilePhoneAccessUtils.checkMicPermission(getActivity())){
            TipPopupUtils.showTip(getActivity(), getResources().getString(R.string.str_perssion_tip), Gravity.BOTTOM, 0, DensityUtils.dpToPx(getActivity(),50), true);
        }else if(channelLinkCore.isSendForbidden()){
            TipPopupUtils.showTip(getActivity(), getResources().getString(R.string.str_forbid_send_with_userInfo_channelPolice), Gravity.BOTTOM, 0, DensityUtils.dpToPx(getActivity(),50), true);
        }else{
            channelLinkCore.applySpeak();

            IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
            hiidoStatisticCore.reportEvent(LoginUtil.getUid(), "FreeSchemaSpeakerSize");

            // The null check covers views not yet created. horizontalMicPic is assigned in the
            // same onCreateView, so it is not checked separately.
            if (micPic != null && rightMicText != null) {
                rightMicText.setText("正在发言");
                rightMicText.setTextColor(Color.WHITE);
                // A new drawable is loaded each time. The portrait icon and the horizontal image
                // use different animations, and each animation is started after it is set.
                AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.mic_freedom_speak_anim);
                if (animationDrawable != null) {
                    micPic.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                }
                AnimationDrawable horizontalAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.mic_speak_anim);
                if (horizontalAnim != null) {
                    horizontalMicPic.setImageDrawable(horizontalAnim);
                    horizontalAnim.start();
                }
            }
            Toast.makeText(getActivity(), getString(R.string.str_channel_open_mic),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the mic only if the core says the user is speaking. The toast then gives the guest
     * restriction, the admin voice ban, or a plain mic-closed message, in that order. The idle
     * look is restored even when the user was not speaking, so the method also serves as a reset.
     */
    private void stopSpeak() {
        if (!checkActivityValid() ) {
            return;
        }

        if (channelLinkCore.isSpeaking()) {
            channelLinkCore.releaseSpeak();

            if(channelLinkCore.getCurrentChannelInfo().isGuestLimited && channelLinkCore.getCurrentChannelInfo().forbidGuestVoice && isGuest()){
                Toast.makeText(getActivity(), getString(R.string.str_channel_cannot_speak),
                        Toast.LENGTH_SHORT).show();
            }else if(channelLinkCore.getChannelPermission().disableVoice){//禁麦
                Toast.makeText(getActivity(), getString(R.string.str_channel_andmin_cannot_speak),
                        Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getActivity(), getString(R.string.str_channel_close_mic),
                        Toast.LENGTH_SHORT).show();
            }
        }

        if (micPic != null && rightMicText != null) {
            rightMicText.setText("点击发言");
            rightMicText.setTextColor(0xffe6e7e8);
            micPic.setImageResource(R.drawable.mic_un_speaking_freedom);
            horizontalMicPic.setImageResource(R.drawable.mic_freedom_and_admin_selector);
        }
    }

    /**
     * Only redraws both mic views from the core's speaking flag. It never calls applySpeak or
     * releaseSpeak and shows no toast.
     */
    private void refreshSpeakingState() {
        if (channelLinkCore.isSpeaking()) {
            if (micPic != null && rightMicText != null) {
                rightMicText.setText("正在发言");
                rightMicText.setTextColor(Color.WHITE);
                AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.mic_freedom_speak_anim);
                if (animationDrawable != null) {
                    micPic.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                }
                AnimationDrawable horizontalAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.mic_speak_anim);
                if (horizontalAnim != null) {
                    horizontalMicPic.setImageDrawable(horizontalAnim);
                    horizontalAnim.start();
                }
            }
        } else {
            if (micPic != null && rightMicText != null) {
                rightMicText.setText("点击发言");
                rightMicText.setTextColor(0xffe6e7e8);
                micPic.setImageResource(R.drawable.mic_un_speaking_freedom);
                horizontalMicPic.setImageResource(R.drawable.mic_freedom_and_admin_selector);
            }
        }
    }

    /**
     * Checks guest status for the current top and sub channel ids. The current channel info must
     * be non-null.
     */
    private boolean isGuest(){
        return channelLinkCore.getChannelPermission().isChannelGuest(channelLinkCore.getCurrentChannelInfo().topSid,channelLinkCore.getCurrentChannelInfo().subSid);
    }

    /**
     * Same visibility decision as onViewCreated. The guest-voice check here uses the incoming info
     * instead of re-reading the current channel info, and a null info skips it.
     */
    @CoreEvent(value = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo info) {
        if (!Logger2.isDebugLogDisabled()) {
            Logger2.debug("jdoe", "updateCurrentChannelInfo  info = "  + ((info == null) ? "" :info.toString()));
        }
        if (channelLinkCore.getChannelState() == ChannelState.In_Channel && getChannelMode() == ChannelInfo.ChannelMode.Free_Mode) {
            ArrayList<ChannelInfo.ChannelMode> channelModes = ICoreManagerBase.getCore(IMicUiCore.class).getChannelModes();
            if (channelModes != null && channelModes.size() > 0) {
                for(int i = 0; i < channelModes.size(); i++) {
                    if (channelModes.get(i).equals(ChannelInfo.ChannelMode.Free_Mode)) {
                        show();
                        return;
                    }
                }
                hideSelf();
            } else {
                show();

                if(getChannelMode() == ChannelInfo.ChannelMode.Free_Mode && info != null && info.isGuestLimited && info.forbidGuestVoice && isGuest()){
                    stopSpeak();
                }else if(getChannelMode() == ChannelInfo.ChannelMode.Free_Mode){
                    refreshSpeakingState();
                }
            }
        } else {
            hideSelf();
        }
    }


    /**
     * Hides the control only when the list is non-empty and lacks the free mode. A null or empty
     * list leaves the visibility unchanged.
     */
    @CoreEvent(value = IChannelModeClient.class)
    public void notifyCurrentChannelMode(ArrayList<ChannelInfo.ChannelMode> channelModes) {
        if (channelModes != null && channelModes.size() > 0) {
            for(int i = 0; i < channelModes.size(); i++) {
                if (channelModes.get(i).equals(ChannelInfo.ChannelMode.Free_Mode)) {
                    show();
                    return;
                }
            }
            hideSelf();
        }
    }

    /**
     * Stops the mic only for a voice-disable event aimed at the current user while they are
     * speaking in free mode with bNeedResp false. Every other event is ignored.
     */
    @CoreEvent(value = IChannelVoiceClient.class)
    public void disableVoice(long disableType, long topSid, long uid, boolean bNeedResp){
        if(getChannelMode() == ChannelInfo.ChannelMode.Free_Mode &&
                channelLinkCore.isSpeaking()&& uid == LoginUtil.getUid() && !bNeedResp ){
            stopSpeak();
        }
    }

    /**
     * Falls back to MicQueue_Mode when there is no channel info or mode, so every free-mode check
     * fails outside a known channel.
     */
    private ChannelInfo.ChannelMode getChannelMode() {
        return  (channelLinkCore.getCurrentChannelInfo() != null && channelLinkCore.getCurrentChannelInfo().channelMode != null) ?
                channelLinkCore.getCurrentChannelInfo().channelMode: ChannelInfo.ChannelMode.MicQueue_Mode;
    }

    /**
     * The layout follows the oldOrientation argument: landscape shows the horizontal image and
     * portrait shows the labelled layout. Any other value leaves the views and flag as they are.
     */
    @CoreEvent(value = IBasicFunctionClient.class)
    public void onScreenOrientationChanged(int orientation, int oldOrientation) {
        if (Configuration.ORIENTATION_LANDSCAPE == oldOrientation) {
            horizontalMode = true;
            horizontalMicPic.setVisibility(View.VISIBLE);
            micLayout.setVisibility(View.GONE);
        } else if (Configuration.ORIENTATION_PORTRAIT == oldOrientation) {
            horizontalMode = false;
            horizontalMicPic.setVisibility(View.GONE);
            micLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets only the flag. The views are not redrawn until onCreateView or an orientation event
     * runs.
     */
    public void setHorizontalMode(boolean hMode){
        this.horizontalMode = hMode;
    }
}
