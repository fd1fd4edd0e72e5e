/*
 * Drives the program info header of a replay screen. It reads the program uid from its host view,
 * asks core services for auth-V status, profile, user detail and fan counts, and writes the
 * results back through the host. Requests go out through ICoreManagerBase cores, and answers
 * return through the @CoreEvent methods, which are reached only while the constructor's addClient
 * registration holds; onDestroy removes it and clears all state. The fromLeaveReplay flag switches
 * the count text from viewers to fans and enables statistic events, so setFromLeaveReplay must be
 * called before onCreate.
 */
package com.yy.mobile.ui.mobilelive.replay;

import android.view.View;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.livenotice.util.MaxExtend;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.programinfo.b.IProgramInfoPresenter;
import com.yy.mobile.ui.programinfo.b.IProgramInfoView;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.artist.IArtistClient;
import com.garvato.core.artist.IArtistCore;
import com.garvato.core.authv.IAuthVClient;
import com.garvato.core.authv.IAuthVCore;
import com.garvato.core.mobilelive.IMobileLiveReplayClient;
import com.garvato.core.mobilelive.IMobileLiveReplayCore;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;
import com.garvato.liveapi.R;

import java.util.HashMap;
import java.util.Map;

public class ReplayProgramInfoPresenter implements IProgramInfoPresenter {

    private IProgramInfoView<Component> host;

    /**
     * Taken from host.getPresenter(); its fragment manager hosts the info popups.
     */
    private Component component;

    private View rootView;

    /**
     * Refreshed from the host in onCreate and onResume; 0 means no program uid and skips those
     * requests.
     */
    private long uid = 0;

    /**
     * Stays empty until onRequestDetailUserInfo finds an icon; it is passed to the anchor card.
     */
    private String avatarUrl = "";

    private boolean fromLeaveReplay = false;

    /**
     * Last profile loaded for the current uid; requestProgramUid reads its userType, so before it
     * arrives the personal popup is used.
     */
    private EntUserInfo userInfo;

    public ReplayProgramInfoPresenter(IProgramInfoView host) {
        this.host = host;
        this.component = this.host.getPresenter();
        this.rootView = this.host.getView();
        ICoreManagerBase.addClient(this);
    }

    @Override
    public void onCreate() {
        uid = host.getProgramUid();
        if (uid != 0) {
            ICoreManagerBase.getCore(IAuthVCore.class).requestAuthV(uid, null);
        }
        // Outside the leave flow, a placeholder viewer count is shown and at once replaced with
        // the core's cached count if that is positive; in the leave flow the fan text starts at
        // zero until a fan count answer arrives.
        if (!fromLeaveReplay) {
            host.setOnlineCountText("..." + "人观看");
            long num = ICoreManagerBase.getCore(IMobileLiveReplayCore.class).getReplayViewCount();
            Logger2.info(this, "[onCreate] num=" + num);
            if (num > 0) {
                notifyReplayViewCount(num);
            }
        } else {
            host.setOnlineCountText("粉丝:0");
        }
    }

    /**
     * onStart, onPause and onStop are empty.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    public void onStop() {

    }

    @Override
    public void onResume() {
        // Requesting the profile on each resume triggers onRequestProfile, which in the leave flow
        // goes on to the fan count query.
        uid = host.getProgramUid();
        if (uid != 0) {
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(uid);
        }
    }

    @Override
    public void onDestroy() {
        ICoreManagerBase.removeClient(this);
        fromLeaveReplay = false;
        host = null;
        component = null;
        rootView = null;
        uid = 0;
        avatarUrl = "";
        userInfo = null;
    }

    @Override
    public void requestAnchorProfile(long uid) {
        // A non-positive uid gets the default nickname instead of a request.
        if (uid > 0) {
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(uid, false);
        } else {
            host.onSetNickName("手机YY新人");
        }
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo info, boolean isLocal, CoreError err) {
        Logger2.info(this, "[onRequestDetailUserInfo] info=" + info + " isLocalData=" + isLocal + " error = " + err);
        // Errors, null info, and answers for another or a non-positive uid are ignored; local and
        // remote data are handled alike.
        if (err != null || info == null || uid <= 0 || uid != this.uid) {
            return;
        } else {

            // Avatar size preference is 100, then 144, then 640; if all three are empty, the
            // previous avatarUrl stays.
            if (!StringUtil.isNullOrEmpty(info.iconUrl_100_100)) {
                avatarUrl = info.iconUrl_100_100;
            } else if (!StringUtil.isNullOrEmpty(info.iconUrl_144_144)) {
                avatarUrl = info.iconUrl_144_144;
            } else if (!StringUtil.isNullOrEmpty(info.iconUrl_640_640)) {
                avatarUrl = info.iconUrl_640_640;
            }


        }
    }


    @Override
    public void requestAuthV(long uid) {
        ICoreManagerBase.getCore(IAuthVCore.class).requestAuthV(uid, null);
    }

    @Override
    public void requestNextLiveBroadcast() {

    }

    @Override
    public void requestSecondVideo(long anchorId) {

    }

    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void notifyReplayViewCount(long num) {
        Logger2.info(this, "[notifyReplayViewCount] num=" + num);
        // Counts under 10000 show as they are; larger ones are divided by 10000, e.g. 123456
        // becomes 12.3456, passed to MaxExtend.formatDecimal and suffixed, with "0" shown if
        // formatting throws; negative counts change nothing.
        if (num >= 0) {
            if (num < 10000) {
                host.setOnlineCountText(num + "人观看");
            } else {
                double fnum = (double) num / 10000;
                String desc = "0";
                try {
                    desc = MaxExtend.formatDecimal("" + fnum, 1, 4);
                } catch (Exception e) {
                    Logger2.error("ReplayProgramInfoPresenter", "[notifyReplayViewCount] e=" + e);
                }
                host.setOnlineCountText(desc + "万人观看");
            }
        }
    }

    @CoreEvent(coreClientClass = IAuthVClient.class)
    public void onGetAuthVList(int code, HashMap<Long, Uint32> authvList, Map<String, String> authvMsgs) {
        if (code != 0) {
            return;
        } else {
            // Only codes 1 and 2 for the stored uid set an icon; any other value leaves the icon
            // as it was.
            if (authvList == null || authvList.size() <= 0 || !authvList.containsKey(uid)) {
                return;
            } else {
                if (authvList.get(uid).intValue() == 1) {
                    host.setAuthVIcon(R.drawable.common_portrait_auth_v_1);
                } else if (authvList.get(uid).intValue() == 2) {
                    host.setAuthVIcon(R.drawable.common_portrait_auth_v_10);
                }
            }
        }
    }

    @Override
    public void onFollowClick(long anchorUid) {
        if (fromLeaveReplay) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "50402", "0002");
        }
    }

    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo userInfo) {
        Logger2.info(this, "onRequestProfile info=" + userInfo + ", mUid=" + uid + ", IsFromLeaveReplay=" + fromLeaveReplay);
        if (userInfo != null && userInfo.uid == uid && uid != 0) {
            this.userInfo = userInfo;
            if (fromLeaveReplay) {
                requestFollowInfo(userInfo.userType == 1);
            }
        }
    }


    /**
     * 关注信息
     */
    private void requestFollowInfo(boolean isAnchor) {
        Logger2.info(this, "requestFollowInfo isAnchor:" + isAnchor + ", mUid:" + uid);
        // userType 1 uses the profile core's fan query, answered by onQueryFansNum; other types
        // use the artist core, answered by onUserFansNumRsp.
        if (isAnchor) {
            ICoreManagerBase.getCore(IProfileCore.class).queryFansNum(uid);
        } else {
            ICoreManagerBase.getCore(IArtistCore.class).queryUserFansNum(uid);
        }
    }

    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onQueryFansNum(int code, long anchorUid, int fansNum) {
        Logger2.info(this, "onQueryFansNum result=" + code + ", anchorId=" + anchorUid + ",count=" + fansNum);
        // Both fan handlers need success, the stored uid, a non-negative count and the leave flow
        // before showing the count.
        if (code == 0 && anchorUid == uid && fansNum >= 0 && fromLeaveReplay) {
            host.setOnlineCountText("粉丝:" + fansNum);
        }
    }

    @CoreEvent(coreClientClass = IArtistClient.class)
    public void onUserFansNumRsp(int code, long anchorUid, int fansNum) {
        Logger2.info(this, "onUserFansNumRsp result=" + code + ",uid=" + anchorUid + ",count=" + fansNum);
        if (code == 0 && anchorUid == uid && fansNum >= 0 && fromLeaveReplay) {
            host.setOnlineCountText("粉丝:" + fansNum);
        }
    }

    @Override
    public void requestProgramUid(long uid) {
        // The uid argument is not used; the popup is for the stored uid. The anchor card opens
        // only when the viewer is not that user and the loaded profile has userType 1; otherwise
        // the personal info popup opens.
        if (this.uid != LoginUtil.getUid() && userInfo != null && userInfo.userType == 1) {
            Logger2.info(this , "dev:mAnchorImgUri " + avatarUrl);
            AnchorInfoCardPopupComponent component = AnchorInfoCardPopupComponent.newInstanceHidePrivateChat(this.uid, avatarUrl);
            if (component != null) {
                component.setSkipForbidCheck(true);
                component.show(this.component.getFragmentManager(), "ANCHORINFOCARD_COMPENENT");
            }
        } else {
            PersonalInfoPopupComponent.newInstanceSceneReplay(this.uid, true).show(this.component.getFragmentManager(), "Personal_Info_Popup_-Fragment");
        }
        if (fromLeaveReplay) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "50402", "0001");
        }

    }

    public void setFromLeaveReplay(boolean fromLeaveReplay) {
        this.fromLeaveReplay = fromLeaveReplay;
    }

}
