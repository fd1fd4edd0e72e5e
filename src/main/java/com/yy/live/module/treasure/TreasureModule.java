/*
 * Drives the treasure badge, guide tips and entry dialog of a live room as a module attached to a
 * host. attachHost builds the tip controllers and sends the first queries. The core-event handlers
 * then take the replies: they set the badge background on AuthVManager, inflate and animate the
 * guide view, and schedule tips on the module handler. The fields isFollowing, isClickTriggered,
 * followFromStr, isPaused and lastClickTime carry state from a follow result to the later room-id
 * reply and to the click debounce. Broadcasting onHideOtherTips with TREASURE_TIPS_TAG keeps these
 * tips from overlapping others, and onDestroy ends the animators and clears pending handler work.
 */
package com.yy.live.module.treasure;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.basic.BasicModuleBase;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.ELBasicModule;
import com.yy.live.module.giftdanmu.GiftDanmuManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.commontip.core.ICommonTipClient;
import com.yy.mobile.ui.programinfo.a.ProfileInfo;
import com.yy.mobile.ui.programinfo.uicore.AuthVManager;
import com.yy.mobile.ui.programinfo.uicore.IProgramInfoClient;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.truelove.TreasureNewMainEntrance;
import com.yy.mobile.ui.truelove.TrueLoveDueTipController;
import com.yy.mobile.ui.truelove.TrueLoveTreasureTip;
import com.yy.mobile.ui.truelove.TrueLoveGuideTipController;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.truelove.FollowGuidePresenter;
import com.yy.mobile.ui.truelove.TreasureSendGiftTip;
import com.yy.mobile.ui.truelove.TreasureOpenTip;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.cavalier.TaskMessage;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.ITrueLoveCore;
import com.garvato.core.truelove.TrueLoveInfo;

import java.util.Date;
import java.util.Map;

public class TreasureModule extends ELBasicModule {
    /**
     * The follow guide and the guide tip controller are created only while
     * UiUtils.isTipsDisabled() is false, so they stay null otherwise; the sign-in tip and the due
     * tip controller are always created in attachHost.
     */
    private FollowGuidePresenter followGuidePresenter;
    private TrueLoveTreasureTip firstSignInPresenter;
    /**
     * groupGuidePresenter is created lazily in showTreasureGroupGuide; taskGuidePresenter is
     * replaced by a new TreasureOpenTip each time a task tip is scheduled, so only the latest one
     * can be dismissed.
     */
    private TreasureSendGiftTip groupGuidePresenter;
    private TreasureOpenTip taskGuidePresenter;
    /**
     * Null when tips are disabled; the handlers that call showTip on it (onAllTloveAnchor,
     * onQueryMobPushRsp, onQueryLoveAddPointNotify) return early in that same case.
     */
    private TrueLoveGuideTipController tipPresenter;
    private TrueLoveDueTipController dueTipPresenter;
    private IChannelLinkCore channelLinkCore;
    /**
     * Kept as fields so onDestroy can end them; each run of playFollowAnimation replaces them with
     * new animators.
     */
    private ValueAnimator shrinkAnimator;
    private ValueAnimator expandAnimator;
    /**
     * Set from a follow result; together with a non-empty followFromStr it makes the next
     * showTreasureGuide play the expand and shrink animation once, after which both are cleared.
     */
    private boolean isClickTriggered;

    private static final String ANCHOR_TOP_ID_PREF = "ANCHORDID_TOPID";
    private static final String TODAY_SHOWN_TRUE_LOVE_PERF = "TODAY_SHOWN_TRUE_LOVE_PERF";
    private static final  String TAG_PROFILE="tag_profile";
    private static final String TAG_INTRODUCE="tag_introduce";
    private ViewGroup containerView;
    /**
     * Used to find an existing entrance dialog in the child fragment manager, so a second open
     * request reuses it instead of building a new one.
     */
    private final String FRAGMENT_TAG = "truelove_tag";
    /**
     * Holds the last actualMedal value from onAllTloveAnchor; only debug logging reads it.
     */
    private String trueLoveMedalName="";
    /**
     * Animators for the need-task animation, kept apart from the follow animators so onDestroy can
     * end both pairs.
     */
    private ValueAnimator secondExpandAnimator;
    private ValueAnimator secondShrinkAnimator;
    /**
     * Tag this module sends with onHideOtherTips; its own onHideOtherTips handler ignores this
     * tag, so it does not hide the tip it has just shown.
     */
    public static final String TREASURE_TIPS_TAG = "treasureTips";
    /**
     * Anchor id that last triggered a query in onQueryLumMaiPushRsp; it starts empty, so the first
     * non-empty anchor id always triggers one.
     */
    private String lastAnchorId="";
    /**
     * True between onHide and onShow; onFollowResult, showFollowTreasureIcon and showTreasureGuide
     * return early while it is set.
     */
    private boolean isPaused=false;
    /**
     * True after a successful follow; onQueryAnchorRoomId shows the guide only while it is true.
     */
    private boolean isFollowing=false;
    /**
     * Source of the last successful follow, set only by onFollowResult; showFollowTreasureIcon
     * leaves it unchanged, so a follow restored from profile info shows the icon without the
     * animation.
     */
    private String followFromStr="";

    /**
     * Static, so it is shared by every instance; key1 holds the current top channel id, set on
     * attach and on each channel join, and is sent with every click statistic.
     */
    public static Property statProperty = new Property();

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);

        // Container 0 is the view that the tip controllers, the group guide and the profile card
        // are attached to.
        containerView = host.getContainerView(0);

        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        if (channelLinkCore != null){
            statProperty.putString("key1",String.valueOf(channelLinkCore.getCurrentChannelInfo().topSid));
        }
        // Each controller is created at most once per instance, so a repeated attach keeps the
        // existing ones.
        if(!UiUtils.isTipsDisabled() && null == followGuidePresenter){
            followGuidePresenter = new FollowGuidePresenter();
            followGuidePresenter.setContext(activity);
            followGuidePresenter.attach(host.getFragmentManager(), containerView);
        }

        if(null == firstSignInPresenter){
            firstSignInPresenter = new TrueLoveTreasureTip(activity, containerView, getHandler2());
        }

        if(!UiUtils.isTipsDisabled() && null == tipPresenter){
            tipPresenter = new TrueLoveGuideTipController();
            tipPresenter.setContext(activity);
            tipPresenter.attach(host.getFragmentManager(), containerView);
        }

        if(null == dueTipPresenter){
            dueTipPresenter = new TrueLoveDueTipController();
            dueTipPresenter.setContext(activity);
            dueTipPresenter.attach(host.getFragmentManager(), containerView);
        }

        // Replays a follow already recorded in AuthVManager's profile info, so a follow made
        // before attach still leads to queryAnchorRoomId and the guide.
        showFollowTreasureIcon();

        // Only a logged-in user queries the followed anchors; the reply arrives in
        // onAllTloveAnchor, which shows the first-login tip and sets the badge.
        if(CoreApiManager.getInstance().getApi(LoginApi.class) != null && (CoreApiManager.getInstance().getApi(LoginApi.class)).isLogined())
            ICoreManagerBase.getCore(ITrueLoveCore.class).queryAllTloveAnchorByUid(LoginUtil.getUid());

        // Badge state starts unshown; only a valid reply in onQueryLumMaiPushRsp marks it shown
        // again.
        ICoreManagerBase.getCore(ITrueLoveCore.class).setTreasureBadgeShown(false);
        TreasureBadgeCache.getInstance().setPending(false);
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this, "[onOrientationChanges],isLandscape==" + isLandscape, new Object[0]);
        }
        // A change of orientation drops the group and task tips, while the guide tip controller is
        // told the new orientation instead of being hidden.
        if(groupGuidePresenter != null){
            groupGuidePresenter.dismissTip();
        }

        if(taskGuidePresenter != null){
            taskGuidePresenter.dismissTip();
        }

        if(tipPresenter != null){
            tipPresenter.onOrientationChanged(isLandscape);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Clearing the flag lets later follow results and room-id replies show the guide again.
        isPaused=false;
    }

    @Override
    public void onHide() {
        super.onHide();
        isPaused=true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every callback and message cancels the delayed due tip and any posted need-task
        // guide that has not run yet.
        if(getHandler2() != null){
            getHandler2().removeCallbacksAndMessages(null);
        }

        if(shrinkAnimator != null){
            // end() jumps each animator to its final value and fires onAnimationEnd, so the
            // visibility listeners run one last time here.
            shrinkAnimator.end();
        }

        if(expandAnimator != null){
            expandAnimator.end();
        }

        if(firstSignInPresenter != null){
            firstSignInPresenter.release();
        }

        if(followGuidePresenter != null){
            followGuidePresenter.hide();
        }

        // Releases the shared badge cache state, which attachHost had only reset to not pending.
        TreasureBadgeCache.getInstance().release();

        if(taskGuidePresenter != null){
            taskGuidePresenter.dismissTip();

        }

        if(groupGuidePresenter != null){
            groupGuidePresenter.dismissTip();
        }

        if(tipPresenter != null){
            tipPresenter.hide();
        }

        // activity is cleared before the second animators are ended; their end listeners touch
        // only the captured views, not activity.
        activity = null;

        if(secondExpandAnimator != null){
            secondExpandAnimator.end();
        }
        if(secondShrinkAnimator != null){
            secondShrinkAnimator.end();
        }
        containerView = null;
    }

    @Override
    public Handler getHandler2() {
        return super.getHandler2();
    }

    @Override
    protected BasicModuleBase getChildModule(String tag) {
        return super.getChildModule(tag);
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onFollowResult(long anchorUid, String from, boolean clickTriggered, boolean success){
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this, "[onFollowResult],anchorUid==" + anchorUid
                    + ",success==" + success
                    + ",isClickTriggered==" + clickTriggered
                    + ",fromStr==" + from, new Object[0]);
        }
        // Results that arrive while hidden are dropped, including failures, so isFollowing keeps
        // its previous value.
        if(isPaused){
            return;
        }
        // On success the click flag and source are stored for showTreasureGuide, and the anchor's
        // room id is requested; the reply comes to onQueryAnchorRoomId.
        if(anchorUid > 0 && success && ICoreManagerBase.getCore(ITrueLoveCore.class) != null){
            ICoreManagerBase.getCore(ITrueLoveCore.class).queryAnchorRoomId(anchorUid);
            isClickTriggered=clickTriggered;
            isFollowing=true;
            followFromStr=from;
        }else {
            // A failure or an anchor uid of zero or less clears following and removes the guide
            // view.
            isFollowing=false;
            ICoreManagerBase.getCore(AuthVManager.class).hideRealLove();

        }
    }
    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryAnchorRoomId(long sid, Map<String, String> extendInfo){
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this, "[onQueryAnchorRoomId],roomId==" + sid+",isFollow::"+isFollowing, new Object[0]);
        }
        // channelType stays empty when extendInfo is null or empty, and then this method neither
        // shows nor hides anything.
        String channelType = "";
        if(extendInfo != null && extendInfo.size() > 0){
            channelType = extendInfo.get("channeltype");
        }
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this, "[onQueryAnchorRoomId],channelType==" + channelType  , new Object[0]);
        }
        if (!TextUtils.isEmpty(channelType)){
            // For channel type 1 the guide appears only when the anchor's room is the one being
            // watched: sid 5001 with a current topSid of 5001 shows the guide and the group guide,
            // while 5002 hides them. If not following, or if sid is zero or less, nothing changes.
            if(StringUtil.parseInt(channelType) == 1) {
                if(sid > 0 && isFollowing) {
                    if(!Logger2.isReleaseBuild()) {
                        Logger2.debug("this", "[onQueryAnchorRoomId],topAsid==" + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topASid
                                +","+ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, new Object[0]);
                    }
                    if(sid == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid) {
                        showTreasureGuide();
                        showTreasureGroupGuide();
                    }else {
                        ICoreManagerBase.getCore(AuthVManager.class).hideRealLove();
                    }
                }
            }else if(sid > 0 && isFollowing){
                showTreasureGuide();
            }else {
                ICoreManagerBase.getCore(AuthVManager.class).hideRealLove();
            }
        }
    }

    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void openTreasure(){
        showTreasureEntrance();
    }

    private void showTreasureEntrance() {
        // Requires an attached component and a live activity; otherwise the request is dropped.
        if(component == null || !isActivityAlive())return;
        FragmentManager fm =component.getChildFragmentManager();
        TreasureNewMainEntrance treasureNewMainEntrance = (TreasureNewMainEntrance)fm.findFragmentByTag(FRAGMENT_TAG);
        // The URL is built only for a new dialog, from the current anchor uid, top and sub channel
        // ids and the login uid; a dialog found by tag keeps its earlier arguments.
        if (treasureNewMainEntrance == null) {
            treasureNewMainEntrance = new TreasureNewMainEntrance();
            String url = EntIdentity.buildWebUrl( EntIdentity.WebEntry.ture_love_new_web, channelLinkCore.getCurrentAnchorUid(), channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid,LoginUtil.getUid());
            if(!Logger2.isReleaseBuild()) {
                Logger2.debug(this, "[showDifferentTreasureCard] url=" + url, new Object[0]);
            }
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            treasureNewMainEntrance.setArguments(bundle);
        }
        // Checking isAdded keeps a quick second call from adding the same fragment twice.
        if(!treasureNewMainEntrance.isAdded()){
            treasureNewMainEntrance.show(fm, FRAGMENT_TAG);
        }
    }

    private void showTagCard(String tag){
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this,  "[showContent],tag=="+tag, new Object[0]);
        }
        if(component != null && isActivityAlive() && component.getFragmentManager() != null){
            // The literal equals TAG_INTRODUCE; any exception from show() is logged and swallowed,
            // so a failed dialog does not crash the room.
            if("tag_introduce".equals(tag)){
                try {
                    TreasureCardDialog.newInstance().show(component.getFragmentManager(), "TREASURECARD_COMPENENT");
                } catch (Throwable e) {
                    Log.e("TreasureModule", "Empty Catch on showContent", e);
                }
            }else if (TAG_PROFILE.equals(tag)){
                try {
                    TreasureProfileCard.newInstance(containerView).show(component.getFragmentManager(), "TreasureProfileCard");
                } catch (Throwable e) {
                    Log.e("TreasureModule", "Empty Catch on showContent", e);
                }
            }
        }
    }


    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo){
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this,  "[onJoinChannelSuccess],channelInfo.channelType=="+channelInfo.channelType, new Object[0]);
        }
        // Keeps statProperty's key1 in step with the channel just joined, so later click
        // statistics carry the new id.
        statProperty.putString("key1",String.valueOf(channelInfo.topSid));
    }

    // 关注后显示徽章
    private void showFollowTreasureIcon() {
        ProfileInfo profileInfo = ICoreManagerBase.getCore(AuthVManager.class).getProfileInfo();
        if(profileInfo != null) {
            if (!Logger2.isReleaseBuild()) {
                Logger2.debug(this, "[followShowTreasureIcon],anchorUid==" + profileInfo.anchorUid
                        + ",success==" + profileInfo.success
                        + ",isClickTriggered==" + profileInfo.clickTriggered, new Object[0]);
            }
            // The pause check runs only after profile info is found, so a missing profile does
            // nothing in either state.
            if(isPaused){
                return;
            }
            // Mirrors onFollowResult, but the failure branch does not reset isFollowing and
            // followFromStr is never set here.
            if (profileInfo.anchorUid > 0 && profileInfo.success && ICoreManagerBase.getCore(ITrueLoveCore.class) != null) {
                ICoreManagerBase.getCore(ITrueLoveCore.class).queryAnchorRoomId(profileInfo.anchorUid);
                isClickTriggered = profileInfo.clickTriggered;
                isFollowing=true;
            } else {
                ICoreManagerBase.getCore(AuthVManager.class).hideRealLove();

            }
        }
    }

    private void showTreasureGroupGuide() {
        ProfileInfo profileInfo = ICoreManagerBase.getCore(AuthVManager.class).getProfileInfo();
        // Needs a successful follow of an anchor with a positive uid.
        if(profileInfo == null || profileInfo.anchorUid <=0 || !profileInfo.success){
            return;
        }
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this, "[treasureGroupOpenGuide],boolean="+PrefUtil.getInstance()
                    .getString(""+(LoginUtil.getUid() + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid))
                    +"trueLoveMedalName="+trueLoveMedalName, new Object[0]);
        }

        // A user who already belongs to this anchor's true-love group gets no group guide.
        if(TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(Uint32.toUInt(profileInfo.anchorUid))){
            return;
        }

        if(groupGuidePresenter == null){
            groupGuidePresenter = new TreasureSendGiftTip();
        }

        // The tip is scheduled only when isTipShown returns true for this anchor; the medal name
        // comes from the cached group data, or a fixed default name when that is missing or empty.
        if (groupGuidePresenter.isTipShown(profileInfo.anchorUid)){
            String medalName = "";
            TrueLoveInfo.TreasureGroupData groupData = TreasureBadgeCache.getCurrentGroupData();
            if(groupData != null && !TextUtils.isEmpty(groupData.groupMedalName)){
                medalName = groupData.groupMedalName;
            }else {
                medalName = "珍爱团";
            }

            // The guide is attached to containerView, with 300000 as its timing argument.
            groupGuidePresenter.scheduleTip(profileInfo.anchorUid, containerView, 300000, medalName);
        }
    }


    private void showTreasureTaskGuide(String fgift,String aid){
        if(!Logger2.isReleaseBuild()){
            Logger2.debug(this,"[treasureTaskGuide],fstSendGift="+fgift+"anchorId="+aid, new Object[0]);
        }
        // A missing anchor id or first-gift value means no task tip.
        if(TextUtils.isEmpty(aid) || TextUtils.isEmpty(fgift)){
            return;
        }

        // Scheduled only when the user belongs to the anchor's group, fgift parses to zero or less
        // and isTipShownToday(aid) returns true; for example fgift "0" with aid "123" qualifies.
        // The new tip replaces the field.
        if(TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(Uint32.toUInt(StringUtil.parseLong(aid))) && (StringUtil.parseInt(fgift) <= 0)  && TreasureOpenTip.isTipShownToday(aid)){
            taskGuidePresenter = new TreasureOpenTip();
            taskGuidePresenter.scheduleTip(aid,activity,containerView,600000);
        }
    }

    // 第一次进入页面加点
    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onAllTloveAnchor(Uint32 result, long uid, Map<Uint32, TrueLoveInfo.TrueLoveUserData> mAchorList, Map<String, String > extendInfo) {
        // This early return also covers the case where tipPresenter was never created.
        if(UiUtils.isTipsDisabled()){
            return;
        }
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this, "onAllTloveAnchor,result="+result.intValue() +",uid="+uid
                    +",mAchorList="+mAchorList.size()+",extendInfo="+extendInfo,new Object[0]);
        }

        String mActualMedal = "";
        String fstgift = "";
        String aid="";
        String fstlogin="";
        // Keys missing from the map come back as null, which TextUtils.isEmpty treats as empty, so
        // their branches are skipped.
        if (extendInfo != null && extendInfo.size() > 0) {
            mActualMedal = extendInfo.get("actualMedal");
            trueLoveMedalName = extendInfo.get("actualMedal");
            fstgift = extendInfo.get("fstgift");
            aid = extendInfo.get("aid");
            fstlogin = extendInfo.get("fstlogin");
        }

        // A positive first-login value shows tip type 1 with that value, then asks other modules
        // to hide their tips.
        if(!TextUtils.isEmpty(fstlogin) && StringUtil.parseInt(fstlogin) > 0){
            tipPresenter.showTip(1,fstlogin);
            ICoreManagerBase.notifyClients(ICommonTipClient.class,"onHideOtherTips",new Object[]{TREASURE_TIPS_TAG});
        }
        showTreasureTaskGuide(fstgift,aid);
        // The due-date query's reply goes to onQueryIsTLOverDue, which rechecks the user, anchor
        // and channel.
        ICoreManagerBase.getCore(ITrueLoveCore.class).queryIsDueOver(LoginUtil.getUid(),channelLinkCore.getCurrentAnchorUid());

        // A positive bglevel picks the badge icon through TreasureBadgeCache, e.g. "3" gives
        // getTreasureIconRes(3); a missing resource, an absent key or a level of zero or less
        // clears the background.
        if (extendInfo != null && extendInfo.get("bglevel") != null && StringUtil.parseInt(extendInfo.get("bglevel")) > 0){
            int bglevel = StringUtil.parseInt(extendInfo.get("bglevel"));
            try {
                Drawable defaultBadge = activity.getResources().getDrawable(TreasureBadgeCache.getInstance().getTreasureIconRes(bglevel));
                ICoreManagerBase.getCore(AuthVManager.class).setAuthVBackground(defaultBadge);
            } catch (Resources.NotFoundException e) {
                ICoreManagerBase.getCore(AuthVManager.class).setAuthVBackground(null);
            }
        }else {
            ICoreManagerBase.getCore(AuthVManager.class).setAuthVBackground(null);
        }

    }

    // 做任务后加点
    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryMobPushRsp(long uid, long anchorid, Map<String, String > extendInfo) {
        if(UiUtils.isTipsDisabled()){
            return;
        }
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this, "[onQueryMobPushRsp],extendInfo="+extendInfo+"uid="+uid+"anchorid="+anchorid, new Object[0]);
        }

        // type selects the action, and score is the value shown in the tips and in the chat text.
        if (extendInfo != null && extendInfo.size() > 0){
            String type = extendInfo.get("type");
            String extra = extendInfo.get("score");
            // Type 2 for a group member builds two messages with the same fields: one is appended
            // to channel chat and the other goes to the gift danmu. They are separate objects, so
            // each consumer holds its own.
            if (TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(Uint32.toUInt(anchorid)) && "2".equals(type)){
                String mTrueloveMedal = "";
                String mFansLevel = "";
                TaskMessage gameMesage = new TaskMessage();
                TaskMessage gameMesage1 = new TaskMessage();
                gameMesage.uid=uid;
                gameMesage1.uid=uid;
                // Noble level is copied only when a current identity exists; otherwise the default
                // field value remains.
                if (EntIdentity.current != null) {
                    gameMesage.nobleLevel=EntIdentity.current.level;
                    gameMesage1.nobleLevel=EntIdentity.current.level;
                }
                // Medal and fans level come from the cached group data and stay empty strings when
                // there is none.
                TrueLoveInfo.TreasureGroupData groupData = TreasureBadgeCache.getCurrentGroupData();
                if(groupData!=null){
                    mTrueloveMedal = groupData.actualMedal;
                    mFansLevel = groupData.actualFansLevel;
                }
                gameMesage.trueloveMedal=mTrueloveMedal;
                gameMesage1.trueloveMedal=mTrueloveMedal;
                if (ICoreManagerBase.getUserCore().getCurrentUserInfo() != null) {
                    gameMesage.nickname = TextUtils.isEmpty(ICoreManagerBase.getUserCore().getCurrentUserInfo().nickName) ? "" : ICoreManagerBase.getUserCore().getCurrentUserInfo().nickName;
                    gameMesage1.nickname = TextUtils.isEmpty(ICoreManagerBase.getUserCore().getCurrentUserInfo().nickName) ? "" : ICoreManagerBase.getUserCore().getCurrentUserInfo().nickName;
                }
                gameMesage.text = "完成了珍爱团任务，贡献了"+extra+"积分";
                gameMesage1.text="完成了珍爱团任务，贡献了"+extra+"积分";
                gameMesage.channel_message_type = ChannelMessage.ChannelMsgType.TURE_LOVE_TYPE;
                gameMesage1.channel_message_type = ChannelMessage.ChannelMsgType.TURE_LOVE_TYPE;
                gameMesage.trueLoveLevel=StringUtil.parseInt(mFansLevel);
                gameMesage1.trueLoveLevel=StringUtil.parseInt(mFansLevel);
                ICoreManagerBase.getChannelLinkCore().appendChannelMessage(gameMesage);
                GiftDanmuManager.getInstance().appendMessage(gameMesage1, activity);
                // The task is complete, so any pending open-task tip is dismissed before tip type
                // 2 is shown.
                if(taskGuidePresenter != null){
                    taskGuidePresenter.dismissTip();
                }
                tipPresenter.showTip(2,extra);
                ICoreManagerBase.notifyClients(ICommonTipClient.class,"onHideOtherTips",new Object[]{TREASURE_TIPS_TAG});
            } else if(  "1".equals(type)) {
                if(TreasureOpenTip.isTipShownToday(""+anchorid)){
                    taskGuidePresenter = new TreasureOpenTip();
                    taskGuidePresenter.scheduleTip(""+anchorid,activity,containerView,300000);
                }
                tipPresenter.showTip(1,extra);
                ICoreManagerBase.notifyClients(ICommonTipClient.class,"onHideOtherTips",new Object[]{TREASURE_TIPS_TAG});
            }else if("5".equalsIgnoreCase(type)){
                final String needFirstSend = extendInfo.get("need_firstsend");
                getHandler2().post(new Runnable(){
                    @Override
                    public void run() {
                        showNeedTaskGuide(needFirstSend);
                    }
                });
            }
            // This badge update runs for every type, including types not handled above.
            if (extendInfo.get("bglevel") != null && StringUtil.parseInt(extendInfo.get("bglevel")) > 0) {
                int bglevel = StringUtil.parseInt(extendInfo.get("bglevel"));
                try {
                    Drawable defaultBadge = activity.getResources().getDrawable(TreasureBadgeCache.getInstance().getTreasureIconRes(bglevel));
                    ICoreManagerBase.getCore(AuthVManager.class).setAuthVBackground(defaultBadge);
                } catch (Resources.NotFoundException e) {
                    ICoreManagerBase.getCore(AuthVManager.class).setAuthVBackground(null);
                }
            }else {
                ICoreManagerBase.getCore(AuthVManager.class).setAuthVBackground(null);
            }
        }
    }

    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryLumMaiPushRsp(Uint32 result, long uid, long roomId, Map<String, String > extendInfo) {
        // The badge flag is reset first and set true again only when both the room id and the
        // level are positive.
        ICoreManagerBase.getCore(ITrueLoveCore.class).setTreasureBadgeShown(false);
        String bglevel="",roomid="",anchorid="";
        if(extendInfo != null && extendInfo.size() >0 ){
            bglevel = extendInfo.get("bglevel");
            roomid = extendInfo.get("roomid");
            anchorid = extendInfo.get("anchorid");

            // Anchors are queried again only when the anchor id changes, ignoring case: "" then
            // "88" queries and stores "88", and a second "88" is skipped. The parsed anchor id is
            // the argument of the query.
            if (lastAnchorId == null ? anchorid != null : !lastAnchorId.equalsIgnoreCase(anchorid)){
                ICoreManagerBase.getCore(ITrueLoveCore.class).queryAllTloveAnchorByUid(StringUtil.parseLong(anchorid));
                lastAnchorId = anchorid;
            }
        }

        if(extendInfo != null && !TextUtils.isEmpty(roomid) && !TextUtils.isEmpty(bglevel) ){
            // With both values positive, the badge is set and marked shown, the level is cached as
            // the treasure name and the guide is shown; for a group member, queryMobPush follows,
            // and its reply goes to onQueryMobPushRsp.
            if (StringUtil.parseInt(roomid) > 0 && StringUtil.parseInt(bglevel) > 0) {
                int level = StringUtil.parseInt(extendInfo.get("bglevel"));
                try {
                    Drawable defaultBadge = activity.getResources().getDrawable(TreasureBadgeCache.getInstance().getTreasureIconRes(level));
                    ICoreManagerBase.getCore(AuthVManager.class).setAuthVBackground(defaultBadge);

                } catch (Resources.NotFoundException e) {
                    ICoreManagerBase.getCore(AuthVManager.class).setAuthVBackground(null);
                }

                ICoreManagerBase.getCore(ITrueLoveCore.class).setTreasureBadgeShown(true);
                TreasureBadgeCache.getInstance().setTreasureName(bglevel);
                showTreasureGuide();
                if (!TextUtils.isEmpty(anchorid) && TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(new Uint32(anchorid))){
                    ICoreManagerBase.getCore(ITrueLoveCore.class).queryMobPush(LoginUtil.getUid(), StringUtil.parseLong(anchorid));
                }
             }else {
                ICoreManagerBase.getCore(AuthVManager.class).setAuthVBackground(null);
                ICoreManagerBase.getCore(AuthVManager.class).hideRealLove();
                ICoreManagerBase.getCore(ITrueLoveCore.class).setTreasureBadgeShown(false);
                TreasureBadgeCache.getInstance().setTreasureName(bglevel);
           }
        } else {
            // When either value is missing, the badge is cleared and hidden and the cached name is
            // left unchanged.
            ICoreManagerBase.getCore(AuthVManager.class).setAuthVBackground(null);
            ICoreManagerBase.getCore(AuthVManager.class).hideRealLove();
            ICoreManagerBase.getCore(ITrueLoveCore.class).setTreasureBadgeShown(false);
        }
    }

    // 进页面
    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryTreasureFirstSignIn(long uid, long anchorid, Map<String, String > extendInfo) {
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this, "[onQueryTreasureFirstSignIn],extendInfo=="+extendInfo, new Object[0]);
        }
        if(extendInfo != null && extendInfo.size() > 0){
            String fistSignInExtra = extendInfo.get("fstlogin");
            // Unlike the tip handlers above, this one has no isTipsDisabled check; attachHost
            // always creates firstSignInPresenter, so the call has a target.
            if(!TextUtils.isEmpty(fistSignInExtra) && StringUtil.parseInt(fistSignInExtra) > 0){
                firstSignInPresenter.showTip(true,fistSignInExtra);
            }
        }
    }

    // 播放徽章动画
    private void playFollowAnimation(final View parentview, final RecycleImageView treasureView) {
        final View followView = parentview.findViewById(R.id.follow_view_new);
        final View aniLayout = parentview.findViewById(R.id.ani_layout_new);
        final View guideRela = parentview.findViewById(R.id.treasure_guide_rela);
        // Target width is 70 dp in pixels, e.g. 210 px at density 3.
        int aimError = (int)DensityUtil.dipToPx(70,activity);
        AnimatorSet expandAnimatorSet = new AnimatorSet();
        // Shrink runs from the target width to 0 and expand from 0 to the target; both write
        // followView's layout width on every frame.
        shrinkAnimator = ObjectAnimator.ofInt(new int[]{aimError,0});
        expandAnimator = ObjectAnimator.ofInt(new int[]{0,aimError});
        shrinkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Only this second set is started; it plays expand, then shrink.
        expandAnimatorSet = new AnimatorSet();
        expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                followView.getLayoutParams().width = value;
                followView.requestLayout();
            }
        });
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The animation layout appears when the expand starts, and the guide row appears
                // only after the expand ends.
                aniLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(guideRela != null){
                    guideRela.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                followView.getLayoutParams().width = value;
                followView.requestLayout();
            }
        });

        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The guide row is hidden as the shrink starts; at the end the animation layout
                // goes away and the icon is revealed.
                aniLayout.setVisibility(View.VISIBLE);
                guideRela.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                aniLayout.setVisibility(View.GONE);
                treasureView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Because the set plays in sequence, this 2000 ms delay counts from the end of the expand,
        // so the guide row stays visible for about two seconds.
        shrinkAnimator.setStartDelay(2000);

        expandAnimatorSet.playSequentially(expandAnimator,shrinkAnimator);
        expandAnimatorSet.start();

    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo oldInfo){
        if(taskGuidePresenter != null){
            taskGuidePresenter.dismissTip();
        }

        if(groupGuidePresenter != null){
            groupGuidePresenter.dismissTip();
        }

        if(tipPresenter != null){
            tipPresenter.hide();
        }

        // Resetting the badge flag means the next room starts unshown until onQueryLumMaiPushRsp
        // confirms a badge.
        ICoreManagerBase.getCore(ITrueLoveCore.class).setTreasureBadgeShown(false);
    }

    private void showTreasureGuide(){
        if(isPaused){
            return;
        }
        // A fresh view is inflated on each call; hideRealLove followed by showRealLove replaces
        // any guide view already shown.
        final View parentView = LayoutInflater.from(activity).inflate(R.layout.treasure_guide, null);
        final LinearLayout treasureRelative = (LinearLayout)parentView.findViewById(R.id.treasure_guide_rela);
        final RecycleImageView treasureView = (RecycleImageView) parentView.findViewById(R.id.treasure_icon_new);
        treasureView.setOnClickListener(treasureClickListener);
        ICoreManagerBase.getCore(AuthVManager.class).hideRealLove();

        ICoreManagerBase.getCore(AuthVManager.class).showRealLove(parentView);

        // Each click on the guide row sends a statistic, but it opens the entrance only when more
        // than 500 ms have passed since the last accepted click of any of the three listeners.
        treasureRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(),"51010","0002", statProperty);
                long currentTimeMills = System.currentTimeMillis();
                if ((currentTimeMills - lastClickTime) > 500) {
                    lastClickTime = currentTimeMills;
                    showTreasureEntrance();
                }
            }
        });

        // The animation plays once per follow because both flags are cleared first; a later call
        // with no new follow shows the icon at once.
        if (isClickTriggered && !TextUtils.isEmpty(followFromStr)){
            isClickTriggered = false;
            followFromStr="";
            playFollowAnimation(parentView, treasureView);
        }else if(CoreApiManager.getInstance().getApi(LoginApi.class) != null && (CoreApiManager.getInstance().getApi(LoginApi.class)).isLogined()){
            treasureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by all three click listeners: with a click accepted at 1000 ms, one at 1400 ms is
     * ignored (400 ≤ 500) and one at 1600 ms is accepted.
     */
    long lastClickTime = 0;

    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryIsTLOverDue(final long uid, long anchorId, final TrueLoveInfo.TrueLoveUserData userData) {
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this, "onQueryIsTLOverDue,uid="+uid+",anchorId="+anchorId+",userData="+userData, new Object[0]);
        }
        // Ignores replies for another user, a uid of zero or less, an anchor other than the
        // current one, or missing data.
        if(uid != LoginUtil.getUid() || uid <= 0 || anchorId != channelLinkCore.getCurrentAnchorUid() || userData == null ){
            return;
        }

        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this, "showDueTime anchorId=" + anchorId+",xufei_click="+userData.renewClick.intValue()
            +",leftDay="+userData.leftDays.intValue(), new Object[0]);
        }
        if(userData != null && userData.topSid != null && userData.leftDays != null){
            long topSid = userData.topSid.longValue();
            // The tip needs the group's top channel to match the current one, five days or fewer
            // left (5 passes, 6 does not) and shouldShowDueTip to agree.
            if(topSid > 0&& topSid == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid && userData.leftDays.intValue() <= 5 && shouldShowDueTip()){
                // The tip appears 300000 ms, five minutes, later; onDestroy removes this runnable
                // if the module goes away first.
                getHandler2().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dueTipPresenter.updateDueDays(userData.leftDays.intValue());
                        ICoreManagerBase.notifyClients(ICommonTipClient.class,"onHideOtherTips",new Object[]{TREASURE_TIPS_TAG});
                    }
                }, 300000);
            }
        }
    }

    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryLoveAddPointNotify(String scoreExtra) {
        if(UiUtils.isTipsDisabled()){
            return;
        }
        if(!Logger2.isReleaseBuild()) {
            Logger2.debug(this, "[onQueryLoveAddPointNotify],point="+scoreExtra, new Object[0]);
        }
        // Tip type 3 shows the added points, then other modules are asked to hide their tips.
        tipPresenter.showTip(3,scoreExtra);
        ICoreManagerBase.notifyClients(ICommonTipClient.class,"onHideOtherTips",new Object[]{TREASURE_TIPS_TAG});

    }

    private boolean shouldShowDueTip() {
        // Formatting today's date as yyyy-MM-dd makes the second preference key change each day.
        String data=DateFormats.getDateFormat("yyyy-MM-dd").format(new Date());

        // Returns false only when both flags are true; a missing flag reads as false, so the tip
        // is allowed. Nothing here writes either flag.
        if(!PrefUtil.getInstance().getBoolean("DUE_SID_PEFR"+ ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid,false)
                ||(!PrefUtil.getInstance().getBoolean("TODAY_SHOWN_DUE_PERF"+data,false))){
            return true;
        }else {
            return false;
        }
    }

    @CoreEvent(coreClientClass = ITouchComponentClient.class)
    public void onSwipeLandScape(String swipeDirection){
        // Swipes to either side dismiss the group guide; any other direction is ignored.
        if(swipeDirection.equals("swipe_left")){
            if(groupGuidePresenter != null){
                groupGuidePresenter.dismissTip();
            }
        }else if(swipeDirection.equals("swipe_right")){
            if(groupGuidePresenter != null){
                groupGuidePresenter.dismissTip();
            }
        }
    }

    /**
     * Same setup as showTreasureGuide, but without the pause check, and it always plays the
     * need-task animation.
     */
    private void showNeedTaskGuide(String needFirstSend){
        final View parentView = LayoutInflater.from(activity).inflate(R.layout.treasure_guide, null);
        final LinearLayout treasureRelative = (LinearLayout)parentView.findViewById(R.id.treasure_guide_rela);
        final RecycleImageView treasureView = (RecycleImageView) parentView.findViewById(R.id.treasure_icon_new);
        treasureView.setOnClickListener(treasureClickListener);
        ICoreManagerBase.getCore(AuthVManager.class).hideRealLove();

        ICoreManagerBase.getCore(AuthVManager.class).showRealLove(parentView);

        treasureRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(),"51010","0002", statProperty);
                long currentTimeMills = System.currentTimeMillis();
                if ((currentTimeMills - lastClickTime) > 500) {
                    lastClickTime = currentTimeMills;
                    showTreasureEntrance();
                }
            }
        });

        playNeedTaskAnimation(parentView,treasureView,needFirstSend);

    }

    private void playNeedTaskAnimation(final View parentView,final RecycleImageView treasureView,String needFirstSend){
        final View followView = parentView.findViewById(R.id.follow_view_new);
        final View aniLayout = parentView.findViewById(R.id.ani_layout_new);
        final View guideRela = parentView.findViewById(R.id.treasure_guide_rela);
        final TextView secondTextView = (TextView)parentView.findViewById(R.id.second_tv);
        final TextView firstTextView = (TextView)parentView.findViewById(R.id.first_tv);
        // needFirstSend is dereferenced for its length, so it must not be null.
        String spanText = "还差"+needFirstSend+"人完成任务";
        final SpannableStringBuilder style=new SpannableStringBuilder(spanText);
        // The span starts after the two-character prefix and runs one character past the number:
        // for "3" the text has 8 characters and indices 2 to 4 colour "3" and the character after
        // it.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4f4f")), 2, 3+needFirstSend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int aimError = (int)DensityUtil.dipToPx(70,activity);
        AnimatorSet expandAnimatorSet = new AnimatorSet();
        secondShrinkAnimator = ObjectAnimator.ofInt(new int[]{aimError,0});
        secondExpandAnimator = ObjectAnimator.ofInt(new int[]{0,aimError});

        secondShrinkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        secondExpandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        secondExpandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                followView.getLayoutParams().width = value;
                followView.requestLayout();
            }
        });
        secondExpandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                aniLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the expand, both text views switch to 10 sp and show the fixed label and
                // the coloured remaining count.
                if(guideRela != null){
                    guideRela.setVisibility(View.VISIBLE);
                }
                firstTextView.setTextSize(10);
                secondTextView.setTextSize(10);
                firstTextView.setText("距下一个星级");
                secondTextView.setText(style);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        secondShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                followView.getLayoutParams().width = value;
                followView.requestLayout();
            }
        });

        secondShrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                aniLayout.setVisibility(View.VISIBLE);
                guideRela.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Unlike playFollowAnimation, the end of the shrink only reveals the icon and
                // leaves the animation layout as it is.
                treasureView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Delays the shrink by 10000 ms after the expand ends, so the remaining-count text stays
        // for about ten seconds.
        secondShrinkAnimator.setStartDelay(10000);

        expandAnimatorSet.playSequentially(secondExpandAnimator,secondShrinkAnimator);
        expandAnimatorSet.start();

    }

    @CoreEvent(coreClientClass = ICommonTipClient.class)
    public void onHideOtherTips(String tag) {
        // Ignores this module's own broadcast; any other tag hides the guide tip and the due tip.
        if(TREASURE_TIPS_TAG.equals(tag))return;
        if(tipPresenter != null) {
            tipPresenter.hide();
        }
        if(dueTipPresenter != null) {
            dueTipPresenter.hide();
        }
    }

    /**
     * Click listener for the treasure icon. It sends a statistic with a different event code from
     * the guide row, then applies the same 500 ms debounce through lastClickTime before opening
     * the entrance.
     */
    private View.OnClickListener treasureClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            (ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(),"51010","0003", statProperty);
            long currentTimeMills = System.currentTimeMillis();
            if ((currentTimeMills - lastClickTime) > 500) {
                lastClickTime = currentTimeMills;
                showTreasureEntrance();
            }
        }
    };
}
