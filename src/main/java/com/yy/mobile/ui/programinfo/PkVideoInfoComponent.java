/*
 * Shows one anchor's nickname with a follow button and places that view over a multi-stream video.
 * The anchor uid comes from the fragment arguments or from setAnchorUid, and it must be positive
 * before anything is fetched or tapped. updateAnchorInfo reads cached user, subscribe and profile
 * data and requests whatever is missing. The replies come back through the CoreEvent handlers,
 * which check the uid and then update the nickname, the icon url, the anchor type or the follow
 * state. Layout is applied by a delayed runnable that is posted after view creation and after each
 * orientation change.
 */
package com.yy.mobile.ui.programinfo;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.programinfo.uicore.ISecondVideoInfoClient;
import com.yy.mobile.ui.programinfo.uicore.AuthVManager;
import com.yy.mobile.ui.programinfo.uicore.SecondVideoInfoCore;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.util.Iterator;
import java.util.Map;

public class PkVideoInfoComponent extends Component implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate, so both must use the same
     * strings.
     */
    private static final String ANCHOR_UID_KEY = "anchor_uid";
    private static final String SPECIFIC_UID_KEY = "is_specific_uid";

    private IMediaCore mediaCore;
    private IChannelLinkCore channelLinkCore;

    private View rootView;
    private ImageView micImage;
    private TextView micText;
    private AuthVManager videoInfoCore;

    /**
     * Zero or a negative value means no anchor; every fetch, click and result path requires a
     * positive value, and onDestroy resets it to 0.
     */
    private long anchorUid;
    /**
     * When true, subscribe and unsubscribe results are handled even when fewer than two streams
     * are present.
     */
    private boolean isSpecificUid;
    /**
     * Snapshot of the stream count, refreshed in onViewCreated and on a left swipe; the other
     * checks call getStreamCount() directly.
     */
    private int streamSize;
    /**
     * Set to anchorUid only when a tap here starts a subscribe. A result toast is shown only while
     * it still matches, and it is then reset to -1 so the toast appears once.
     */
    private long currentFollowUid = -1;
    /**
     * True when the profile reports userType 1; it chooses which popup a nickname tap opens.
     */
    private boolean isAnchorUser = false;
    /**
     * Filled by onRequestDetailUserInfo and passed to the anchor info card; it stays empty until a
     * matching user info arrives.
     */
    private String anchorIconUrl = "";
    /**
     * Passed to applyLayout as fullScreenLandscape when no stored layout params exist.
     */
    protected boolean isLandscape;

    /**
     * Puts the uid and flag in the arguments so they are restored when the fragment is recreated;
     * onCreate reads them back.
     */
    public static PkVideoInfoComponent newInstance(long uid, boolean isSpecificUid) {
        PkVideoInfoComponent videoInfoComponent = new PkVideoInfoComponent();
        Bundle bundle = new Bundle();
        bundle.putLong(ANCHOR_UID_KEY, uid);
        bundle.putBoolean(SPECIFIC_UID_KEY, isSpecificUid);
        videoInfoComponent.setArguments(bundle);
        return videoInfoComponent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments anchorUid stays 0, so updateAnchorInfo does nothing until setAnchorUid
        // supplies a uid.
        Bundle bundle = getArguments();
        if (null != bundle) {
            anchorUid = bundle.getLong(ANCHOR_UID_KEY);
            isSpecificUid = bundle.getBoolean(SPECIFIC_UID_KEY);
        }
        mediaCore = ICoreManagerBase.getMediaCore();
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        videoInfoCore = ICoreManagerBase.getCore(AuthVManager.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_basic_second_video_info_layout,container,false);
        micImage = (ImageView) rootView.findViewById(R.id.mic_pic_bg);
        micText = (TextView) rootView.findViewById(R.id.right_mic_txt);
        // Reads the starting orientation, because onConfigurationChanged only reports changes that
        // happen later.
        isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        rootView.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        streamSize = mediaCore.getStreamCount();
        updateAnchorInfo();
        // Defers the first layout by 500 ms, and removes any pending post first so posts do not
        // pile up; the task itself checks that enough streams are present.
        if (null != getHandler()) {
            getHandler().removeCallbacks(updateLayoutTask);
            getHandler().postDelayed(updateLayoutTask, 500);
        }
        micText.setOnClickListener(this);
        micImage.setOnClickListener(this);
        Logger2.info(this,"onViewCreated streamSize =" + streamSize + "  secUid = " + anchorUid);
    }

    /**
     * Runs the anchor update again after login, so the follow state comes from checkFollowState
     * instead of the logged-out unfollowed state.
     */
    @CoreEvent(value = IAuthClient.class)
    public void onLoginSucceed(long userId) {
        updateAnchorInfo();
    }

    /**
     * Clears isAnchorUser because it described the previous anchor; updateAnchorInfo then requests
     * a fresh profile, which sets it again.
     */
    public void setAnchorUid(long uid) {
        anchorUid = uid;
        isAnchorUser = false;
        updateAnchorInfo();
    }

    /**
     * Uses the cached user info for the nickname, or requests it so the reply arrives in
     * onRequestDetailUserInfo. A logged-in user gets the real follow state, while a logged-out
     * user always sees the follow button. A profile request is issued on every call, and its
     * answer lands in onRequestProfile.
     */
    private void updateAnchorInfo() {
        if (anchorUid > 0) {
            UserInfo userInfo = ICoreManagerBase.getCore(IUserCore.class).getUserInfo(anchorUid);
            if (userInfo == null) {
                ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(anchorUid, false);
            } else {
                if (null != micText) {
                    if (!StringUtils.isEmpty(userInfo.nickName)) {
                        micText.setText(userInfo.nickName);
                    } else {
                        // An empty nickname clears the text instead of leaving the text that was
                        // there before.
                        micText.setText("");
                    }
                }
            }
            if (isLogined()) {
                checkFollowState();
            } else {
                showUnfollowed();
            }
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
        }
    }

    /**
     * Uses the cached subscribe info when it exists. Otherwise it only sends a request, and the
     * button keeps its current state until a result event updates it.
     */
    private void checkFollowState() {
        if (ICoreManagerBase.getCore(ISubscribeCore.class).hasSubscribeInfo(anchorUid)) {
            if (ICoreManagerBase.getCore(ISubscribeCore.class).isSubscribed(anchorUid)) {
                showFollowed();
            } else {
                showUnfollowed();
            }
        } else {
            if (!Logger2.isLoggable()) {
                Logger2.debug(this,"[feng] requestFollowInfo=" + anchorUid);
            }
            ICoreManagerBase.getCore(ISubscribeCore.class).requestSubscribeInfo(anchorUid);
        }
    }

    /**
     * Followed state: the button becomes INVISIBLE and loses its listener, so a tap cannot
     * subscribe again, and the nickname's right padding shrinks to 8 dp. The success branch of
     * onSubscribeResult sets the same state, so changes here must be matched there.
     */
    private void showFollowed() {
        if (null != micImage) {
            micImage.setImageResource(R.drawable.second_video_info_unmic_prssed);
            micImage.setVisibility(View.INVISIBLE);
            micImage.setOnClickListener(null);
        }
        if (null != micText) {
            micText.setPadding(DensityUtil.dip2px(getActivity(), 8), 0, DensityUtil.dip2px(getActivity(), 8), 0);
        }
    }

    /**
     * Unfollowed state: the button is visible and clickable, and the nickname uses 24 dp of right
     * padding while the button shows. The failure branch of onSubscribeResult and the success
     * branch of onUnSubscribeResult repeat these steps.
     */
    private void showUnfollowed() {
        if (null != micImage) {
            micImage.setImageResource(R.drawable.second_video_info_unmic_selector);
            micImage.setVisibility(View.VISIBLE);
            micImage.setOnClickListener(this);
        }
        if (null != micText) {
            micText.setPadding(DensityUtil.dip2px(getActivity(), 8), 0, DensityUtil.dip2px(getActivity(), 24), 0);
        }
    }

    /**
     * Positions the view according to the video screen mode, the publishing state and the orientation.
     */
    private void applyLayout(final boolean fullScreenLandscape) {
        if (checkActivityValid()) {
            final boolean isLandScape;
            IMediaVideoBasicCore videoBasicCore = ICoreManagerBase.getCore(IMediaVideoBasicCore.class);
            // b is true only for screen mode 0 without special handling. That case goes to
            // updateLayoutMargins, and every other case is handled inline below.
            boolean b = videoBasicCore.getMediaVideoModeInfo().originalScreen == 0 && !videoBasicCore.getMediaVideoModeInfo().mNeedSpecialDeal;
            if (b) {
                isLandScape = false;
            } else {
                isLandScape = true;
            }
            // Connector-live streams get 4 dp left and top margins and are not shown from here.
            // Otherwise fullScreenLandscape chooses 10 dp left and 50 dp top, or else 4 dp and 4
            // dp, and then the view is shown. For example, a true flag without connector live
            // gives margins of dip2px(10), dip2px(50), 0, 0.
            if (isLandScape) {
                if (((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive()) {
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param.setMargins(DensityUtil.dip2px(getActivity(), 4), DensityUtil.dip2px(getActivity(), 4), 0, 0);
                    rootView.setLayoutParams(param);
                } else {
                    if (fullScreenLandscape) {
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        param.setMargins(DensityUtil.dip2px(getActivity(), 10), DensityUtil.dip2px(getActivity(), 50), 0, 0);
                        rootView.setLayoutParams(param);
                    } else {
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        param.setMargins(DensityUtil.dip2px(getActivity(), 4), DensityUtil.dip2px(getActivity(), 4), 0, 0);
                        rootView.setLayoutParams(param);
                    }
                    show();
                }
            } else {
                updateLayoutMargins(fullScreenLandscape);
            }
        }
    }

    /**
     * Uses the same margin table as applyLayout: connector live gives 4/4 dp and leaves visibility
     * alone; otherwise the flag chooses 10/50 dp or 4/4 dp, and show() is called.
     */
    private void updateLayoutMargins(final boolean onOfScreenLandscape) {
        if (((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive()) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(DensityUtil.dip2px(getActivity(), 4), DensityUtil.dip2px(getActivity(), 4), 0, 0);
            rootView.setLayoutParams(param);
        } else {
            if (onOfScreenLandscape) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.setMargins(DensityUtil.dip2px(getActivity(), 10), DensityUtil.dip2px(getActivity(), 50), 0, 0);
                rootView.setLayoutParams(param);
            } else {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.setMargins(DensityUtil.dip2px(getActivity(), 4), DensityUtil.dip2px(getActivity(), 4), 0, 0);
                rootView.setLayoutParams(param);
            }
            show();
        }
    }

    /**
     * Accepts ready-made layout params sent through the second-video-info event; null params are
     * ignored.
     */
    @CoreEvent(value = ISecondVideoInfoClient.class)
    public void onSetSecondVideoMeasureUILocation(boolean isFullLayout, RelativeLayout.LayoutParams relativeLayoutParams) {
        applyLayoutParams(isFullLayout, relativeLayoutParams);
    }

    /**
     * Applies the given params as they are when both they and rootView are non-null; both
     * isFullLayout branches set the same params.
     */
    private void applyLayoutParams(boolean isFullLayout, RelativeLayout.LayoutParams relativeLayoutParams) {
        if (null != relativeLayoutParams) {
            if (isFullLayout) {
                if (null != rootView) {
                    rootView.setLayoutParams(relativeLayoutParams);
                }
            } else {
                if (null != rootView) {
                    rootView.setLayoutParams(relativeLayoutParams);
                }
            }
        }
    }

    // Re-applies the layout once at least two streams are present.
    private Runnable updateLayoutTask = new Runnable() {
        @Override
        public void run() {
            // Acts only while the activity is valid and getStreamCount() returns 2 or more.
            // Layout params stored in SecondVideoInfoCore take precedence. Without them the layout
            // is computed from isLandscape. The view is shown only when the touch core is not
            // idle.
            if (checkActivityValid() && mediaCore.getStreamCount() >= 2) {
                if (ICoreManagerBase.getCore(SecondVideoInfoCore.class).getLayoutParams() != null) {
                    applyLayoutParams(ICoreManagerBase.getCore(SecondVideoInfoCore.class).isLandscape(), ICoreManagerBase.getCore(SecondVideoInfoCore.class).getLayoutParams());
                } else {
                    applyLayout(isLandscape);
                }
                if (!ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
                    show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Tapping the follow image checks the network first, then login, and only then subscribes.
        // currentFollowUid is recorded before subscribing so onSubscribeResult knows the request
        // came from this view and shows the toast.
        if (v.getId() == R.id.mic_pic_bg) {
            if (!isNetworkAvailable()) {
                checkNetToast();
            } else {
                if (!isLogined()) {
                    showLoginDialog();
                } else {
                    if (anchorUid > 0) {
                        currentFollowUid = anchorUid;
                        ICoreManagerBase.getCore(ISubscribeCore.class).subscribe(anchorUid);
                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUid(), "51001", "0003");
                    }
                }
            }
        } else if (v.getId() == R.id.right_mic_txt) {
            // Tapping the nickname opens the anchor info card with the cached icon url for anchor
            // users, and the personal info popup for anyone else. Until onRequestProfile arrives,
            // isAnchorUser is false, so the personal popup opens.
            if (anchorUid > 0) {
                if(isAnchorUser){
                    AnchorInfoCardPopupComponent.newInstanceTreasureLove(anchorUid, anchorIconUrl,false,true).show(getChildFragmentManager(), "ANCHORINFOCARD_COMPENENT");
                } else {
                    PersonalInfoPopupComponent component = PersonalInfoPopupComponent.newInstanceDimOpenNoble(anchorUid, true, true);
                    if(component != null){
                        component.show(getChildFragmentManager(), "Personal_Info_Popup_-Fragment");
                    }
                    CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUid(), "51001", "0004");
                }
            }
        }
    }

    /**
     * Only acts while the activity is valid; if the login dialog call throws, a short Toast with
     * the same text is shown instead.
     */
    public void showLoginDialog() {
        if (checkActivityValid()) {
            try {
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "\u767b\u5f55\u540e\u624d\u80fd\u4f7f\u7528\u8be5\u529f\u80fd");
            } catch (Throwable throwable) {
                Toast.makeText(getActivity(), "\u767b\u5f55\u540e\u624d\u80fd\u4f7f\u7528\u8be5\u529f\u80fd", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * These events are broadcast, so only an error-free reply whose positive userId equals the
     * current anchor is applied. The icon url is the first non-empty entry among the 100, 144 and
     * 640 sizes, or an empty string if none is set. The nickname and icon are updated only while
     * micText exists.
     */
    @CoreEvent(value = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo userInfo, boolean isFromCache, CoreError error) {
        if (!Logger2.isLoggable()) {
            Logger2.debug(this,"onRequestDetailUserInfo  secUid =  " + anchorUid + " info ="
                + (userInfo == null ? " is null" : userInfo.userId + " : " + userInfo.nickName) + "isLocalData="
                + isFromCache + "error = " + error);
        }
        if (error == null && userInfo != null && userInfo.userId > 0 && userInfo.userId == anchorUid) {
            if (null != micText) {
                if (!StringUtils.isEmpty(userInfo.nickName)) {
                    micText.setText(userInfo.nickName);
                } else {
                    micText.setText("");
                }
                String url = "";
                if (!StringUtil.isEmpty(userInfo.iconUrl_100_100)) {
                    url = userInfo.iconUrl_100_100;
                } else if (!StringUtil.isEmpty(userInfo.iconUrl_144_144)) {
                    url = userInfo.iconUrl_144_144;
                } else if (!StringUtil.isEmpty(userInfo.iconUrl_640_640)) {
                    url = userInfo.iconUrl_640_640;
                }
                anchorIconUrl = url;
            }
        }
    }

    /**
     * Ignores profiles for other uids, such as a reply for the previous anchor after setAnchorUid.
     * The anchorUid != 0 check keeps a uid-0 profile from matching after onDestroy.
     */
    @CoreEvent(value = IProfileClient.class)
    public void onRequestProfile(EntUserInfo entUserInfo) {
        Logger2.info(this,"onRequestProfile  secUid = " + anchorUid + " info =" + entUserInfo);
        if (entUserInfo != null && entUserInfo.uid == anchorUid && anchorUid != 0) {
            isAnchorUser = (entUserInfo.userType == 1);
        }
    }

    /**
     * Acts only with at least two streams. errorCode must be non-zero, equal the logged-in uid,
     * and differ from the anchor. Only the entry keyed by anchorUid changes the view: true while
     * logged in means followed, anything else means unfollowed. If no entry matches, the view is
     * left unchanged.
     */
    @CoreEvent(value = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long errorCode, Map<Long, Boolean> friendList) {
        if (mediaCore.getStreamCount() >= 2) {
            if (!Logger2.isLoggable()) {
                Logger2.debug(this,"onQueryBookAnchorBatchResult uid:"+ errorCode + ",friendList=" + friendList + " secUid = " + anchorUid + " hascode=" + hashCode());
            }
            if (errorCode != 0L && errorCode == LoginUtil.getLoginUid() && friendList != null && errorCode != anchorUid) {
                for (Map.Entry<Long, Boolean> longBooleanEntry : friendList.entrySet()) {
                    if (longBooleanEntry.getKey() == anchorUid) {
                        if (longBooleanEntry.getValue() && isLogined()) {
                            if (!Logger2.isLoggable()) {
                                Logger2.debug(this,"onQueryBookAnchorBatchResult isLogined():" + isLogined());
                            }
                            showFollowed();
                        } else {
                            showUnfollowed();
                        }
                        break;
                    }
                }
            }
        }
    }

    @CoreEvent(value = ISubscribeClient.class)
    public void onSubscribeResult(long anchorUid, boolean isSuccess, String msg) {
        // Results are handled only when getStreamCount() returns 2 or more, or in specific-uid
        // mode. The parameter anchorUid shadows the field, so the comparisons use this.anchorUid.
        final boolean must = mediaCore.getStreamCount() >= 2 || isSpecificUid;
        if (!checkActivityValid() && isLogined()) {
            return;
        }
        if (!Logger2.isLoggable()) {
            Logger2.debug(this,"onSubscribeResult anchorUid = " + anchorUid + "  secUid = " + this.anchorUid
                    + "  mCurrentFousUid = " + currentFollowUid + "  mediaCore.getStreamListSize() = " + mediaCore.getStreamCount());
        }
        // Both uids must match and be positive. Success shows the followed state and failure shows
        // the follow button again, and both require getUserVisibleHint(). On failure the toast
        // uses msg when it is not blank.
        if (must && anchorUid == this.anchorUid && this.anchorUid > 0 && anchorUid > 0) {
            if (isSuccess) {
                if (getUserVisibleHint()) {
                    if (null != micImage) {
                        if (currentFollowUid == this.anchorUid) {
                            currentFollowUid = -1;
                            toast("\u5173\u6ce8\u6210\u529f\uff01");
                        }
                        micImage.setImageResource(R.drawable.second_video_info_unmic_prssed);
                        micImage.setOnClickListener(null);
                        if (null != micText) {
                            micText.setPadding(DensityUtil.dip2px(getActivity(), 8), 0, DensityUtil.dip2px(getActivity(), 8), 0);
                        }
                        micImage.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (getUserVisibleHint()) {
                    if (null != micImage) {
                        if (currentFollowUid == this.anchorUid) {
                            currentFollowUid = -1;
                            if (!StringUtil.isBlank(msg)) {
                                toast(msg);
                            } else {
                                toast("\u5173\u6ce8\u5931\u8d25\uff01");
                            }
                        }
                        micImage.setImageResource(R.drawable.second_video_info_unmic_selector);
                        micImage.setOnClickListener(this);
                        if (null != micText) {
                            micText.setPadding(DensityUtil.dip2px(getActivity(), 8), 0, DensityUtil.dip2px(getActivity(), 24), 0);
                        }
                        micImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Mirrors onSubscribeResult with the outcomes reversed: a successful unsubscribe brings back
     * the follow button, and a failed one keeps the followed state. It returns early whenever the
     * activity is invalid.
     */
    @CoreEvent(value = ISubscribeClient.class)
    public void onUnSubscribeResult(long anchorUid, boolean isSuccess) {

        if (!checkActivityValid()) {
            return;
        }
        if (!Logger2.isLoggable()) {
            Logger2.debug(this,"onUnSubscribeResult anchorUid = " + anchorUid + "  secUid = " + this.anchorUid
                    + "  mCurrentFousUid = " + currentFollowUid + "  mediaCore.getStreamListSize() = " + mediaCore.getStreamCount());
        }
        // Uses the same gate as subscribe results: at least two streams or specific-uid mode, plus
        // matching positive uids.
        final boolean must = mediaCore.getStreamCount() >= 2 || isSpecificUid;
        if (must && anchorUid == this.anchorUid && this.anchorUid > 0 && anchorUid > 0) {
            if (isSuccess) {
                if (getUserVisibleHint()) {
                    if (null != micImage) {
                        if (currentFollowUid == this.anchorUid) {
                            currentFollowUid = -1;
                            toast("\u53d6\u6d88\u5173\u6ce8\u6210\u529f\uff01");
                        }
                        micImage.setImageResource(R.drawable.second_video_info_unmic_selector);
                        micImage.setOnClickListener(this);
                        if (null != micText) {
                            micText.setPadding(DensityUtil.dip2px(getActivity(), 8), 0, DensityUtil.dip2px(getActivity(), 24), 0);
                        }
                        micImage.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (getUserVisibleHint()) {
                    if (null != micImage) {
                        if (currentFollowUid == this.anchorUid) {
                            currentFollowUid = -1;
                            toast("\u53d6\u6d88\u5173\u6ce8\u5931\u8d25\uff01");
                        }
                        micImage.setImageResource(R.drawable.second_video_info_unmic_prssed);
                        micImage.setOnClickListener(null);
                        if (null != micText) {
                            micText.setPadding(DensityUtil.dip2px(getActivity(), 8), 0, DensityUtil.dip2px(getActivity(), 8), 0);
                        }
                        micImage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Orientations other than landscape or portrait leave isLandscape unchanged. The layout task
     * is posted again after only 50 ms, and any pending run is dropped first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
        if (null != getHandler()) {
            getHandler().removeCallbacks(updateLayoutTask);
            getHandler().postDelayed(updateLayoutTask, 50);
        }
    }

    /**
     * A left swipe refreshes streamSize and shows the view when there are at least two streams and
     * an anchor is set. A right swipe does nothing.
     */
    @CoreEvent(value = ITouchComponentClient.class)
    public void onSwipeLandScape(String direction) {
        if (direction.equals("swipe_left")) {
            streamSize = mediaCore.getStreamCount();
            if (!Logger2.isLoggable()) {
                Logger2.debug(this,"onSwipeLandScape streamSize =" + streamSize + "  secUid = " + anchorUid);
            }
            if (streamSize >= 2 && anchorUid > 0) {
                show();
            }
        } else if (direction.equals("swipe_right")) {
        }
    }

    /**
     * Visibility toggles for the whole view. GONE in hideSelf removes the view from the layout,
     * unlike the INVISIBLE used for the button.
     */
    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSelf() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Resetting anchorUid to 0 makes later core events fail their positive-uid or match checks.
     * Removing the pending task stops it from running after destroy.
     */
    @Override
    public void onDestroy() {
        anchorUid = 0;
        streamSize = 0;
        currentFollowUid = -1;
        if (null != getHandler()) {
            getHandler().removeCallbacks(updateLayoutTask);
        }
        super.onDestroy();
    }
}
