/*
 * Builds a user info card that adds a noble privilege button, a group medal label and up to three
 * medal images to the base card. bindUser follows one of two paths. For the logged-in user it
 * draws cached medal and group data from the cores at once. For anyone else it sends requests, and
 * the answers arrive through the two CoreEvent callbacks, which check each answer's uid against
 * userId before drawing. Medals are redrawn by clearing medalContainer and then calling
 * loadMedalImage once per index, reusing a fixed pool of three image views. The noble button's
 * visibility comes from comparing NobleCore3's noble info type with getMaxNobleType.
 */
package com.yy.mobile.ui.anchorInfoCard.userview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.url.HourRankUrls;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.ScreenUtils;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.TaskProtocol;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.paosao.PaoSaoCore;
import com.garvato.core.paosao.PaoSaoUtil;
import com.garvato.core.paosao.UserTuanInfo;
import com.garvato.core.pluginsconfig.PluginPropertyKey;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户个人信息展示.
 */
public class UserInfoView extends AbsUserInfoView {
    /**
     * Shown or hidden by onNobleRefreshed and setFollowEnabled. A click reports a statistic, then
     * opens the noble privilege web page for a logged-in user or asks for login otherwise.
     */
    private Button noblePrivilegeButton;
    private View medalContainer;
    private TextView paosaoMedalText;
    /**
     * A fixed pool of three reusable image views. loadMedalImage ignores any index outside 0..2,
     * so at most three medals appear even when the medal list is longer.
     */
    private RecycleImageView[] medalImages = new RecycleImageView[3];

    public UserInfoView(Context context) {
        super(context);
        // getRootView returns rootLayout, so the superclass constructor must already have set
        // rootLayout before these lookups run.
        bindViews(getRootView());
    }

    private void bindViews(View rootView) {
        noblePrivilegeButton = (Button) rootView.findViewById(R.id.noble_privilege_layout);
        noblePrivilegeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistic is sent before the login check, so every click is counted whether
                // or not the user is logged in.
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithB(LoginUtil.getUid(), "51010", "0009", statProperty);
                if (LoginUtil.isLogined()) {
                    StringBuffer urlBuffer = new StringBuffer();
                    urlBuffer.append(HourRankUrls.NOBLE_PRIVILEGE_URL);
                    // The navigation API comes from the bridge and may be absent. In that case the
                    // click does nothing beyond the statistic.
                    if(CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null){
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView((Activity)context, urlBuffer.toString());
                    }
                } else {
                    // A logged-out user gets the login dialog instead of the page. Each lookup is
                    // null-checked, so a missing bridge API leaves the click with no effect.
                    if (CoreApiManager.getInstance() != null) {
                        BaseFragmentApi baseFragmentApi = CoreApiManager.getInstance().getApi(BaseFragmentApi.class);
                        if (baseFragmentApi != null) {
                            baseFragmentApi.showLoginDialogWithText((Activity) context, "请先登录");
                        }
                    }
                }
            }
        });

        // Declared as a View but cast to ViewGroup wherever medals are added or cleared, so this
        // id must refer to a ViewGroup.
        medalContainer = rootView.findViewById(R.id.horizontal_medal);
        paosaoMedalText = (TextView) rootView.findViewById(R.id.paosao_medal);
    }

    /**
     * For the logged-in user, the medal and group data are read from the cores' cached self info.
     * For another user, a group medal request and a medal query are sent, and the view is filled
     * later by onUserRunMedalInfo and onPQueryShowedMedalRsp.
     */
    @Override
    public void bindUser(long userId, String s) {
        super.bindUser(userId, s);
        if (userId == LoginUtil.getUid()) {
            UserMedalInfo medalInfo = ICoreManagerBase.getCore(UserMedalCore.class).getSelfMedalInfo();

            // Runs after super.bindUser. updatePaosaoMedal hides the label unless the cached group
            // info's uid equals userId.
            updatePaosaoMedal(ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo());
            ((ViewGroup) medalContainer).removeAllViews();
            // The container has just been cleared, so a null medal info leaves it empty. Each
            // medal id becomes a card-type medal wall URL at its list index.
            if (medalInfo != null) {
                List<Uint32> medalList = medalInfo.medalIdList;
                int size = medalList.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        loadMedalImage(i, ICoreManagerBase.getCore(UserMedalCore.class).getMedalWallUrl(medalList.get(i).intValue(), TaskProtocol.MEDAL_TYPE.MOB_DATA_CARD));
                    }
                }
            }
        } else {
            // The medal query takes a list of uids; here the list holds only the viewed user.
            List<Uint32> uids = new ArrayList<>();
            uids.add(new Uint32(userId));
            ICoreManagerBase.getCore(PaoSaoCore.class).requestMedalInfo(userId);
            ICoreManagerBase.getCore(UserMedalCore.class).queryUserMedalInfo(uids, TaskProtocol.MEDAL_TYPE.MOB_DATA_ALL);
        }

    }

    /**
     * Shows the label only when the info belongs to the current userId and teamId is positive; in
     * every other case, including null info, the label is hidden. Example: teamId 0 hides it.
     * teamId 12 with a five-character team name shows the first three characters on a background
     * chosen by level.
     */
    private void updatePaosaoMedal(final UserTuanInfo tuanInfo) {
        if (tuanInfo != null && paosaoMedalText != null && tuanInfo.uid == userId) {
            if (tuanInfo.teamId > 0) {
                if (paosaoMedalText.getVisibility() == View.GONE) {
                    paosaoMedalText.setVisibility(View.VISIBLE);
                }
                paosaoMedalText.setBackgroundResource(PaoSaoUtil.getInstance().getMedalBg(tuanInfo.level));
                paosaoMedalText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tuanInfo is final and captured, so each click uses the info from the
                        // most recent call that set this listener. Teammates' clicks carry teamId
                        // as key1 in the statistic, while other users' clicks report the event
                        // with no property.
                        if (tuanInfo != null) {
                            if (tuanInfo.isTeammate == 1) {
                                Property property = new Property();
                                property.putString("key1", String.valueOf(tuanInfo.teamId));
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithB(LoginUtil.getUid(), "51715", "0002", property);
                            } else {
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51715", "0002");
                            }
                            // Navigation needs an Activity, so with any other context the click
                            // only reports the statistic. The page URL is the group medal URL with
                            // teamId appended; teamId 12 gives TUAN_MEDAL_URL + "12".
                            Context context = getContext();
                            if (context != null && context instanceof Activity) {
                                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView( (Activity) context, HourRankUrls.TUAN_MEDAL_URL + tuanInfo.teamId);
                            }
                        }
                    }
                });
                // A team name longer than three characters is cut to its first three. An empty or
                // null name gives an empty label rather than hiding it.
                if (!StringUtils.isEmpty(tuanInfo.teamName)) {
                    if (tuanInfo.teamName.length() > 3) {
                        paosaoMedalText.setText(tuanInfo.teamName.substring(0, 3));
                    } else {
                        paosaoMedalText.setText(tuanInfo.teamName);
                    }
                } else {
                    paosaoMedalText.setText("");
                }
            } else {
                paosaoMedalText.setVisibility(View.GONE);
            }
        } else if (paosaoMedalText != null) {
            paosaoMedalText.setVisibility(View.GONE);
        }
    }

    /**
     * Receives group medal info; the uid check in updatePaosaoMedal drops answers meant for other
     * users.
     */
    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onUserRunMedalInfo(UserTuanInfo tuanInfo) {
        updatePaosaoMedal(tuanInfo);
    }

    /**
     * A null list leaves the container untouched. Otherwise the container is cleared before the
     * scan, so a response that lacks the current userId leaves no medals shown. Only the first
     * matching entry is drawn, with its ids placed at indexes 0, 1 and 2 in order.
     */
    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onPQueryShowedMedalRsp(List<UserMedalInfo> userMedalInfos) {
        if (userMedalInfos != null) {
            ((ViewGroup) medalContainer).removeAllViews();
            for (UserMedalInfo info : userMedalInfos) {
                if (info.uid == userId) {
                    int index = 0;
                    for (Uint32 id : info.medalIdList) {
                        loadMedalImage(index, ICoreManagerBase.getCore(UserMedalCore.class).getMedalWallUrl(id.intValue(), TaskProtocol.MEDAL_TYPE.MOB_DATA_CARD));
                        index++;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Adds the pooled view for the given slot to the container and starts loading the URL into it,
     * passing a default medal drawable. Each view is 20dp square. Margins depend on the slot: slot
     * 0 gets 5dp on both sides, slot 1 gets 5dp on the right, and slot 2 gets 1dp on the right.
     */
    private void loadMedalImage(int index, String url) {
        if (index < 0 || index >= medalImages.length) {
            return;
        }
        // Views are created lazily and reused. Both callers clear the container before their loop,
        // so the same instance is never added twice in one pass.
        if (medalImages[index] == null) {
            medalImages[index] = new RecycleImageView(context);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getInstance().dp2px(20), ScreenUtils.getInstance().dp2px(20));
        if (index == 0) {
            layoutParams.rightMargin = ScreenUtils.getInstance().dp2px(5);
            layoutParams.leftMargin = ScreenUtils.getInstance().dp2px(5);
        } else if (index == 1) {
            layoutParams.rightMargin = ScreenUtils.getInstance().dp2px(5);
        } else if (index == 2) {
            layoutParams.rightMargin = ScreenUtils.getInstance().dp2px(1);
        }
        ((ViewGroup) medalContainer).addView(medalImages[index], layoutParams);
        ImageLoader.displayImage(url, medalImages[index], ImageOptions.getDefaultOptions(), R.drawable.xunzhang_default_bitmap);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_user_info;
    }

    /**
     * Shows the signed channel when it is present. For userType 1, the room id is the first
     * positive value among roomId, roomIdLong, topId and subId; for example, roomId 0 and
     * roomIdLong 88 shows 88. If none is positive, or the user is another type, room info is
     * requested from the mobile live core and the text is left unchanged.
     */
    @Override
    public void updateExtraInfo() {
        if (entUserInfo != null) {
            if (guildText != null) {
                if (entUserInfo.signCh != null && !entUserInfo.signCh.isEmpty()) {
                    guildText.setText("频道：" + entUserInfo.signCh);
                    guildText.setVisibility(View.VISIBLE);
                } else {
                    guildText.setVisibility(View.GONE);
                }
            }

            if (liveRoomIdText != null) {
                if (entUserInfo != null && entUserInfo.userType == 1) {
                    if (entUserInfo.roomId > 0) {
                        liveRoomIdText.setText("直播间号：" + String.valueOf(entUserInfo.roomId));
                        liveRoomIdText.setVisibility(View.VISIBLE);
                    } else if (entUserInfo.roomIdLong > 0) {
                        liveRoomIdText.setText("直播间号：" + String.valueOf(entUserInfo.roomIdLong));
                        liveRoomIdText.setVisibility(View.VISIBLE);
                    } else if (entUserInfo.topId > 0) {
                        liveRoomIdText.setText("直播间号：" + String.valueOf(entUserInfo.topId));
                        liveRoomIdText.setVisibility(View.VISIBLE);
                    } else if (entUserInfo.subId > 0) {
                        liveRoomIdText.setText("直播间号：" + String.valueOf(entUserInfo.subId));
                        liveRoomIdText.setVisibility(View.VISIBLE);
                    } else {
                        ICoreManagerBase.getCore(IMobileLiveCore.class).requestLiveRoomInfo(userId);
                    }
                } else {
                    ICoreManagerBase.getCore(IMobileLiveCore.class).requestLiveRoomInfo(userId);
                }
            }
        }
    }

    /**
     * Hides the button when there is no noble info or when its type is above getMaxNobleType;
     * otherwise it shows the button.
     */
    @Override
    public void onNobleRefreshed() {
        if(ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo() == null){
            noblePrivilegeButton.setVisibility(View.GONE);
        }else{
            if (ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo().type > (ICoreManagerBase.getCore(NobleCore3.class)).getMaxNobleType()){
                noblePrivilegeButton.setVisibility(View.GONE);
            }else {
                noblePrivilegeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * The button can show only when enabled is true, the NoblePrivilegeLayout plugin property
     * (default true) allows it, and noble info exists. It then shows with the open-noble text when
     * the type is above getMaxNobleType. It is hidden in a mobile live channel in every case.
     */
    @Override
    public void setFollowEnabled(boolean enabled) {
        boolean showNobleLayout = (Boolean) ICoreManagerBase.getCore(PluginConfigCore.class).getPluginProperty(PluginPropertyKey.NoblePrivilegeLayout.getKey(), true);
        if (enabled && showNobleLayout) {
            if (ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo() == null) {
                noblePrivilegeButton.setVisibility(View.GONE);
            }else {
                if (ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo().type > (ICoreManagerBase.getCore(NobleCore3.class)).getMaxNobleType()){
                    noblePrivilegeButton.setText("开通贵族");
                    noblePrivilegeButton.setVisibility(View.VISIBLE);
                }else {
                    noblePrivilegeButton.setVisibility(View.GONE);
                }

                if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiveChannel()){
                    noblePrivilegeButton.setVisibility(View.GONE);
                }
            }

        } else {
            noblePrivilegeButton.setVisibility(View.GONE);
        }
    }

}
