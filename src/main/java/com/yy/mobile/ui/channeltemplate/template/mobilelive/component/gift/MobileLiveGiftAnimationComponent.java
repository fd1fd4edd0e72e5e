/*
 * Shows gift animations and sender info for a mobile live room, but only when the viewer is the
 * channel's anchor or the gift animation mode is on. In that case createGiftAnimationController
 * sets up a GiftDisplayManager for the gift item container and a GiftOverlayController over the
 * root view. Core events drive the rest: gift broadcasts become MobileLiveBehavior.showAnchorInfo
 * calls, and a successful send result plays an overlay animation when it matches the gift last
 * recorded by onSend. Orientation changes re-attach the container with portrait or landscape
 * params, while onResume, onPause and the on/off notification start, hide or lazily create the
 * controllers.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.GiftAnimationCallback;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.IGiftComboClient;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.mobilelive.GiftAnimationFunctionOnOrOffMode;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;

public class MobileLiveGiftAnimationComponent extends Component implements GiftAnimationCallback {

    /**
     * Inflated layout root; the gift container is removed from and re-added to it on every
     * orientation switch, and it hosts the overlay controller.
     */
    private ViewGroup rootView = null;
    private ViewGroup giftItemContainer = null;
    private boolean isLandscape = false;
    /**
     * Both params stay null until createGiftAnimationController succeeds; portraitLayoutParams is
     * the container's own params object with the raised bottom margin, landscapeLayoutParams fills
     * the parent aligned to its bottom.
     */
    private RelativeLayout.LayoutParams landscapeLayoutParams;
    private RelativeLayout.LayoutParams portraitLayoutParams;
    /**
     * Both controllers are built at most once, inside createGiftAnimationController, and stay null
     * while animations are disabled for a viewer who is not the anchor.
     */
    private GiftOverlayController giftOverlay = null;
    private GiftDisplayManager animationController = null;
    /**
     * Gift type passed to the last onSend call; send results animate only when their msgId equals
     * it, and it is 0 until onSend first fires.
     */
    private int lastGiftType;

    /**
     * True when the channel's anchor uid equals the logged-in uid; recomputed in onCreateView and
     * onResume, and it enables animations regardless of animationMode.
     */
    private boolean isOwnChannel = false;
    private GiftAnimationFunctionOnOrOffMode animationMode;

    public MobileLiveGiftAnimationComponent() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.view_gift_animation_mobile_live,container,false);

        giftItemContainer = (ViewGroup) rootView.findViewById(R.id.gift_animation_item);

        IMobileLiveCore mLiveChannelCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
        // Anchor viewers always see animations, others only when the core reports the mode as on.
        isOwnChannel = mLiveChannelCore.getChannelInfo().anchorUid == LoginUtil.getCurrentUid();
        animationMode = (ICoreManagerBase.getCore(IMobileLiveCore.class)).getGiftAnimationMode();
        if(isOwnChannel || animationMode == GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_ON) {
            createGiftAnimationController();
        }
        return rootView;
    }

    private void createGiftAnimationController(){
        // The null check makes repeated calls from onResume and the on/off notification harmless
        // once the display manager exists.
        if(animationController == null){
            if(!YLog.isLogLevelAboveDebug()){
                YLog.debug("pro","MobileLiveGiftAnimationComponent createGiftAnimationController");
            }
            if(giftItemContainer != null){
                // Bottom margin is chat input height plus audience height plus the audience bottom
                // margin; for example 48 + 40 + 10 gives 98 px, lifting the gifts above those bars
                // in portrait.
                int marginRight = getActivity().getResources().getDimensionPixelSize(R.dimen.mobile_live_chat_input_height);
                int marginBottom1 = getActivity().getResources().getDimensionPixelSize(R.dimen.mobile_live_chat_input_height) + getActivity().getResources().getDimensionPixelSize(R.dimen.mobile_live_audience_height);
                int marginBottom2 = getActivity().getResources().getDimensionPixelSize(R.dimen.mobile_live_audience_margin_bottom) + marginBottom1;
                RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) giftItemContainer.getLayoutParams();
                params.bottomMargin = marginBottom2;
                giftItemContainer.setLayoutParams(params);
                // Kept as the same params object so moveToPortrait can restore the adjusted margin
                // after landscape replaced it.
                portraitLayoutParams = params;
                animationController = new GiftDisplayManager(getActivity(),giftItemContainer);
                animationController.addLandscapeView(marginRight);
                landscapeLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                landscapeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // If the screen is already landscape the container is moved at once; an undefined
                // orientation leaves isLandscape unchanged.
                if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
                    isLandscape = true;
                    moveToLandscape();
                }else if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
                    isLandscape = false;
                }
            }
            // The overlay depends only on rootView, so it is created even when the gift item
            // container was not found.
            if (rootView != null) {
                giftOverlay = new GiftOverlayController(getActivity(), rootView);
            }
        }
    }


    @Override
    public void onResume(){
        super.onResume();
        // Mode and ownership are re-read because either may have changed while the component was
        // paused.
        animationMode = (ICoreManagerBase.getCore(IMobileLiveCore.class)).getGiftAnimationMode();
        IMobileLiveCore mLiveChannelCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
        isOwnChannel = mLiveChannelCore.getChannelInfo().anchorUid == LoginUtil.getCurrentUid();
        if(isOwnChannel || animationMode == GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_ON){
            // An existing manager only needs scheduling restarted and a relayout; otherwise this
            // is the first chance to build it, for example when the mode turned on while paused.
            if(animationController != null){
                animationController.startScheduling();
                if(giftItemContainer != null){
                    giftItemContainer.requestLayout();
                }
            }else{
                createGiftAnimationController();
            }
        }
        checkNetToast();

    }

    @Override
    public void onPause(){
        if(!YLog.isLogLevelAboveDebug()){
            YLog.debug("pro","MobileLiveGiftAnimationComponent onPause");
        }
        super.onPause();
        // Uses the mode and ownership from the last onResume or on/off notification; with
        // animations off nothing was scheduled, so nothing is hidden.
        if(isOwnChannel || animationMode == GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_ON){
            if(animationController != null){
                animationController.hideLandscapeView();
            }
        }
    }

    private void moveToPortrait(){
        // The parent check skips the move when the container is no longer a direct child of
        // rootView; it must be removed before re-adding because an Android view can have only one
        // parent.
        if(giftItemContainer.getParent() == rootView){
            rootView.removeView(giftItemContainer);
            rootView.addView(giftItemContainer,portraitLayoutParams);
            animationController.switchToPortrait();
        }
    }
    private void moveToLandscape(){
        // Same re-attach as moveToPortrait but with the full-size bottom-aligned params, then the
        // manager switches its own layout.
        if(giftItemContainer.getParent() == rootView){
            rootView.removeView(giftItemContainer);
            rootView.addView(giftItemContainer,landscapeLayoutParams);
            animationController.switchToLandscape();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Any Throwable from the base call, the moves or the overlay is logged here instead of
        // propagating out of the configuration callback.
        try{
            super.onConfigurationChanged(newConfig);
            // Orientation is read from the current resources rather than newConfig, and
            // isLandscape is updated even when animations are disabled so a later send result uses
            // the right orientation.
            if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
                if(!YLog.isLogLevelAboveDebug()){
                    YLog.debug("pro","landscape");
                }
                isLandscape = true;
                if(isOwnChannel || animationMode == GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_ON){
                    moveToLandscape();
                    // Running overlay animations are stopped so they do not continue in the old
                    // orientation's layout.
                    giftOverlay.stopAnimations(isLandscape);
                }
            }else if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
                if(!YLog.isLogLevelAboveDebug()){
                    YLog.debug("pro","portrait");
                }
                isLandscape = false;
                if(isOwnChannel || animationMode == GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_ON){
                    moveToPortrait();
                    giftOverlay.stopAnimations(isLandscape);
                }

            }
        } catch (Throwable e) {
            Log.e("MobileLiveGiftAnimCpnt", "Empty Catch on onConfigurationChanged", e);
        }
    }

    @Override
    public void onDestroy() {
        if(!YLog.isLogLevelAboveDebug()){
            YLog.debug("pro","MobileLiveGiftAnimationComponent onDestroy");
        }
        if(animationController != null){
            // The manager is switched back to portrait before release, so it is not released in
            // its landscape state.
            animationController.switchToPortrait();
            animationController.release();
        }
        super.onDestroy();
    }

    @CoreEvent(client = IMobileLiveClient.class)
    public void onMobileLiveGiftAnimationFunctionOnOrOffNotify(boolean onOrOff){
        YLog.info("pro","onMobileLiveGiftAnimationFunctionOnOrOffNotify onOrOff = " + onOrOff);
        // Turning on creates the controllers lazily and starts scheduling; turning off only hides
        // the landscape view and keeps the manager, while the mode checks in the event handlers
        // then drop gifts for non-anchor viewers.
        if(onOrOff == true){
            animationMode = GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_ON;
            if(animationController == null){
                createGiftAnimationController();
            }
            if(animationController != null){
                animationController.startScheduling();
            }
        }else{
            animationMode = GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_OFF;
            if(animationController != null){
                animationController.hideLandscapeView();
            }
        }
    }

    @CoreEvent(client = IGiftClient.class)
    public void onMobileLiveSendFreeGiftNotify(GiftProtocol.FreePropsBroadcastMerge bret){
        if(isOwnChannel || animationMode == GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_ON){
            if(bret != null){
                // Each non-null entry of the merged broadcast gets one showAnchorInfo call, with
                // the sender's head URL from its EXTEND map and the icon path looked up by gift
                // type.
                for(GiftProtocol.FreePropsBroadcastSingle giftInfo:bret.BROADCAST_ARRAY){
                    if(giftInfo != null){
                        String headUrl = giftInfo.EXTEND.get("headUrl");
                        String giftIconUrl = GiftConfigParser.getInstance().getGiftIconPath(giftInfo.TYPE.intValue());

                        getTemplate().getBehavior(MobileLiveBehavior.class).showAnchorInfo(giftInfo.FROM_NAME, giftInfo.NUM.intValue(), giftIconUrl, headUrl, giftInfo.FROM_ID.longValue());
                    }
                }

            }else{
                YLog.info("pro","MobileLiveGiftAnimationComponent onMobileLiveSendFreeGiftNotify: protocol = " + bret);
            }
        }
    }

    @CoreEvent(client = IGiftClient.class)
    public void onMobileLiveSendPaidGiftNotify(GiftProtocol.PPaidGiftBroadcastMerge bret){
        if(isOwnChannel || animationMode == GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_ON){
            if(bret!= null){
                // Same handling as the free-gift broadcast, applied to paid-gift entries.
                for(GiftProtocol.PPaidGiftBroadcastSingle giftInfo:bret.BROADCAST_ARRAY){
                    if(giftInfo != null){
                        String headUrl = giftInfo.EXTEND.get("headUrl");
                        String giftIconUrl = GiftConfigParser.getInstance().getGiftIconPath(giftInfo.TYPE.intValue());
                        getTemplate().getBehavior(MobileLiveBehavior.class).showAnchorInfo(giftInfo.FROM_NAME,giftInfo.NUM.intValue(), giftIconUrl, headUrl, giftInfo.FROM_ID.longValue());
                    }
                }
            }else{
                YLog.info("pro","MobileLiveGiftAnimationComponent onMobileLiveSendPaidGiftNotify: protocol = " + bret);
            }
        }
    }

    @Override
    public void setGiftAnimationVisible(boolean visible) {
    }

    @CoreEvent(client = IGiftClient.class)
    public void onSendPaidGift(int result,int msgId,int number){
        if(!YLog.isLogLevelAboveDebug()){
            YLog.debug("pro","MobileLiveGiftAnimationComponent onSendPaidGift:" + result+",number="+number);
        }
        final int KMP_GIFT_PAID_SUCCESS = 0;
        // A result of 0 counts as success; for example, after onSend records type 20, a result 0
        // with msgId 20 plays the animation with the given count, while msgId 21 is ignored.
        if(result == KMP_GIFT_PAID_SUCCESS && this.lastGiftType == msgId){
            if(isOwnChannel || animationMode == GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_ON){
                if (giftOverlay != null) {
                    // The paid config item for msgId is passed to the overlay together with the
                    // current orientation and the gift count.
                    final GiftConfigItemBase item = GiftConfigParser.getInstance().getGiftItem(msgId);
                    giftOverlay.playGiftAnimation(item,isLandscape,number);
                }

            }
        }
        if( result == GiftProtocol.PSendGiftRsp.RESULT_1.intValue()){
        }
    }

    @CoreEvent(client = IGiftComboClient.class)
    public void onSend(GiftConfigItemBase giftModel, int state) {
        // Records the type that send results are later matched against.
        lastGiftType = giftModel.type;
    }

    @CoreEvent(client = IGiftClient.class)
    public void onSendFreeGift(int result,int msgId,int number){
        if(!YLog.isLogLevelAboveDebug()){
            YLog.debug(this,"kx --mobilelive gift onSendFreeGift:"+result+",number="+number);
        }
        final int KMP_GIFT_PAID_SUCCESS = 0;
        // Same success and type-match rule as onSendPaidGift, but the item comes from the
        // free-gift config.
        if(result == KMP_GIFT_PAID_SUCCESS && this.lastGiftType == msgId){
            if(isOwnChannel || animationMode == GiftAnimationFunctionOnOrOffMode.GIFT_ANIMATION_FUNCTION_MODE_ON){
                if (giftOverlay != null) {
                    final GiftConfigParser.FreeGiftConfigItem item = GiftConfigParser.getInstance().getFreeGiftItem(msgId);
                    giftOverlay.playGiftAnimation(item,isLandscape,number);
                }

            }
        }
    }


}
