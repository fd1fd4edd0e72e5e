/*
 * Keeps display state for the program info area of a channel and broadcasts changes to
 * IProgramInfoClient listeners. Most setters store a flag or drawable and then call notifyClients
 * by method name. The nickname and channel-name visibility, ad flags, callbacks, program uid and
 * shown flag are only stored, so readers must poll the getters. Channel link events set or clear
 * joinChannelFailed, and leaveCurrentChannel resets the per-channel fields without notifying
 * anyone. Ent packets with the channel info service and schedule-next command are turned into
 * NextLiveInfo and broadcast.
 */
package com.yy.mobile.ui.programinfo.uicore;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.yy.mobile.ui.programinfo.a.NextLiveInfo;
import com.yy.mobile.ui.programinfo.a.ProfileInfo;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

public class ProgramInfoCore extends AbstractBaseCore implements AuthVManager {

    /**
     * Last bitmap given to setAuthVBitmap. It is null before that and after leaving a channel.
     */
    private Bitmap authVBitmap;

    /**
     * These initial values are the same ones leaveCurrentChannel restores, so a fresh core and one
     * that has just left a channel start alike.
     */
    private boolean nickNameIconHidden = true;
    private boolean fansCountHidden = false;
    private boolean channelIdHidden = false;
    private boolean authVImgHidden = true;
    private boolean profileLayoutHidden = false;
    private boolean nicknameVisible = true;
    private boolean channelNameVisible = true;


    private Drawable authVBackground;

    /**
     * Set by any of the three join-failure events and cleared by a successful join or by leaving
     * the channel.
     */
    private boolean joinChannelFailed = false;

    /**
     * isAdHidden combines this flag with adNamingHidden. Neither is reset when leaving a channel.
     */
    private boolean adImageHidden = false;

    private boolean adNamingHidden = false;

    /**
     * Created on the first setProfileInfo call and reused after that. It is set back to null on
     * leaving a channel, so getProfileInfo can return null.
     */
    private ProfileInfo profileInfo;

    /**
     * Supplies avatars to requestAuthV. Leaving a channel clears it, but clearCallbacks does not.
     */
    private AuthVCallback avatarProvider;

    /**
     * Returned by getImageSender. clearCallbacks clears it, but leaving a channel does not.
     */
    private ProgramInfoImageSender realLoveCallback;

    /**
     * Kept across channel leaves, because leaveCurrentChannel does not touch it.
     */
    private long programUid;

    private boolean programInfoShown;

    /**
     * Cleared only by clearCallbacks.
     */
    private ContributionListener contributionCallback;
    public ProgramInfoCore() {
        com.garvato.core.ICoreManagerBase.addClient(this);
        ProgramInfoProtocols.registerProtocols();
    }

    @Override
    public void setAuthVCallback(AuthVCallback provider) {
        this.avatarProvider = provider;
        // Sends no argument. Listeners get the avatar back through requestAuthV, which returns
        // null until a provider is set.
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class,"onSetAuthVListener");
    }

    @Override
    public Bitmap requestAuthV(long key, ImageView view) {
        // Delegates to the provider. It returns null when none is set, including right after
        // leaveCurrentChannel.
        if (avatarProvider != null) {
            return avatarProvider.requestAuthV(key, view);
        }
        return null;
    }

    @Override
    public void setAdImageHidden(boolean adImageHidden) {
        this.adImageHidden = adImageHidden;
    }

    @Override
    public void setAdNamingHidden(boolean adNamingHidden) {
        this.adNamingHidden = adNamingHidden;
    }

    @Override
    public boolean isAdHidden() {
        // True if either flag is set. For example, image false and naming true gives true.
        return adImageHidden || adNamingHidden;
    }

    @Override
    public void setAuthVBitmap(Bitmap authVBitmap) {
        this.authVBitmap = authVBitmap;
        // The bitmap is stored before the notice goes out, so a listener that reads getAuthVBitmap
        // inside its callback sees the new value, null included.
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onSetAuthV", authVBitmap);
    }

    @Override
    public Bitmap getAuthVBitmap() {
        if (authVBitmap != null) {
            return authVBitmap;
        }
        return null;
    }

    @Override
    public void setAuthVImgHidden(boolean hide) {
        authVImgHidden = hide;
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onSetAuthVImgHidden", hide);
    }

    @Override
    public void setNickName(final String nickName) {
        // The name is not stored, so a listener added later never receives it.
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onSetNickName", nickName);
    }

    @Override
    public void setFansCount(int fansCount) {

    }

    @Override
    public void setFansCountHidden(boolean hide) {
        // Each of the three setters from here stores the flag before notifying, so a listener
        // calling the matching getter sees the new value.
        fansCountHidden = hide;
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onSetFansCountHidden", hide);
    }

    @Override
    public void setChannelIdHidden(boolean hide) {
        channelIdHidden = hide;
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onSetChannelIDHidden", hide);
    }

    @Override
    public boolean isChannelIdHidden() {
        return channelIdHidden;
    }

    @Override
    public void setProfileLayoutHidden(boolean hideProfileLayout) {
        profileLayoutHidden = hideProfileLayout;
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onSetProfileLayoutHidden", hideProfileLayout);
    }

    @Override
    public boolean isProfileLayoutHidden() {
        return profileLayoutHidden;
    }

    @Override
    public void setNicknameVisible(boolean visible) {
        // Stored only, with no notify, so views learn the change only by calling
        // isNicknameVisible.
        this.nicknameVisible = visible;
    }

    @Override
    public boolean isNicknameVisible() {
        return nicknameVisible;
    }

    @Override
    public void setChannelNameVisible(boolean visible) {
        this.channelNameVisible = visible;
    }

    @Override
    public boolean isChannelNameVisible() {
        return channelNameVisible;
    }

    @Override
    public void setNickNameIconHidden(boolean hide) {
        nickNameIconHidden = hide;
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onSetNickNameIconHidden", hide);
    }

    @Override
    public boolean isNickNameIconHidden() {
        return nickNameIconHidden;
    }

    @Override
    public void setNickNameIcon(Bitmap nickNameIcon) {
        // Forwarded only. Neither the icon nor the icon background below is kept.
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onSetNickNameIcon", nickNameIcon);
    }

    @Override
    public void setAuthVBackground(Drawable authVBackground) {
        this.authVBackground = authVBackground;
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onSetAuthVBackground", authVBackground);
    }

    @Override
    public Drawable getAuthVBackground() {
        return authVBackground;
    }

    @Override
    public void setNickNameIconBackground(Drawable background) {
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class,"onSetNickNameIconBackground",background);
    }

    /**
     * All three failure handlers set the same flag, so isJoinChannelFailed cannot tell no-channel,
     * error and timeout apart. Only the logged code differs.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelNoChannel(ChannelInfo channelInfo, CoreError error) {
        Logger2.info(
                this,
                "onRequestJoinChannelNoChannel parseJoinError Channel_Join_NoChannel = "
                        + error.code);
        joinChannelFailed = true;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelError(ChannelInfo channelInfo, CoreError e) {
        Logger2.info(this,
                "onRequestJoinChannelError parseJoinError code = "
                        + e.code);
        joinChannelFailed = true;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelTimeout(ChannelInfo channelInfo, CoreError e) {
        Logger2.info(this, "onRequestJoinChannelError parseJoinError code = "
                + e.code);
        joinChannelFailed = true;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // Clears the flag so that a later successful join removes an earlier failure.
        joinChannelFailed = false;
    }

    @Override
    public boolean isJoinChannelFailed() {
        return joinChannelFailed;
    }

    @Override
    public void showContributionList(View view) {
        // The view goes straight to listeners and nothing is kept, so this pair and the
        // noble-grade and real-love pairs reach only listeners present at the time of the call.
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class,"onAddContributionListView",view);
    }

    @Override
    public void hideContributionList() {
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onRemoveContributionListView");
    }

    @Override
    public void showNobleGrade(View view) {
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onAddNobleGradeView", view);
    }

    @Override
    public void hideNobleGrade() {
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class,"onRemoveNobleGradeView");
    }

    @Override
    public void showRealLove(View view) {
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class,"onAddRealLoveView",view);
    }

    @Override
    public void hideRealLove() {
        com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class,"onRemoveRealLoveView");
    }

    @Override
    public void setProfileInfo(long anchorUid, boolean clickTriggered, boolean success) {
        // One ProfileInfo is reused, so a reference taken from getProfileInfo sees later updates.
        // After setProfileInfo(42, true, false) and then setProfileInfo(43, false, true), that
        // reference reads 43, false, true.
        if (profileInfo == null) {
            profileInfo = new ProfileInfo();
        }
        profileInfo.anchorUid = anchorUid;
        profileInfo.clickTriggered = clickTriggered;
        profileInfo.success = success;
    }

    @Override
    public ProfileInfo getProfileInfo() {
        return profileInfo;
    }

    @Override
    public void setContributionCallback(ContributionListener callback) {
        this.contributionCallback = callback;
    }

    @Override
    public ContributionListener getContributionListener() {
        return contributionCallback;
    }

    @Override
    public void setRealLoveCallback(ProgramInfoImageSender callback) {
        this.realLoveCallback = callback;
    }

    @Override
    public ProgramInfoImageSender getImageSender() {
        return realLoveCallback;
    }

    @Override
    public void clearCallbacks() {
        // Clears only these two callbacks. avatarProvider is cleared by leaveCurrentChannel
        // instead.
        contributionCallback = null;
        realLoveCallback = null;
    }

    @Override
    public void setProgramUid(long uid) {
        programUid = uid;
    }

    @Override
    public long getProgramUid() {
        return programUid;
    }

    @Override
    public void setProgramInfoShown(boolean shown) {
        programInfoShown = shown;
    }

    @Override
    public boolean isProgramInfoShown() {
        return programInfoShown;
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol pt) {
        // Filters by service id first and then by command id. Only the channel info service with
        // the schedule-next command is handled, and every other packet is ignored.
        if (pt.getServiceId().equals(ProgramInfoProtocols.EntServiceIds.channelInfoService)) {
            if (pt.getCommandId().equals(
                    ProgramInfoProtocols.EntMethodIds.scheduleNextMethod)) {
                // The cast relies on packets with this id pair arriving as ScheduleNextRsp, which
                // registerProtocols in the constructor sets up.
                ProgramInfoProtocols.ScheduleNextRsp scheduleNextRsp = (ProgramInfoProtocols.ScheduleNextRsp) pt;
                // The debug line, with its full response string, is built only when the log level
                // allows debug output.
                if (!com.yy.mobile.util.log.Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "[ScheduleNextBroadcast] rsp=" + scheduleNextRsp);
                }

                NextLiveInfo nextLiveInfo = new NextLiveInfo();
                nextLiveInfo.nextAnchorName = scheduleNextRsp.name;
                // Goes through longValue before the string conversion, so an unsigned value such
                // as 3000000000 is written as that number and is not narrowed to int.
                nextLiveInfo.nextAnchorUid = String.valueOf(scheduleNextRsp.uid.longValue());
                nextLiveInfo.leftTime = scheduleNextRsp.leftTime.intValue();
                nextLiveInfo.timeInterval = scheduleNextRsp.timeInterval.intValue();
                nextLiveInfo.type = scheduleNextRsp.type;
                // Assigns the response's own map, so the NextLiveInfo and the response share one
                // map.
                nextLiveInfo.extendInfo = scheduleNextRsp.extendInfo;
                com.garvato.core.ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onScheduleNextLiveBroadcast", nextLiveInfo);
            }
        }
    }
    /**
     * Resets the per-channel display state, the avatar provider and profileInfo to their starting
     * values. No listener is notified, so views keep what they last showed until the next setter
     * call. The ad flags, the contribution and real-love callbacks, programUid and
     * programInfoShown stay as they were.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        avatarProvider = null;
        fansCountHidden = false;
        channelIdHidden = false;
        profileLayoutHidden = false;
        nicknameVisible = true;
        channelNameVisible = true;
        nickNameIconHidden = true;
        authVImgHidden = true;
        authVBitmap = null;
        authVBackground = null;
        joinChannelFailed = false;
        profileInfo = null;
    }
}
