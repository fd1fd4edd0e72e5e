/*
 * Shows a profile header for one user id: avatar, nickname, signature, location, fans count,
 * follow button, private-chat entry with unread badge, and photo, replay and short-video counts.
 * The uid comes from arguments or saved state in onCreate, the view is inflated and bound once in
 * onCreateView, and loadData (run on every resume) fills from caches and fires asynchronous
 * requests. The @CoreEvent methods receive the answers, drop any not for this uid, store the
 * values in fields and redraw the views. Follow state moves through isSubscribing, isFollowPending
 * and isFollowed between a click and the subscribe result. Click listeners can be replaced through
 * public setters, and an optional external listener is called after each navigation.
 */
package com.yy.mobile.ui.profile;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.home.BasicFaceHelper;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.privatechat.uicore.IPrivateChatClient;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.ui.profile.uicore.IProfileBasicBehavior;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.ui.widget.MarqueeLayout;
import com.yy.mobile.ui.widget.MarqueeTextView;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.provincecity.ProvinceCityManager;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.ProgramInfoApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.artist.IArtistClient;
import com.garvato.core.artist.IArtistCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveLinkClient;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.subscribe.SubscribedNotifyOpenPushPermissionManager;
import com.garvato.core.user.Gender;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.IUserInfoClient;
import com.garvato.core.user.IUserInfoCore;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Event callbacks here may receive responses meant for other users, so most of them compare the
 * incoming id with this.uid before touching state or views.
 */
public class PersonalPageComponent extends Component implements IProfileBasicBehavior {
    public static final String FRAGMENT_TAG = "Personal_Page_Fragment";

    /**
     * ARG_UID is used both as an argument key and as a saved-state key; the private chat flag is
     * read from saved state but onSaveInstanceState never writes it.
     */
    public static final String ARG_UID = "extra_uid";
    public static final String ARG_SHOW_PRIVATE_CHAT_BTN = "show_private_chat_btn";

    private View rootView = null;
    private View followLayout = null;
    private TextView followButton = null;
    private TextView fansNumText = null;
    private TextView signatureText = null;
    private TextView locationText = null;
    private TextView photosText = null;
    private TextView videosText = null;
    private TextView duanpaiText = null;
    private TextView privateChatText = null;
    private TextView chatTipsText = null;
    private View privateChatLayout = null;
    private ProgressBar followProgress = null;
    private CircleImageView headIcon = null;
    private RecycleImageView authVIcon = null;
    private MarqueeTextView nickNameText = null;
    private ViewGroup nobleIconLayout = null;

    /**
     * Stays null until a profile is cached or onRequestProfile accepts one; its userType picks the
     * follow-info query path (1 selects the artist path), and the follow click does nothing
     * without it.
     */
    private EntUserInfo entUserInfo = null;
    private UserInfo userInfo = null;
    /**
     * isFollowed comes from a batch query result or a successful subscribe; isFollowPending is
     * true from a follow click until the subscribe result and makes updateFollowButton show the
     * spinner.
     */
    private boolean isFollowed = false;
    private boolean isFollowPending = false;
    private boolean showPrivateChatEnabled = true;

    /**
     * Last counts received; a gallery or short-video response whose count does not parse resets
     * that count to 0.
     */
    private int galleryCount = 0;
    private int replayCount = 0;
    private int qupaiCount = 0;
    private int fansCount = 0;

    /**
     * Stays 0 when no uid is supplied; several callbacks then ignore every response, and a uid of
     * 0 is never treated as the logged-in user.
     */
    private long uid = 0;

    /**
     * isSelf is set in loadData and never set back to false; it chooses which statistic event
     * codes clicks send. isSubscribing lets onSubscribeResult handle only a result that follows a
     * click here.
     */
    private boolean isSelf = false;
    private boolean isSubscribing = false;

    /**
     * Called after a navigation click: 500 ms later in the head, photo, replay and short-video
     * listeners, immediately in the private chat listener.
     */
    View.OnClickListener externalClickListener;

    /**
     * Without the flag, onCreate falls back to true, so the private chat entry is shown.
     */
    public static PersonalPageComponent newInstance(long uid) {
        PersonalPageComponent component = new PersonalPageComponent();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_UID, uid);
        component.setArguments(bundle);
        return component;
    }

    public static PersonalPageComponent newInstance(long uid, boolean showPrivateChatBtn) {
        PersonalPageComponent component = new PersonalPageComponent();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_UID, uid);
        bundle.putBoolean(ARG_SHOW_PRIVATE_CHAT_BTN, showPrivateChatBtn);
        component.setArguments(bundle);
        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every creation so a spinner left from an earlier follow click is not shown
        // again.
        isFollowPending = false;
        // Arguments take precedence and saved state is read only when there are none; a missing
        // key keeps the current uid (0 by default) and shows private chat.
        if (getArguments() != null) {
            uid = getArguments().getLong(ARG_UID, uid);
            showPrivateChatEnabled = getArguments().getBoolean(ARG_SHOW_PRIVATE_CHAT_BTN, true);
        } else if (savedInstanceState != null) {
            uid = savedInstanceState.getLong(ARG_UID, uid);
            showPrivateChatEnabled = savedInstanceState.getBoolean(ARG_SHOW_PRIVATE_CHAT_BTN, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound only once; if the view is created again, the same
        // rootView and bindings are reused, while refreshUserInfo still runs each time.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_personal_page, container, false);
            } catch (InflateException e) {
                Logger2.error(this, "PersonalPageComponent onCreateView()" + e, new Object[0]);
                return rootView;
            } catch (OutOfMemoryError e) {
                Logger2.error(this, "PersonalPageComponent onCreateView()" + e, new Object[0]);
                return rootView;
            }
            nickNameText = (MarqueeTextView)rootView.findViewById(R.id.mtv_personal_nick);
            fansNumText = (TextView)rootView.findViewById(R.id.tv_personal_fans_num);
            signatureText = (TextView)rootView.findViewById(R.id.tv_personal_signature);
            locationText = (TextView)rootView.findViewById(R.id.tv_personal_location);
            photosText = (TextView)rootView.findViewById(R.id.tv_personal_photos);
            // Each setter gets the listener field's current value, so a listener replaced earlier
            // through the public setter is kept and only now attached to the newly found view.
            setOnClickPhotosListener(photosClickListener);
            videosText = (TextView)rootView.findViewById(R.id.tv_personal_videos);
            setOnClickReplayListener(replayClickListener);
            duanpaiText = (TextView)rootView.findViewById(R.id.tv_personal_duanpai);
            setOnClickDuanpaiListener(duanpaiClickListener);
            privateChatLayout = rootView.findViewById(R.id.tpersonal_chat_layout);
            privateChatText = (TextView)rootView.findViewById(R.id.tv_personal_chat);
            setOnClickPrivateListener(privateChatClickListener);
            chatTipsText = (TextView)rootView.findViewById(R.id.tv_personal_chat_tips);
            headIcon = (CircleImageView)rootView.findViewById(R.id.iv_head_image);
            setOnClickHeadIconListener(headIconClickListener);
            authVIcon = (RecycleImageView)rootView.findViewById(R.id.iv_head_auth_v);
            followButton = (TextView)rootView.findViewById(R.id.tv_personal_follow);
            followProgress = (ProgressBar)rootView.findViewById(R.id.pb_following);
            followLayout = rootView.findViewById(R.id.personal_follow_layout);
            // The whole follow layout is the click target, not the text inside it.
            followLayout.setOnClickListener(followClickListener);
            nobleIconLayout = (ViewGroup) rootView.findViewById(R.id.header_noble_icon_layout);
            // Hiding also drops the click listener, so the entry cannot be triggered while gone.
            if (!showPrivateChatEnabled) {
                privateChatText.setOnClickListener(null);
                privateChatLayout.setVisibility(View.GONE);
            }
        }
        // Fills avatar and nickname from the user cache at once, before any network response
        // arrives.
        refreshUserInfo();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the uid survives recreation through this bundle.
        outState.putLong(ARG_UID, uid);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, so counts, follow state and the badge are fetched again after
        // returning to the page.
        loadData();
    }

    @Override
    public void onDestroy() {
        if (rootView != null) {
            // Stops the marquee animation before the component goes away; this is skipped if
            // inflation failed.
            MarqueeLayout marqueeLayout = (MarqueeLayout)rootView.findViewById(R.id.personal_marquee_layout);
            marqueeLayout.stopMarquee();
        }
        super.onDestroy();
    }

    public void loadData() {

        // Both reads are synchronous cache lookups and either may return null; the requests below
        // refresh them through callbacks.
        userInfo = ICoreManagerBase.getCore(IUserCore.class).getCachedUserInfo(uid);
        entUserInfo = ICoreManagerBase.getCore(IProfileCore.class).getProfile(uid);

        if (showPrivateChatEnabled) {
            if (ICoreManagerBase.getCore(PrivateChatCore.class) != null) {
                // getMessageCount's result is used here as the unread count for this uid.
                int count = ICoreManagerBase.getCore(PrivateChatCore.class).getMessageCount(uid);
                // Badge rule: 1 to 99 shows the number, above 99 shows "99+" (e.g. 150 gives
                // "99+"), and 0 or a negative count hides it.
                if (chatTipsText != null) {
                  if (count > 0 && count <= 99) {
                     chatTipsText.setText(String.valueOf(count));
                     chatTipsText.setVisibility(View.VISIBLE);
                  } else if (count > 99) {
                     chatTipsText.setText("99+");
                     chatTipsText.setVisibility(View.VISIBLE);
                  } else {
                     chatTipsText.setVisibility(View.GONE);
                  }
               }
            }
        }

        // Checking uid != 0 keeps an unset uid from matching a zero login id; once self, the
        // follow layout stays hidden.
        if (uid != 0 && uid == LoginUtil.getUid()) {
            isSelf = true;
            followLayout.setVisibility(View.GONE);
        }

        // With no cached profile, the follow queries wait until onRequestProfile receives it;
        // otherwise they start right away with the cached userType.
        if (entUserInfo == null) {
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(uid);
        } else {
            requestFollowInfo(entUserInfo.userType == 1);
        }
        // These four requests go out on every loadData call; their answers come back through the
        // callbacks below and update the counts and detail fields.
        ICoreManagerBase.getUserCore().requestDetailUserInfo(uid, true);
        ICoreManagerBase.getCore(IUserInfoCore.class).requestQupaiInfo(uid);
        ICoreManagerBase.getCore(IMobileLiveCore.class).requestReplayNum(uid);
        ICoreManagerBase.getCore(IUserInfoCore.class).requestGalleryInfo(uid);
        // 显示v标
        ICoreManagerBase.getCore(IProfileBasicCore.class).updateAuthVIcon(uid, authVIcon);
    }

    /**
     * Chooses between two query pairs: for an artist, subscribe state plus fans count through the
     * profile core; otherwise a batch follow lookup keyed by the logged-in user plus a fans count
     * through the artist core.
     */
    private void requestFollowInfo(boolean isArtist) {
        Logger2.info(this, "requestFollowInfo isAnchor:" + isArtist + ", mUid:" + uid, new Object[0]);
        if (isArtist) {
            // 分别请求订阅状态与粉丝数
            ICoreManagerBase.getCore(ISubscribeCore.class).querySubscribeState(uid);
            ICoreManagerBase.getCore(IProfileCore.class).queryFansNum(uid);
        } else {
            // The batch call takes a list, so the single uid is wrapped in a one-element list.
            List<Long> uids = new ArrayList<>();
            uids.add(uid);
            ICoreManagerBase.getCore(ISubscribeCore.class).queryBookAnchorBatch(LoginUtil.getUid(), uids);
            ICoreManagerBase.getCore(IArtistCore.class).queryUserFansNum(uid);
        }
    }

    @CoreEvent(coreClientClass = IArtistClient.class)
    public void onUserFansNumRsp(int result, long uid, int mFansNum) {
        if (result == 0 && uid == this.uid && mFansNum >= 0) {
            fansCount = mFansNum;
            refreshFansCount();
        }
    }

    /**
     *   艺人/普通用户获取粉丝数的回调
     */
    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onQueryFansNum(int result, long uid, int mFansNum) {
        // The debug message is built only when the log level allows debug output, which avoids the
        // string concatenation otherwise.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onQueryFansNum result=" + result + ", anchorId=" + uid + ",count=" + mFansNum, new Object[0]);
        }
        if (result == 0 && uid == this.uid && mFansNum >= 0) {
            fansCount = mFansNum;
            refreshFansCount();
        }
    }

    /**
     * 是否已经订阅该歌手
     */
    @CoreEvent(coreClientClass = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long anchorUid, Map<Long, Boolean> friendList) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onQueryBookAnchorBatchResult anchorUid=" + anchorUid + ",friendList=" + friendList, new Object[0]);
        }
        // The batch query was keyed by the logged-in user, so results for another login, or any
        // result while uid is 0, are dropped.
        if (anchorUid != LoginUtil.getUid() || uid == 0) {
            return;
        }
        // Casting the key to Long and comparing it with the long field unboxes it, so the
        // comparison is by value. The loop stops at the first match, and if this uid is absent,
        // isFollowed keeps its old value.
        Iterator iterator = friendList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            if ((Long)entry.getKey() == this.uid) {
                isFollowed = (Boolean) entry.getValue();
                updateFollowButton();
                break;
            }
        }
    }

    /**
     * Redraws the stored count with the format string; before the view is bound this does nothing.
     */
    private void refreshFansCount() {
        if (fansNumText != null) {
            fansNumText.setText(getString(R.string.str_fans_count_format, fansCount));
        }
    }

    /**
     * Keeps at most one noble view by clearing old children before adding the new one; a null view
     * hides the layout and leaves its children in place.
     */
    private void setNobleIcon(View nobleView) {
        if (nobleIconLayout != null) {
            if (nobleView != null) {
                if (nobleIconLayout.getChildCount() > 0) {
                    nobleIconLayout.removeAllViews();
                }
                nobleIconLayout.addView(nobleView);
                nobleIconLayout.setVisibility(View.VISIBLE);
            } else {
                nobleIconLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses only the cached user and requires userId > 0. It does not set the avatar's tag, so the
     * first detail response loads the face again.
     */
    private void refreshUserInfo() {

        userInfo = ICoreManagerBase.getCore(IUserCore.class).getCachedUserInfo(uid);
        if (userInfo != null && userInfo.userId > 0) {
            if (headIcon != null) {
                BasicFaceHelper.loadFace(userInfo.iconUrl_100_100,
                        userInfo.iconIndex,
                        FaceHelperFactory.FaceType.FriendFace,
                        headIcon, com.yy.mobile.image.ImageOptions.defaultOptions(),
                        com.garvato.liveapi.R.drawable.default_portrait);
            }
            if (nickNameText != null) {
                nickNameText.setText(userInfo.nickName);
            }
        }
    }

    /**
     * Acts only while not followed, so there is no unfollow path here. The network check comes
     * first, then login. The subscribe is sent only once the profile is known, and both flags are
     * set before the call so its result is accepted. The 500 ms delayed redraw shows the spinner
     * if the result has not arrived yet, or the final state if it already has. Without login, a
     * login dialog is shown when the fragment API is available.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isFollowed) {
                if (!isNetworkAvailable()) {
                    checkNetToast();
                } else if (isLogined()) {
                    if (entUserInfo != null) {
                        isFollowPending = true;
                        isSubscribing = true;
                        ICoreManagerBase.getCore(ISubscribeCore.class).subscribe(uid);
                        Property prop = new Property();
                        prop.putString("key4", "1");
                        prop.putString("key5", String.valueOf(uid));
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "51002", "0005", prop);
                    }
                    followButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateFollowButton();
                        }
                    }, 500);
                } else if (CoreApiManager.getInstance() != null
                        && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(
                            getActivity(),
                            "登录后才能使用该功能");
                }
            }
        }
    };

    /**
     * Opens the profile screen with the known userType, or 0 before the profile has loaded. The
     * external listener is scheduled only when the API exists, the statistic is sent only for
     * self, and the client notification is sent every time.
     */
    private View.OnClickListener headIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            if (CoreApiManager.getInstance() != null
                    && CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null) {
                    CoreApiManager.getInstance().getApi(ProgramInfoApi.class).showProfileActivity(getActivity(), uid,
                            entUserInfo == null ? 0 : entUserInfo.userType,
                            false);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (externalClickListener != null) {
                            externalClickListener.onClick(v);
                        }
                    }
                }, 500);
            }

            if (isSelf) {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51001", "0033");
            }
            ICoreManagerBase.notifyClients(IProfileBasicClient.class, "notifyMicOrderComponentOnClickEvent", new Object[0]);
        }
    };

    /**
     * Same shape as the head listener: open the gallery, call the external listener after 500 ms,
     * then send a self or other statistic code and notify clients.
     */
    private View.OnClickListener photosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            if (CoreApiManager.getInstance() != null
                    && CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null) {
                CoreApiManager.getInstance().getApi(ProgramInfoApi.class).showUserGalleryActivity(getActivity(), uid);

                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (externalClickListener != null) {
                            externalClickListener.onClick(v);
                        }
                    }
                }, 500);
            }

            if (isSelf) {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51001", "0035");
            } else {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51002", "0002");
            }
            ICoreManagerBase.notifyClients(IProfileBasicClient.class, "notifyMicOrderComponentOnClickEvent", new Object[0]);
        }
    };

    /**
     * Opens the replay list; the external listener is scheduled only when the API is present, so
     * it is skipped when the screen could not be opened.
     */
    private View.OnClickListener replayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            if (CoreApiManager.getInstance() != null
                    && CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null) {
                CoreApiManager.getInstance().getApi(ProgramInfoApi.class).showUserReplayActivity(getActivity(), uid);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (externalClickListener != null) {
                            externalClickListener.onClick(v);
                        }
                    }
                }, 500);
            }

            if (isSelf) {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51001", "0034");
            } else {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51002", "0001");
            }
            ICoreManagerBase.notifyClients(IProfileBasicClient.class, "notifyMicOrderComponentOnClickEvent", new Object[0]);
        }
    };

    /**
     * Opens the short-video list with the same delay, statistic and notification pattern as the
     * other navigation listeners.
     */
    private View.OnClickListener duanpaiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (CoreApiManager.getInstance() != null
                    && CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null) {
                    CoreApiManager.getInstance().getApi(ProgramInfoApi.class).showUserDuanpaiActivity(getActivity(), uid);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (externalClickListener != null) {
                            externalClickListener.onClick(v);
                        }
                    }
                }, 500);
            }
            if (isSelf) {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51001", "0036");
            } else {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51002", "0003");
            }
            ICoreManagerBase.notifyClients(IProfileBasicClient.class, "notifyMicOrderComponentOnClickEvent", new Object[0]);
        }
    };

    /**
     * A logged-in user gets the chat fragment through a client notification carrying the uid.
     * Otherwise a login dialog is shown only while the activity is valid. Unlike the other
     * listeners, the external listener runs at once and in every case, and no notification is sent
     * to the mic-order clients.
     */
    private View.OnClickListener privateChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            if (isLogined()) {
                ICoreManagerBase.notifyClients(IProfileBasicClient.class, "showPrivateChatFragment", new Object[]{uid});
            } else if (checkActivityValid() && CoreApiManager.getInstance() != null
                    && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(
                        getActivity(),
                        "登录后才能使用该功能");
            }

            if (externalClickListener != null) {
                externalClickListener.onClick(v);
            }

            if (isSelf) {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51001", "0032");
            } else {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51002", "0004");
            }
        }
    };

    /**
     * A null listener keeps the current one but still rebinds it. Called before the view exists,
     * it only stores the listener, and onCreateView binds it later. Avatar and nickname share this
     * one listener.
     */
    public void setOnClickHeadIconListener(View.OnClickListener listener) {
        if (listener != null) {
            this.headIconClickListener = listener;
        }
        if (headIcon != null) {
            headIcon.setOnClickListener(headIconClickListener);
        }
        if (nickNameText != null) {
            nickNameText.setOnClickListener(headIconClickListener);
        }
    }

    public void setOnClickPhotosListener(View.OnClickListener listener) {
        if (listener != null) {
            this.photosClickListener = listener;
        }
        if (photosText != null) {
            photosText.setOnClickListener(photosClickListener);
        }
    }

    public void setOnClickReplayListener(View.OnClickListener listener) {
        if (listener != null) {
            this.replayClickListener = listener;
        }
        if (videosText != null) {
            videosText.setOnClickListener(replayClickListener);
        }
    }

    public void setOnClickDuanpaiListener(View.OnClickListener listener) {
        if (listener != null) {
            this.duanpaiClickListener = listener;
        }
        if (duanpaiText != null) {
            duanpaiText.setOnClickListener(duanpaiClickListener);
        }
    }

    public void setOnClickPrivateListener(View.OnClickListener listener) {
        if (listener != null) {
            this.privateChatClickListener = listener;
        }
        if (privateChatText != null) {
            privateChatText.setOnClickListener(privateChatClickListener);
        }
    }

    /**
     * Passing null turns off the follow-up call in every listener.
     */
    public void setExternalClickListener(View.OnClickListener listener) {
        this.externalClickListener = listener;
    }

    /**
     * Drops null profiles, profiles for another uid, and any profile while uid is 0; otherwise
     * stores it and starts the follow queries, with userType 1 choosing the artist path.
     */
    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo info) {
        Logger2.info(this, "onRequestProfile info=" + info, new Object[0]);

        if (info == null || info.uid != uid || uid== 0) {
            return;
        }
        entUserInfo = info;
        // 请求订阅与粉丝数信息
        requestFollowInfo(info.userType == 1);
    }


    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onSubscribeResult(long anchorUid, boolean isSuccess, String ssMsg) {
        Logger2.info(this, "onSubscribeResult anchorUid=" + anchorUid + ",success=" + isSuccess, new Object[0]);

        if (!isSubscribing) {
            return;
        }
        isSubscribing = false;
        if (anchorUid != this.uid || uid == 0) {
            return;
        }
        if (isSuccess) {
            isFollowed = true;
            isFollowPending = false;
            refreshFansCount();
            updateFollowButton();
            toast(R.string.str_subscribe_succed);
            // Passes the nickname if detail info has loaded, otherwise an empty string.
            SubscribedNotifyOpenPushPermissionManager.showPushPermission(this, uid, userInfo != null ? userInfo.nickName : "");
        } else {
            isFollowPending = false;
            updateFollowButton();
            if (!StringUtil.isBlank(ssMsg)) {
                toast(ssMsg);
            } else {
                toast(R.string.str_subscribe_failed);
            }
        }
    }

    @CoreEvent(coreClientClass = IUserInfoClient.class)
    public void onGalleryInfoRsp(int rspCode, long userId, String reqSession, Map<String, String> contentInfo) {
        if (rspCode == 0 && uid == userId) {
            if (contentInfo != null) {
                try {
                    if (contentInfo.containsKey("count")) {
                       galleryCount = Integer.parseInt(contentInfo.get("count"));
                    }
                } catch (NumberFormatException e) {
                    galleryCount = 0;
                }
                String photoStr = "相册 ";
                if (galleryCount > 99) {
                    photoStr += "99+";
                } else {
                    photoStr += String.valueOf(galleryCount);
                }
                if (photosText != null) {
                    photosText.setText(photoStr);
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveLinkClient.class)
    public void onGetReplayNum(long uid, int replayNum) {
        Logger2.info(this, "onGetReplayNum  uid=" + uid + ",count=" + replayNum, new Object[0]);
        if (uid == this.uid) {
            replayCount = replayNum;
            String videoStr = "回放 ";
            if (replayCount > 99) {
                videoStr += "99+";
            } else {
                videoStr += String.valueOf(replayCount);
            }
            if (videosText != null) {
                videosText.setText(videoStr);
            }
        }
    }

    @CoreEvent(coreClientClass = IUserInfoClient.class)
    public void onQupaiInfoRsp(int rspCode, long userId, String reqSession, Map<String, String> contentInfo) {
        Logger2.info(this, "onQupaiInfoRsp result=" + rspCode + ", uid=" + userId + ",url=" + reqSession + ",contentInfo=" + contentInfo, new Object[0]);
        if (rspCode == 0 && userId == this.uid) {
            if (contentInfo != null) {
                try {
                    if (contentInfo.containsKey("count")) {
                       qupaiCount = Integer.parseInt(contentInfo.get("count"));
                    }
                } catch (NumberFormatException e) {
                    qupaiCount = 0;
                }
                String shortVideoStr = "短拍 ";
                if (qupaiCount > 99) {
                    shortVideoStr += "99+";
                } else {
                    shortVideoStr += String.valueOf(qupaiCount);
                }
                if (duanpaiText != null) {
                    duanpaiText.setText(shortVideoStr);
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long userId, UserInfo userInfo, boolean isLocalData, CoreError error) {
        Logger2.info(this, "PersonalPageComponent onRequestDetailUserInfo userId=" + userId + ",isLocalData=" + isLocalData, new Object[0]);
        if (uid != userId ||  uid == 0) {
            return;
        }
        if (userInfo != null && error == null) {
            this.userInfo = userInfo;
            if (nickNameText != null) {
                if (userInfo.gender == Gender.Female) {
                    nickNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_personal_female, 0);
                } else if (userInfo.gender == Gender.Male) {
                    nickNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_personal_male, 0);
                }
                nickNameText.setText(userInfo.nickName);
            }
            if (headIcon != null) {
                // The face URL stored as the view's tag skips reloading when the avatar has not
                // changed; a null URL skips loading altogether.
                String newTag = BasicFaceHelper.getFaceUrl(userInfo.iconUrl_100_100, userInfo.iconIndex);
                if (newTag != null && !newTag.equals(headIcon.getTag())) {
                    BasicFaceHelper.loadFace(userInfo.iconUrl_100_100,
                            userInfo.iconIndex,
                            FaceHelperFactory.FaceType.FriendFace,
                            headIcon, com.yy.mobile.image.ImageOptions.defaultOptions(),
                            com.garvato.liveapi.R.drawable.default_portrait);
                    headIcon.setTag(newTag);
                }
            }
            if (signatureText != null) {
                // An empty or missing signature falls back to the default text resource.
                if (StringUtil.isEmpty(userInfo.signature) || userInfo.signature.length() <= 0) {
                    signatureText.setText(R.string.str_personal_default_signature);
                } else {
                    signatureText.setText(userInfo.signature);
                }
            }
            if (locationText != null) {
                // Province and city names appear only when area equals 156 and both indices are
                // zero or more, joined by one space; any other case shows the default location
                // text.
                if (userInfo.area == 156 && userInfo.province >= 0 && userInfo.city >= 0) {
                    locationText.setText(ProvinceCityManager.getInstance(getActivity()).getProvinceName(userInfo.province)
                            + " " + ProvinceCityManager.getInstance(getActivity()).getCityName(userInfo.province, userInfo.city));
                } else {
                    locationText.setText(R.string.str_personal_default_location);
                }
            }
        }
    }

    /**
     * Has three states: self hides the whole layout; pending shows the spinner and makes the text
     * INVISIBLE, which keeps its space; otherwise the followed or unfollowed style is applied and
     * both views are shown. It returns early until the view is bound.
     */
    private void updateFollowButton() {

        if (followButton == null) {
            return;
        }

        if (uid != 0 && uid == LoginUtil.getUid()) {
            followLayout.setVisibility(View.GONE);
        } else if (isFollowPending) {
            followProgress.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.INVISIBLE);
        } else {
            if (isFollowed) {
                followProgress.setVisibility(View.GONE);
                followButton.setText(R.string.str_gallery_guanzhu);
                followButton.setTextColor(AppConfig.getInstance().getContext().getResources().getColor(R.color.txt_color_unfollow));
                followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                followButton.setCompoundDrawablePadding(0);
                followLayout.setBackgroundResource(R.drawable.personal_followed_bkg);
            } else {
                followProgress.setVisibility(View.GONE);
                followButton.setText(R.string.str_gallery_no_guanzhu);
                followButton.setTextColor(AppConfig.getInstance().getContext().getResources().getColor(R.color.txt_color_follow));
                followButton.setCompoundDrawablesWithIntrinsicBounds(com.garvato.liveapi.R.drawable.living_icon_follow_new, 0, 0, 0);
                followButton.setCompoundDrawablePadding(AppConfig.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.user_info_pop_follow_drawable_padding));
                followLayout.setBackgroundResource(com.garvato.liveapi.R.drawable.btn_focus_selector);
            }
            followButton.setVisibility(View.VISIBLE);
            followLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ever shows the icon; nothing here hides it again.
     */
    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void showAuthVIcon() {
        if (authVIcon != null) {
            authVIcon.setVisibility(View.VISIBLE);
        }
    }

    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void addNobleIcon(View nobleView) {
        setNobleIcon(nobleView);
    }

    /**
     * The null check is on the layout, but the text view is used too; both are bound in the same
     * onCreateView pass. showPrivateChatEnabled is not changed, so badge updates still follow the
     * creation-time flag.
     */
    public void showPrivateChatBtn(boolean isShow) {
        if (privateChatLayout != null) {
            // The click listener is bound when shown and cleared when hidden.
            privateChatText.setOnClickListener(isShow ? privateChatClickListener : null);
            privateChatLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @CoreEvent(coreClientClass = IPrivateChatClient.class)
    public void UpdateUnReadMessageCount(int count) {
        if (showPrivateChatEnabled) {
            if (chatTipsText != null) {
                if (count > 0 && count <= 99) {
                    chatTipsText.setText(String.valueOf(count));
                    chatTipsText.setVisibility(View.VISIBLE);
                } else if (count > 99) {
                    chatTipsText.setText("99+");
                    chatTipsText.setVisibility(View.VISIBLE);
                } else {
                    chatTipsText.setVisibility(View.GONE);
                }
            }
        }
    }
}
