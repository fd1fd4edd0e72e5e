/*
 * Shows a floating bar over the second video stream with that stream user's display name and a
 * follow icon, and keeps the bar's visibility, position and follow state in step with media, user,
 * subscribe and touch events. Visibility is gated on the media core reporting at least 2 streams
 * and a positive second uid. The gate is re-evaluated by checkTask, which the handler runs 500 ms
 * after view creation or video start, at once after a video change, and 50 ms after a rotation.
 * secUid is the user every handler compares against. currentFocusUid marks a follow started by a
 * tap, so only that result shows a toast. The cores are fetched in onCreate, and each later
 * callback depends on that.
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
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.programinfo.uicore.ISecondVideoInfoClient;
import com.yy.mobile.ui.programinfo.uicore.AuthVManager;
import com.yy.mobile.ui.programinfo.uicore.SecondVideoInfoCore;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.ui.utils.StringUtils;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.util.BlankUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.subscribe.SubscribedNotifyOpenPushPermissionManager;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Floating info bar for the second video stream. It shows that stream's user name and a follow
 * button, and stays hidden unless the media core reports a value of at least 2 from
 * getStreamCount() and a positive second lianmai uid.
 */
public class SecondVideoInfoComponent extends Component implements View.OnClickListener {


    /**
     * Set in onCreate and read only by onVideoChanged, to check whether the channel state is
     * In_Channel.
     */
    private IChannelLinkCore channelCore;
    /**
     * Set in onCreate; every gate rereads getStreamCount and getSecondLianmaiUid from it, so no
     * handler may run before onCreate.
     */
    private IMediaCore mediaCore;

    private ImageView micPicImage;
    private TextView micText;
    /**
     * Uid of the user whose name and follow state the bar shows; 0 or below means none. It is
     * refreshed from the media core in onViewCreated, onVideoChanged, onMediaVideoStart and
     * onSwipeLandScape, and reset to 0 in onDestroy.
     */
    private long secUid;
    /**
     * Last stream count snapshot taken together with secUid; checkTask and the subscribe handlers
     * reread the live count rather than this value.
     */
    private int streamSize;

    /**
     * Only true for ORIENTATION_LANDSCAPE; checkTask uses it only when SecondVideoInfoCore holds
     * no stored layout params.
     */
    protected boolean isLandScape;

    private View rootView;

    private AuthVManager secondVideoInfoCore;


    /**
     * Uid of a follow request started by tapping the icon, or -1 when none is pending. Result
     * handlers toast only when it equals secUid and then reset it, so results from follows made
     * elsewhere just repaint the icon.
     */
    private long currentFocusUid = -1l;

    /**
     * Shared re-check of placement and visibility; every poster calls removeCallbacks first, so at
     * most one copy is pending.
     */
    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {

            // All three must hold; for example 2 streams with a second uid of 0 hides the bar, as
            // does an invalid activity.
            if (checkActivityValid() && mediaCore.getStreamCount() >= 2 && mediaCore.getSecondLianmaiUid() > 0) {
                // Layout params stored in SecondVideoInfoCore win over computed margins; without
                // them updateLayoutByScreen picks margins and may itself call show or hideSelf.
                if (ICoreManagerBase.getCore(SecondVideoInfoCore.class).getLayoutParams() != null) {

                    applyLayoutParams(ICoreManagerBase.getCore(SecondVideoInfoCore.class).isLandscape(),
                            ICoreManagerBase.getCore(SecondVideoInfoCore.class).getLayoutParams());
                } else {
                    updateLayoutByScreen(isLandScape);
                }
                // The touch core's dismissed flag gets the last word, so a show done inside
                // updateLayoutByScreen is undone here when dismissed.
                if (!ICoreManagerBase.getCore(ITouchCore.class).isDimissed())
                    show();
                else
                    hideSelf();
            } else {
                hideSelf();
            }

        }
    };


    public static SecondVideoInfoComponent create() {
        return new SecondVideoInfoComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cores are looked up once; onViewCreated and all event handlers dereference mediaCore
        // without a null check.
        mediaCore = ICoreManagerBase.getMediaCore();
        channelCore = ICoreManagerBase.getChannelLinkCore();
        secondVideoInfoCore = ICoreManagerBase.getCore(AuthVManager.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_basic_second_video_info_layout, container, false);

        micPicImage = (ImageView) rootView.findViewById(R.id.mic_pic_bg);
        micText = (TextView) rootView.findViewById(R.id.right_mic_txt);

        isLandScape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        streamSize = mediaCore.getStreamCount();
        secUid = mediaCore.getSecondLianmaiUid();
        // Both views start clickable; updateSubscribeState later detaches the icon's listener once
        // the user is shown as followed.
        micText.setOnClickListener(this);
        micPicImage.setOnClickListener(this);

        Logger2.info(this, "onViewCreated streamSize =" + streamSize + "  secUid = " + secUid);
        // Same gate as checkTask, applied to the snapshot; failing it hides the bar without
        // scheduling a check.
        if (streamSize >= 2 && secUid > 0) {
            updateUserName();

            if (getHandler() != null) {
                getHandler().removeCallbacks(checkTask);
                // The delayed check rereads live core values, so a change within the 500 ms is
                // still honoured.
                getHandler().postDelayed(checkTask, 500l);
            }


        } else {
            hideSelf();
        }


    }


    /**
     * Label priority is reserve1, then nickName, else empty, each cut with truncateToWidth(…, 6).
     * On a cache miss it only requests the info, and the text is filled by onRequestDetailUserInfo
     * with the same priority.
     */
    private void updateUserName() {
        if (secUid > 0) {
            UserInfo userInfo = ICoreManagerBase.getCore(IUserCore.class).getUserInfo(secUid);
            if (userInfo == null) {
                ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(secUid, false);
            } else {
                if (!BlankUtil.isBlank(userInfo.reserve1)) {
                    micText.setText(StringUtils.truncateToWidth(userInfo.reserve1, 6));
                } else {
                    if (!BlankUtil.isBlank(userInfo.nickName)) {
                        micText.setText(StringUtils.truncateToWidth(userInfo.nickName, 6));
                    } else {
                        micText.setText("");
                    }
                }
            }
            // Runs on both the cache hit and the cache miss path, so the follow icon is refreshed
            // even before the name arrives.
            updateSubscribeState();

        }
    }

    /**
     * Subscribed and isMicPressed gives the followed look: pressed drawable, icon invisible and
     * not clickable, right padding 8 dp. Subscribed without isMicPressed gives the follow button:
     * selector drawable, visible, clickable, right padding 24 dp. When not subscribed locally it
     * only requests the state and leaves the views untouched.
     */
    private void updateSubscribeState() {
        if (ICoreManagerBase.getCore(ISubscribeCore.class).isSubscribed(secUid)) {
            if ((ICoreManagerBase.getCore(ISubscribeCore.class).isMicPressed(secUid))) {
                micPicImage.setImageResource(R.drawable.second_video_info_unmic_prssed);
                // Right padding matches the left 8 dp because the icon beside the text is hidden.
                micText.setPadding(DensityUtil.dp2px(getActivity(), 8.0F), 0, DensityUtil.dp2px(getActivity(), 8.0F), 0);
                micPicImage.setVisibility(View.INVISIBLE);
                micPicImage.setOnClickListener(null);
            } else {
                micPicImage.setImageResource(R.drawable.second_video_info_unmic_selector);
                // The wider 24 dp right padding keeps the text clear of the visible icon.
                micText.setPadding(DensityUtil.dp2px(getActivity(), 8.0F), 0, DensityUtil.dp2px(getActivity(), 24.0F), 0);
                micPicImage.setVisibility(View.VISIBLE);
                micPicImage.setOnClickListener(this);
            }
        } else {
            ICoreManagerBase.getCore(ISubscribeCore.class).requestSubscribeState(secUid);
        }

    }

    /**
     * Reacts only when, while in the channel, the second uid becomes a new nonzero value; the same
     * uid repeated is a no-op, and any other channel state hides the bar.
     */
    @CoreEvent(value = IMediaClient.class)
    public void onVideoChanged() {
        Logger2.info(this, "channelCore.getChannelState()  =" + channelCore.getChannelState());
        if (channelCore.getChannelState() == ChannelState.In_Channel) {
            // A negative uid passes this test, but checkTask then hides the bar because its gate
            // needs a positive uid.
            if (mediaCore.getSecondLianmaiUid() != 0 && mediaCore.getSecondLianmaiUid() != secUid) {

                secUid = mediaCore.getSecondLianmaiUid();
                streamSize = mediaCore.getStreamCount();
                Logger2.info(this, "onVideoChanged streamSize =" + streamSize + "  secUid = " + secUid);

                updateUserName();

                if (getHandler() != null) {
                    getHandler().removeCallbacks(checkTask);
                    // Posted without delay, unlike the 500 ms used after view creation and video
                    // start.
                    getHandler().post(checkTask);
                }
            }
        } else {
            hideSelf();
        }

    }

    /**
     * Rereads both values and, when the gate passes, clears the label and resets the icon to the
     * follow look, so the previous user's name and state do not linger until the new info arrives.
     */
    @CoreEvent(value = IMediaClient.class)
    public void onMediaVideoStart(StreamInfo currentStreamInfo, List<StreamInfo> streamInfoList) {
        streamSize = mediaCore.getStreamCount();
        secUid = mediaCore.getSecondLianmaiUid();
        if (!Logger2.isLoggable()) {
            Logger2.debug(this, "onMediaVideoStart streamSize =" + streamSize + "  secUid = " + secUid);
        }

        if (streamSize >= 2 && secUid > 0) {
            // The views are null until onCreateView, so this event may arrive before inflation.
            if (micText != null && micPicImage != null) {
                micText.setText("");
                micPicImage.setImageResource(R.drawable.second_video_info_unmic_selector);
            }
            if (micPicImage != null) {
                micPicImage.setOnClickListener(this);
            }

            updateUserName();

            if (getHandler() != null) {
                getHandler().removeCallbacks(checkTask);
                getHandler().postDelayed(checkTask, 500l);
            }

        } else {
            hideSelf();
        }

    }


    /**
     * Every case uses MATCH_PARENT width and WRAP_CONTENT height. Connector live gives 4 dp left
     * and top margins and hides the bar; landscape gives 10 dp left and 50 dp top; portrait gives
     * 4 dp left and top. Both non-connector cases end in show.
     */
    private void updateLayoutForLandscape(boolean isLandScape) {

        if (((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive()) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil.dp2px(getActivity(), 4.0F), DensityUtil.dp2px(getActivity(), 4.0F), 0, 0);
            rootView.setLayoutParams(layoutParams);
            hideSelf();
            return;
        }

        if (isLandScape) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil.dp2px(getActivity(), 10.0F), DensityUtil.dp2px(getActivity(), 50.0F), 0, 0);
            rootView.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil.dp2px(getActivity(), 4.0F), DensityUtil.dp2px(getActivity(), 4.0F), 0, 0);
            rootView.setLayoutParams(layoutParams);
        }
        show();
    }


    /**
     * Does nothing without a valid activity. With originalScreen 0 and mNeedSpecialDeal false it
     * delegates; otherwise the branches inline the same margins and show or hide outcomes as
     * updateLayoutForLandscape.
     */
    private void updateLayoutByScreen(boolean isLandScape) {
        if (checkActivityValid()) {

            if (ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoModeInfo().originalScreen == 0 &&
                    !ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoModeInfo().mNeedSpecialDeal) {
                updateLayoutForLandscape(isLandScape);
            } else {
                if (((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive()) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(DensityUtil.dp2px(getActivity(), 4.0F), DensityUtil.dp2px(getActivity(), 4.0F), 0, 0);
                    rootView.setLayoutParams(layoutParams);
                    hideSelf();
                    return;
                }

                if (isLandScape) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(DensityUtil.dp2px(getActivity(), 10.0F), DensityUtil.dp2px(getActivity(), 50.0F), 0, 0);
                    rootView.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(DensityUtil.dp2px(getActivity(), 4.0F), DensityUtil.dp2px(getActivity(), 4.0F), 0, 0);
                    rootView.setLayoutParams(layoutParams);
                }
                show();
            }
        }
    }

    /**
     * Params computed elsewhere are applied directly, without any change to visibility.
     */
    @CoreEvent(value = ISecondVideoInfoClient.class)
    public void onSetSecondVideoMeasureUILocation(boolean measureMode, RelativeLayout.LayoutParams layoutParams) {

        applyLayoutParams(measureMode, layoutParams);
    }


    /**
     * Null params and a not yet inflated rootView are ignored; both values of measureMode set the
     * same params on rootView.
     */
    private void applyLayoutParams(boolean measureMode, RelativeLayout.LayoutParams layoutParams) {
        if (layoutParams != null) {
            if (measureMode) {
                if (rootView != null) {
                    rootView.setLayoutParams(layoutParams);
                }
            } else {
                if (rootView != null) {
                    rootView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * The icon path checks the network first, then login, then subscribes secUid. The name path
     * opens the personal info popup for secUid. Both do nothing while secUid is not positive.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mic_pic_bg) {
            if (!isNetworkAvailable()) {
                checkNetToast();
                return;
            } else if (isLogined()) {
                if (secUid > 0) {
                    // Recorded before the request so onSubscribeResult recognises this tap and
                    // shows the toast and push prompt.
                    currentFocusUid = secUid;
                    ICoreManagerBase.getCore(ISubscribeCore.class).subscribe(secUid);
                    CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51001", "0003");
                    CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51036", "0028");

                }
            } else {
                // When not logged in, no subscribe request is made.
                showLoginDialog();
            }
        } else if (v.getId() == R.id.right_mic_txt) {
            if (secUid > 0) {
                // The popup factory may return null, which is why show is guarded.
                PersonalInfoPopupComponent f = PersonalInfoPopupComponent.newInstanceDimOpenNoble(secUid,true,true);
                if (f != null) {
                    f.show(getChildFragmentManager(), "Personal_Info_Popup_-Fragment");
                }
                CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51001", "0004");
            }
        }
    }

    /**
     * Skipped when the activity is invalid; if the bridge API throws anything, the same text is
     * shown as a short Toast instead.
     */
    public void showLoginDialog() {
        if (checkActivityValid()) {
            try {
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
            } catch (Throwable tr) {
                Toast.makeText(getActivity(), "登录后才能使用该功能", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Accepts only an error-free, non-null result whose userId is positive and equals secUid, so
     * replies for other users change nothing. Label priority matches updateUserName, but the
     * follow icon is not touched here.
     */
    @CoreEvent(value = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo info, boolean result, CoreError err) {

        if (!Logger2.isLoggable()) {
            Logger2.debug(this, "onRequestDetailUserInfo  secUid =  " + secUid + " info =" + (info == null ? " is null" : (info.userId + " : " + info.nickName)) + "isLocalData=" + result + "error = " + err);
        }
        if (err == null && info != null && info.userId > 0 && info.userId == secUid) {
            if (micText != null) {
                if (!BlankUtil.isBlank(info.reserve1)) {
                    micText.setText(StringUtils.truncateToWidth(info.reserve1, 6));
                } else {
                    if (!BlankUtil.isBlank(info.nickName)) {
                        micText.setText(StringUtils.truncateToWidth(info.nickName, 6));
                    } else {
                        micText.setText("");
                    }
                }
            }

        }
    }


    /**
     * Applies only while at least 2 streams exist, and only to batches queried for the logged-in
     * user.
     */
    @CoreEvent(value = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long targetUid, Map<Long, Boolean> friendList) {
        if (mediaCore.getStreamCount() >= 2) {
            if (!Logger2.isLoggable()) {
                Logger2.debug(this, "onQueryBookAnchorBatchResult uid:" + targetUid + ",friendList=" + friendList + " secUid = " + secUid);
            }
            // Examples: targetUid 0, a targetUid other than the logged-in uid, or a targetUid
            // equal to secUid all return without changes.
            if (targetUid == 0 || targetUid != LoginUtil.getUid() || friendList == null || targetUid == secUid)
                return;

            // Stops at the first entry for secUid: true gives the followed look and false the
            // follow button; with no entry for secUid the views keep their state.
            Iterator<Map.Entry<Long, Boolean>> iterator = friendList.entrySet().iterator();
            while (iterator.hasNext()) {

                Map.Entry<Long, Boolean> entry = iterator.next();
                if (entry.getKey() == secUid) {
                    if (entry.getValue()) {

                        micPicImage.setImageResource(R.drawable.second_video_info_unmic_prssed);

                        micText.setPadding(DensityUtil.dp2px(getActivity(), 8.0F), 0, DensityUtil.dp2px(getActivity(), 8.0F), 0);

                        micPicImage.setVisibility(View.INVISIBLE);
                        micPicImage.setOnClickListener(null);
                    } else {
                        micPicImage.setImageResource(R.drawable.second_video_info_unmic_selector);

                        micText.setPadding(DensityUtil.dp2px(getActivity(), 8.0F), 0, DensityUtil.dp2px(getActivity(), 24.0F), 0);
                        micPicImage.setVisibility(View.VISIBLE);
                        micPicImage.setOnClickListener(this);
                    }
                    return;
                }

            }
        }
    }


    /**
     * Needs a valid activity, at least 2 streams and a positive anchorUid equal to secUid. When
     * getUserVisibleHint is false, neither the toast nor the icon changes.
     */
    @CoreEvent(value = ISubscribeClient.class)
    public void onSubscribeResult(long anchorUid, boolean success, String message) {

        if (checkActivityValid()) {

            if (!Logger2.isLoggable()) {
                Logger2.debug(this, "onSubscribeResult anchorUid = " + anchorUid + "  secUid = " + secUid + "  mCurrentFousUid = " + currentFocusUid + "  mediaCore.getStreamListSize() = " + mediaCore.getStreamCount());
            }

            if (mediaCore.getStreamCount() >= 2 && anchorUid == secUid && secUid > 0 && anchorUid > 0) {
                if (success) {

                    if (getUserVisibleHint()) {
                        if (micPicImage != null && micPicImage != null) {

                            // Resetting to -1 means a second success for the same uid repaints the
                            // icon but shows no toast or push prompt.
                            if (currentFocusUid == secUid) {
                                currentFocusUid = -1l;
                                toast("关注成功！");
                                //显示开启推送dialog
                                SubscribedNotifyOpenPushPermissionManager.showPushPermission(this, secUid,micText != null ? micText.getText().toString():"");

                            }


                            micPicImage.setImageResource(R.drawable.second_video_info_unmic_prssed);
                            micPicImage.setOnClickListener(null);

                            micText.setPadding(DensityUtil.dp2px(getActivity(), 8.0F), 0, DensityUtil.dp2px(getActivity(), 8.0F), 0);

                            micPicImage.setVisibility(View.INVISIBLE);

                        }
                    }

                } else {

                    if (getUserVisibleHint()) {

                        if (micPicImage != null && micPicImage != null) {
                            if (currentFocusUid == secUid) {
                                currentFocusUid = -1l;
                                // A non-empty server message is preferred over the default failure
                                // text.
                                if (!StringUtil.isEmpty(message)) {
                                    toast(message);
                                } else {
                                    toast("关注失败！");
                                }

                            }
                            // A failed follow restores the clickable follow button with the wider
                            // padding.
                            micPicImage.setImageResource(R.drawable.second_video_info_unmic_selector);
                            micPicImage.setOnClickListener(this);

                            micText.setPadding(DensityUtil.dp2px(getActivity(), 8.0F), 0, DensityUtil.dp2px(getActivity(), 24.0F), 0);

                            micPicImage.setVisibility(View.VISIBLE);

                        }
                    }


                }
            }
        }
    }

    /**
     * Mirror of onSubscribeResult under the same gate. Success restores the follow button and, for
     * a tapped request, dismisses the push prompt for anchorUid. Failure keeps the followed look.
     */
    @CoreEvent(value = ISubscribeClient.class)
    public void onUnSubscribeResult(long anchorUid, boolean success) {
        if (checkActivityValid()) {
            if (!Logger2.isLoggable()) {
                Logger2.debug(this, "onUnSubscribeResult anchorUid = " + anchorUid + "  secUid = " + secUid + "  mCurrentFousUid = " + currentFocusUid + "  mediaCore.getStreamListSize() = " + mediaCore.getStreamCount());
            }

            if (mediaCore.getStreamCount() >= 2 && anchorUid == secUid && secUid > 0 && anchorUid > 0) {
                if (success) {
                    if (getUserVisibleHint()) {

                        if (micPicImage != null) {
                            if (currentFocusUid == secUid) {
                                currentFocusUid = -1l;
                                toast("取消关注成功！");
                                SubscribedNotifyOpenPushPermissionManager.dismissOpenPushPermission(anchorUid);
                            }
                            micPicImage.setImageResource(R.drawable.second_video_info_unmic_selector);
                            micPicImage.setOnClickListener(this);

                            micText.setPadding(DensityUtil.dp2px(getActivity(), 8.0F), 0, DensityUtil.dp2px(getActivity(), 24.0F), 0);

                            micPicImage.setVisibility(View.VISIBLE);

                        }
                    }

                } else {
                    if (getUserVisibleHint()) {
                        if (micPicImage != null) {
                            if (currentFocusUid == secUid) {
                                currentFocusUid = -1l;
                                toast("取消关注失败！");
                            }
                            micPicImage.setImageResource(R.drawable.second_video_info_unmic_prssed);
                            micPicImage.setOnClickListener(null);

                            micText.setPadding(DensityUtil.dp2px(getActivity(), 8.0F), 0, DensityUtil.dp2px(getActivity(), 8.0F), 0);

                            micPicImage.setVisibility(View.INVISIBLE);

                        }
                    }
                }
            }
        }
    }

    /**
     * Orientations other than landscape or portrait keep the previous isLandScape value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            this.isLandScape = true;

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.isLandScape = false;
        }
        // Hidden at once and re-placed by checkTask 50 ms later, so the bar is not seen at its old
        // position after rotation.
        hideSelf();
        if (getHandler() != null) {
            getHandler().removeCallbacks(checkTask);
            getHandler().postDelayed(checkTask, 50l);
        }
    }

    /**
     * "swipe_left" rereads the stream state and shows or hides by the usual gate without re-laying
     * out; "swipe_right" hides; any other message is ignored.
     */
    @CoreEvent(value = ITouchComponentClient.class)
    public void onSwipeLandScape(String message) {
        if (message.equals("swipe_left")) {
            streamSize = mediaCore.getStreamCount();
            secUid = mediaCore.getSecondLianmaiUid();
            if (!Logger2.isLoggable()) {
                Logger2.debug(this, "onSwipeLandScape streamSize =" + streamSize + "  secUid = " + secUid);
            }
            if (streamSize >= 2 && secUid > 0) {
                show();
            } else {
                hideSelf();
            }
        } else if (message.equals("swipe_right")) {
            hideSelf();
        }
    }

    /**
     * Connector live forces GONE even on a show request; otherwise visibility changes only when
     * the view is not already VISIBLE, and a null rootView does nothing.
     */
    @Override
    public void show() {
        Logger2.info(this, "showSelf getIsConneectorLive = " + ((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive());
        if (((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive() && rootView != null) {
            rootView.setVisibility(View.GONE);
            Logger2.info(this, "showSelf rootView.setVisibility(View.GONE)11");
        } else if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
            Logger2.info(this, "showSelf rootView.setVisibility(View.VISIBLE)22");
            return;
        }
    }

    @Override
    public void hideSelf() {
        // Idempotent: an already GONE or not yet inflated view is left alone.
        if (rootView != null && rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
            Logger2.info(this, "hideSelf rootView.setVisibility(View.GONE)00");
        }
    }

    @Override
    public void onDestroy() {
        // State is reset and any pending checkTask removed before super.onDestroy, so no scheduled
        // check runs on a destroyed component.
        secUid = 0;
        streamSize = 0;
        currentFocusUid = -1l;
        if (getHandler() != null) {
            getHandler().removeCallbacks(checkTask);
        }
        super.onDestroy();
    }
}
