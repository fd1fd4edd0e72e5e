/*
 * Inflates a user-info card layout and fills it piece by piece with one user's data as
 * asynchronous core responses arrive. loadUser stores the target uid, shows the given avatar and
 * fires requests for detail info, profile, noble, channel heart, live, AuthV and cavalier data.
 * Each @CoreEvent handler checks the response against the stored uid before touching its widgets,
 * so a card reloaded for a new user ignores responses for the previous one. The view registers as
 * a core client in its constructor and unregisters only in releaseResources. setAnchorCardMode
 * switches noble and badge display to alternate widgets, and simple mode hides most decorations.
 */
package com.yy.mobile.ui.anchorInfoCard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.StringUtil;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.ImageLoader;
import com.yy.mobile.ui.channelhear.IChannelHeartBaseClient;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.startask.MedalResources;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.utils.AppModeUtil;
import com.yy.mobile.ui.widget.MarqueeLayout;
import com.yy.mobile.ui.widget.MarqueeTextView;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.LogUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.ylink.bridge.coreapi.ProgramInfoApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.social.util.AccountTypeUtil;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.artist.IArtistClient;
import com.garvato.core.artist.ArtistCore;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.auth.IAuthCore;
import com.garvato.core.authv.IAuthVClient;
import com.garvato.core.authv.AuthVCore;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.ChannelLinkCore;
import com.yy.live.ui.LevelIconUtil;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.channel.heart.ChannelHeartCore;
import com.garvato.core.CoreServiceLocator;
import com.garvato.core.CoreManager;
import com.garvato.core.im.ImCore;
import com.garvato.core.mobilelive.IMobileLiveLinkClient;
import com.garvato.core.mobilelive.MobileLiveCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.NobleInfo;
import com.garvato.core.noble.NobleCore;
import com.garvato.core.pluginsconfig.PluginPropertyKey;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.ProfileCore;
import com.garvato.core.statistic.StatisticCore;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.ITrueLoveCore;
import com.garvato.core.truelove.TrueLoveInfo;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 个人信息的通用显示view
 */
public class UserInfoView extends View {
  /**
   * Static, so every card shares it; initViews overwrites key1 with the current channel's top sid,
   * and each statistics call here sends whatever the most recently built card stored.
   */
  public static final Property statProperty = new Property();
  /**
   * Target user; 0 means nothing loaded. Handlers compare incoming uids with it to drop responses
   * meant for other users.
   */
  public long uid = 0;
  public String avatarUrl = "";
  protected RecycleImageView speakForbidIcon;
  private CircleImageView headIcon;
  private MarqueeTextView nameText;
  private Button noblePrivilegeButton;

  private TextView signatureText;
  private TextView roomIdText;
  private TextView guildText;
  private TextView fansNumText;
  private View layoutView = null;
  //是主播驾驶舱模式
  private boolean anchorCardMode = false;
  /**
   * Groups the noble widgets with the last noble level and activity type that updateNobleIcons
   * worked out.
   */
  private NobleViews nobleViews = new NobleViews();
  private EntUserInfo userInfo;
  private UserInfo detailUserInfo;
  /**
   * Last fan count shown; setFansNumText clamps it to zero or more, and the increase and decrease
   * methods adjust it locally.
   */
  private int fansNum;
  private Context context;

  /**
   * Registration comes before inflation, so the object receives core events even if inflation
   * fails; in that case the error is only logged and layoutView or some widget fields may stay
   * null.
   */
  public UserInfoView(Context context) {
    super(context);
    CoreManager.addClient(this);
    this.context = context;
    try {
      // Inflated without a parent, so the layout is not attached here; callers obtain it through
      // getRootView and add it to their own hierarchy.
      layoutView = LayoutInflater.from(context).inflate(R.layout.layout_user_info, null);
      initViews(layoutView);
    } catch (Throwable throwable) {
      LogUtil.error(this, "[UserInfoView] throwable:" + throwable);

    }
  }

  /**
   * Binds widgets and listeners. channelInfo must be set here because the privilege button click
   * and onRequestUserChatCtrl read it.
   */
  private void initViews(View view) {
    // Stamps the shared statistics property with the current channel's top sid, used by every
    // event counted with statProperty.
    statProperty.putString("key1", String.valueOf(CoreManager.getChannelLinkCore().getChannelInfo().topSid));
    headIcon = (CircleImageView) view.findViewById(R.id.head);
    nameText = (MarqueeTextView) view.findViewById(R.id.nameTxt);
    speakForbidIcon = (RecycleImageView) view.findViewById(R.id.speakForbidIv);
    noblePrivilegeButton = (Button) view.findViewById(R.id.noble_privilege_layout);
    officialIcon = (RecycleImageView) view.findViewById(R.id.offical_icon);
    nobleChangeIcon = (RecycleImageView) view.findViewById(R.id.nobleIv_anchorCardChange);
    nobleViews.medalImage = (RecycleImageView) view.findViewById(R.id.medal_image);
    nobleViews.nobleLayout = view.findViewById(R.id.noble_layout);
    nobleViews.headerNobleIcon = (RecycleImageView) view.findViewById(R.id.header_noble_icon);
    nobleViews.zhuboLevelIcon = (RecycleImageView) view.findViewById(R.id.zhubo_lv);
    nobleViews.nobleText = (TextView) view.findViewById(R.id.noble_txt);
    channelInfo = CoreManager.getCore(ChannelLinkCore.class);
    signatureText = (TextView) view.findViewById(R.id.anchor_dynamic_tv);
    roomIdText = (TextView) view.findViewById(R.id.live_room_id_text);
    guildText = (TextView) view.findViewById(R.id.user_info_guild);
    fansNumText = (TextView) view.findViewById(R.id.user_info_fansNum);
    startTaskLevelIcon = (RecycleImageView) view.findViewById(R.id.start_task_level_icon);
    startTaskMedalIcon = (RecycleImageView) view.findViewById(R.id.start_task_medal_icon);
    comboTaskMedalIcon = (RecycleImageView) view.findViewById(R.id.comboTask_medal_icon);
    headIcon.setOnClickListener(headClickListener);
    noblePrivilegeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Counted before the login check, so clicks from logged-out users are recorded too.
        CoreManager.getCore(StatisticCore.class).countEventWithProperty(CoreServiceLocator.getCore(IAuthCore.class).getUserId(), "51010", "0009", statProperty);
        if (CoreManager.getAuthCore().isLogined()) {
          //已经是贵宾 or 第一次开通
          if (EntIdentity.isNoble()) {
            //续费书友贵宾
            CoreManager.getCore(StatisticCore.class).countEventWithProperty(CoreServiceLocator.getCore(IAuthCore.class).getUserId(), "51004", "0004", statProperty);

          } else {
            //开通贵宾
            CoreManager.getCore(StatisticCore.class).countEventWithProperty(CoreServiceLocator.getCore(IAuthCore.class).getUserId(), "51004", "0003", statProperty);
          }
          // Noble users get the recharge entry, everyone else the open entry; the URL carries the
          // channel id, top and sub sid and the logged-in user id.
          String url =
            EntIdentity.buildWebUrl(EntIdentity.isNoble() ? EntIdentity.WebEntry.channelNobleRecharge : EntIdentity.WebEntry.open_noble,
              channelInfo.getChannelId(), channelInfo.getChannelInfo().topSid,
              channelInfo.getChannelInfo().subSid,
              CoreManager.getAuthCore().getUserId());
          // If the navigation API is not available the click only records statistics. The cast
          // requires the constructor's context to be an Activity.
          if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
              .toJSSupportedWebView((Activity) UserInfoView.this.context, url);
          }
        } else {
          // Logged-out users get a login prompt instead of the web page.
          if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
            CoreApiManager.getInstance().getApi(BaseFragmentApi.class)
              .showLoginDialogWithText((Activity) UserInfoView.this.context, "请先登录");
          }
        }
      }
    });
    // Starts hidden; updateNoblePrivilegeButton or the post-login noble response decides whether
    // it appears.
    noblePrivilegeButton.setVisibility(View.GONE);

    marqueeLayout = (MarqueeLayout) view.findViewById(R.id.layout_marquee);
    iconContainer = (LinearLayout) view.findViewById(R.id.usf_new_add_icon);
    // In simple mode the header noble icon is hidden from the start, and updateNobleIcons never
    // makes it visible again.
    if (AppModeUtil.isSimpleMode()) {
      nobleViews.headerNobleIcon.setVisibility(GONE);
    }
  }

  /**
   * Uses the channel's blocked-uid set as the initial state; onRequestUserChatCtrl then updates
   * the icon from live chat-control events.
   */
  public void updateSpeakForbidIcon() {
    if (CoreManager.getChannelLinkCore().getBlockedUids().contains(uid)) {
      speakForbidIcon.setVisibility(View.VISIBLE);
    } else {
      speakForbidIcon.setVisibility(View.GONE);
    }
  }

  /**
   * A uid of 0 is stored and returns at once, leaving the widgets as they were. For a positive uid
   * the official icon is shown only when the IM core reports the user as a friend; a negative uid
   * skips that check but runs the rest. A cached profile is applied immediately, otherwise it is
   * requested and onRequestProfile applies it on arrival.
   */
  public void loadUser(long uid, String icon) {
    this.uid = uid;

    if (uid == 0) {
      return;
    }
    if (uid > 0) {
      boolean isFriend = CoreManager.getCore(ImCore.class).isFriend(uid);
      officialIcon.setVisibility(isFriend ? View.VISIBLE : View.GONE);
    }
    updateSpeakForbidIcon();
    // The passed icon is shown first as a placeholder; onRequestDetailUserInfo may replace it with
    // the profile face.
    avatarUrl = icon;
    ImageLoader.getInstance().displayImage(icon, headIcon, ImageOptions.getAvatarOptions(), com.garvato.liveapi.R.drawable.default_portrait);


    // Its response goes to onRequestDetailUserInfo, which fills in the name, avatar and signature.
    CoreManager.getUserCore().requestDetailUserInfo(uid, false);
    userInfo = CoreManager.getCore(ProfileCore.class).getEntUserInfo(uid);


    if (userInfo == null) {
      CoreManager.getCore(ProfileCore.class).requestEntUserInfo(uid);
    } else {
      updateSignAndRoom();
      // userType 1 marks an anchor. Anchors get their fan count through the profile core's follow
      // info, other users through the artist core; both responses end in setFansNumText.
      requestFollowInfo(userInfo.userType == 1);
      if (userInfo.anthorLv > 0 && !AppModeUtil.isSimpleMode()) {
        nobleViews.zhuboLevelIcon.setImageResource(LevelIconUtil.getLevelIcon(userInfo.anthorLv));
        nobleViews.zhuboLevelIcon.setVisibility(View.VISIBLE);
      } else {
        nobleViews.zhuboLevelIcon.setVisibility(View.GONE);
      }
    }

    // Operation type 3 is the value onQueryNobleInfoByUids requires before it accepts a result.
    List<Uint32> list = new ArrayList<>();
    list.add(new Uint32(uid));
    //贵族
    CoreManager.getCore(NobleCore.class).queryNobleInfoByUids(CoreManager.getAuthCore().getUserId(), list, 3);
    CoreManager.getCore(ChannelHeartCore.class).queryChannelHeart(uid);
    // Draws noble icons from whatever noble info is already cached; the query response calls
    // updateNobleIcons again once fresh data arrives.
    updateNobleIcons(true);
    CoreManager.getChannelLinkCore().requestUserInfo(uid);
    CoreManager.getCore(MobileLiveCore.class).requestLiveInfo(uid);
    //AuthV认证
    CoreManager.getCore(AuthVCore.class).requestAuthVList(uid, null);
    CoreManager.getCore(CavalierCore.class).queryCavalierInfo(uid);
  }

  /**
   * The guild line appears only for a non-empty signCh outside simple mode. For anchors the room
   * id is the first positive value among roomId, roomIdLong, topId and subId; e.g. roomId 0,
   * roomIdLong 0, topId 123 shows 123. When all are zero the id is requested, and
   * onGetChannelIdByUidRsp shows it.
   */
  private void updateSignAndRoom() {

    if (userInfo != null) {
      if (guildText != null) {
        if (userInfo.signCh != null && !userInfo.signCh.isEmpty()) {
          if (!AppModeUtil.isSimpleMode()) {
            guildText.setText("公会：" + userInfo.signCh);
            guildText.setVisibility(View.VISIBLE);
          } else {
            guildText.setVisibility(View.GONE);
          }
        } else {
          guildText.setVisibility(View.GONE);
        }
      }

      if (roomIdText != null) {
        //用户，直播间id
        if (userInfo.userType == 1) {
          if (userInfo.roomId > 0) {
            roomIdText.setText(formatRoomId(userInfo.roomId));
            roomIdText.setVisibility(View.VISIBLE);
          } else if (userInfo.roomIdLong > 0) {
            roomIdText.setText(formatRoomId(userInfo.roomIdLong));
            roomIdText.setVisibility(View.VISIBLE);
          } else if (userInfo.topId > 0) {
            roomIdText.setText(formatRoomId(userInfo.topId));
            roomIdText.setVisibility(View.VISIBLE);
          } else if (userInfo.subId > 0) {
            roomIdText.setText(formatRoomId(userInfo.subId));
            roomIdText.setVisibility(View.VISIBLE);
          } else {
            //主播 & roomid有缺失,就再请求一次
            CoreManager.getCore(MobileLiveCore.class).queryRoomId(uid);
          }
        } else {
          // Non-anchors always get a room-id request, whose response may still show an id for
          // them.
          CoreManager.getCore(MobileLiveCore.class).queryRoomId(uid);
        }
      }
    }
  }

  /**
   * Formats through the channel_id string resource with the id as argument; a literal prefix is
   * used only when context is null.
   */
  private String formatRoomId(long roomId) {
    return context == null ? "直播间号：" + String.valueOf(roomId) : context.getString(R.string.channel_id, String.valueOf(roomId));
  }

  private void requestFollowInfo(boolean isCurAnchor) {
    LogUtil.info(this, "requestFollowInfo isAnchor:" + isCurAnchor + ", mUid:" + uid);
    if (isCurAnchor) {
      CoreManager.getCore(ProfileCore.class).requestAnchorFollowInfo(uid);
    } else {
      CoreManager.getCore(ArtistCore.class).queryUserFansNum(uid);
    }
  }

  /**
   * Returns an empty string when the name view is missing or still empty, i.e. before detail info
   * has arrived.
   */
  public String getNikeName() {
    if (nameText == null || StringUtil.isNullOrEmpty(nameText.getText())) return "";
    return nameText.getText().toString();
  }

  /**
   * Accepts only the profile of the current uid and caches it for updateSignAndRoom, the head
   * click and onCavalierOtherInfo. If the user is an anchor who is live, the start-task icon row
   * is hidden, undoing what onCavalierOtherInfo may have shown earlier.
   */
  @CoreEvent(coreClientClass = IProfileClient.class)
  public void onRequestProfile(EntUserInfo userInfo) {
    if (userInfo != null && userInfo.uid == uid) {
      this.userInfo = userInfo;
      requestFollowInfo(this.userInfo.userType == 1);
      updateSignAndRoom();
      if (nobleViews.zhuboLevelIcon != null) {
        if (this.userInfo.anthorLv > 0 && !AppModeUtil.isSimpleMode()) {
          nobleViews.zhuboLevelIcon.setImageResource(LevelIconUtil.getLevelIcon(this.userInfo.anthorLv));
          nobleViews.zhuboLevelIcon.setVisibility(View.VISIBLE);
        } else {
          nobleViews.zhuboLevelIcon.setVisibility(View.GONE);
        }
      }

      if (userInfo.isLiving == 1 && this.userInfo.userType == 1 && layoutView != null) {
        layoutView.findViewById(R.id.startask_icon_rl).setVisibility(View.GONE);
      }
    }
  }

  @CoreEvent(coreClientClass = IUserClient.class)
  public void onRequestDetailUserInfo(long uid, UserInfo userInfo, boolean success, CoreError error) {

    // Responses for other users, or without data, leave the card untouched.
    if (this.uid != uid || userInfo == null) return;
    // The plugin flag defaults to true; when on, reserve1 is preferred as the display name and
    // nickName is used only when reserve1 is empty.
    boolean useReserve = (Boolean) CoreManager.getCore(PluginConfigCore.class).getPluginProperty(PluginPropertyKey.UserInfoCardUseReserve.getKey(), true);
    detailUserInfo = userInfo;
    if (nameText != null) {
      if (useReserve) {
        nameText.setText((StringUtils.isEmpty(userInfo.reserve1) ? userInfo.nickName : userInfo.reserve1));
      } else {
        nameText.setText(StringUtils.isEmpty(userInfo.nickName) ? "" : userInfo.nickName);
      }
    }

    // When there is no 100x100 URL and iconIndex is 0, the full-size iconUrl is loaded instead;
    // otherwise the 100x100 URL goes with iconIndex to the face helper.
    if (userInfo.iconUrl_100_100.equals("") && userInfo.iconIndex == 0) {
      FaceHelperFactory.loadFace(userInfo.iconUrl, userInfo.iconIndex, FaceHelperFactory.FaceType.FriendFace, headIcon, ImageOptions.getAvatarOptions(), com.garvato.liveapi.R.drawable.default_portrait);
    } else {
      FaceHelperFactory.loadFace(userInfo.iconUrl_100_100, userInfo.iconIndex, FaceHelperFactory.FaceType.FriendFace, headIcon, ImageOptions.getAvatarOptions(), com.garvato.liveapi.R.drawable.default_portrait);
    }
    // A null or empty signature shows a fixed placeholder line.
    if (userInfo.signature == null || userInfo.signature.equals("")) {
      signatureText.setText("这家伙很懒，什么也没留下来！");
    } else {
      signatureText.setText(userInfo.signature);
    }
  }

  @Override
  public View getRootView() {
    return layoutView;
  }

  /**
   * nobleLevel starts at -1 until updateNobleIcons first stores a real level.
   */
  public class NobleViews {
    private RecycleImageView medalImage;
    private View nobleLayout;
    private RecycleImageView headerNobleIcon;
    private RecycleImageView zhuboLevelIcon;
    private TextView nobleText;
    private int nobleLevel = -1;
    private int actNobleType = 0;
  }


  /**
   * Uses the cached noble info for uid, or level 0 and type 0 if none. The level wins over the
   * activity type; e.g. level 0 with type 7 shows the icon for 7 at size 120. In anchor card mode
   * the icon goes to nobleChangeIcon; otherwise to the header icon, and the noble layout is shown.
   * When both values are zero nothing is changed or hidden.
   */
  private void updateNobleIcons(boolean shouldUpdateTrueLove) {
    //贵族信息
    NobleInfo loginNobleInfo = CoreManager.getCore(NobleCore.class).getNobleInfo(uid);
    int nobleLevel = 0;
    int actNobleType = 0;
    if (loginNobleInfo != null) {
      nobleLevel = loginNobleInfo.level;
      actNobleType = loginNobleInfo.actNobleType;
      nobleViews.actNobleType = actNobleType;
    }
    // Only in anchor card mode with a logged-in user; the answer arrives in onAllTloveAnchor,
    // which may replace the noble layout with a badge.
    if (anchorCardMode && CoreApiManager.getInstance().getApi(LoginApi.class) != null
      && CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
      CoreManager.getCore(ITrueLoveCore.class).queryAllTloveAnchorByUid(uid);
    }

    nobleViews.nobleLevel = nobleLevel;
    //不是普通用户才显示
    if (nobleViews.nobleLevel > 0 || actNobleType > 0) {
      if (anchorCardMode && !AppModeUtil.isSimpleMode()) {
        nobleChangeIcon.setVisibility(View.VISIBLE);
        if (nobleViews.nobleLevel > 0) {
          ImageLoader.getInstance().displayImage(NobleIconHelper.getNobleIconForSize(nobleViews.nobleLevel, 120), nobleChangeIcon, ImageOptions.getAvatarOptions());
        } else if (actNobleType > 0) {
          ImageLoader.getInstance().displayImage(NobleIconHelper.getNobleIconForSize(actNobleType, 120), nobleChangeIcon, ImageOptions.getAvatarOptions());
        }
      } else {
        if (nobleViews.nobleLevel > 0) {
          ImageLoader.getInstance().displayImage(NobleIconHelper.getNobleIconForSize(nobleViews.nobleLevel, 120), nobleViews.headerNobleIcon, ImageOptions.getAvatarOptions());
        } else if (actNobleType > 0) {
          ImageLoader.getInstance().displayImage(NobleIconHelper.getNobleIconForSize(actNobleType, 120), nobleViews.headerNobleIcon, ImageOptions.getAvatarOptions());
        }
        if (!AppModeUtil.isSimpleMode()) {
          nobleViews.nobleLayout.setVisibility(View.VISIBLE);
        }
      }


    }
  }

  @CoreEvent(coreClientClass = IChannelHeartBaseClient.class)
  public void onQueryUserInfoSucceed(long uid, int msgHeart, int heartLen, int pubMsgLen, int privMsgLen, int userPriv, int userLvl) {
  }

  /**
   * The button appears only when isCurAnchor is true, the account is not blocked, the
   * NoblePrivilegeLayout flag (default true) is on, simple mode is off, the viewer is not noble,
   * and the mobile-live core is not broadcasting. Noble viewers get the renew label but the button
   * stays hidden.
   */
  public void updateNoblePrivilegeButton(boolean isCurAnchor) {

    Boolean isOpenForbiddenEntry = (Boolean) CoreManager.getCore(PluginConfigCore.class)
      .getPluginProperty(PluginPropertyKey.NoblePrivilegeLayout.getKey(), true);
    if (isCurAnchor && !AccountTypeUtil.isBlocked() && isOpenForbiddenEntry && !AppModeUtil.isSimpleMode()) {
      if (EntIdentity.isNoble()) {
        noblePrivilegeButton.setText("续费贵族");
        noblePrivilegeButton.setVisibility(GONE);
      } else {
        noblePrivilegeButton.setText("开通贵族");
        noblePrivilegeButton.setVisibility(View.VISIBLE);

        if (CoreManager.getCore(MobileLiveCore.class).isLiving()) {
          noblePrivilegeButton.setVisibility(GONE);
        }
      }
    } else {
      noblePrivilegeButton.setVisibility(GONE);
    }
  }

  /**
   * Only toggles visibility; the level image itself is set from profile data elsewhere.
   */
  public void showAnchorLevel(boolean show) {
    if (show && !AppModeUtil.isSimpleMode()) {
      nobleViews.zhuboLevelIcon.setVisibility(View.VISIBLE);
    } else {
      nobleViews.zhuboLevelIcon.setVisibility(View.GONE);
    }
  }

  public void setCardShown(boolean isCardShown) {


  }

  /**
   * Set by onLoginSucceed so the next noble response, for whichever uid, is used only to refresh
   * the privilege button.
   */
  private boolean awaitingNobleQuery = false;

  @CoreEvent(coreClientClass = IEntIdentityClient.class)
  public void onQueryNobleInfoByUids(long queryUid, int optype,
                                     List<Map<String, String>> resultData) {
    //登录后的刷新结果只用于更新开通贵族按钮
    if (awaitingNobleQuery) {
      awaitingNobleQuery = false;
      // This path looks only at noble status and blocking, not at the anchor, plugin, simple-mode
      // or live checks that updateNoblePrivilegeButton applies.
      if (!EntIdentity.isNoble() && !AccountTypeUtil.isBlocked()) {
        noblePrivilegeButton.setVisibility(View.VISIBLE);
      } else {
        noblePrivilegeButton.setVisibility(GONE);
      }
      return;
    }

    LogUtil.debug(this, "result======" + queryUid + "optType=====" + optype + "list.size=====" + resultData.size());


    if (queryUid == 0 && resultData != null && resultData.size() > 0 && optype == 3 && StringUtils.parseLong(resultData.get(0).get("uid")) == uid) {
      String honorLevel = resultData.get(0).get("honourLevel");
      Map<String, String> data = resultData.get(0);

      LogUtil.debug(this, "==honorLevel==" + honorLevel + "==uid==" + resultData.get(0).get("uid"));
      if (!anchorCardMode) {
        if (resultData.get(0).get("actNobleType") != null && resultData.get(0).get("actNobleType").equals("7")) {
          nobleViews.nobleText.setText("活动勋爵");
        } else {
          nobleViews.nobleText.setText(honorLevel);
        }
      }

      updateNobleIcons(false);
    }
  }

  /**
   * Set in initViews; read by the privilege-button click and by onRequestUserChatCtrl to match the
   * current channel.
   */
  private ChannelLinkCore channelInfo;
  private MarqueeLayout marqueeLayout;
  private RecycleImageView officialIcon;
  private LinearLayout iconContainer;
  private RecycleImageView startTaskLevelIcon;
  private RecycleImageView startTaskMedalIcon;
  private RecycleImageView comboTaskMedalIcon;

  /**
   * Opens the profile page for uid, passing userType 0 until a profile has loaded. The last flag
   * is true while the mobile-live core reports broadcasting, and the statistics event is counted
   * only when it does not.
   */
  private View.OnClickListener headClickListener =
    new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!CoreManager.getCore(MobileLiveCore.class).isLiving()) {
          CoreManager.getCore(StatisticCore.class).countEvent(CoreServiceLocator.getCore(IAuthCore.class).getUserId(), "51001", "0044");
          if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null) {
            CoreApiManager.getInstance().getApi(ProgramInfoApi.class).
              showProfileActivity(context, uid, userInfo==null?0:
                userInfo.userType, false);
          }
        } else {
          if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null) {
            CoreApiManager.getInstance().getApi(ProgramInfoApi.class).
              showProfileActivity(context, uid, userInfo==null?
                0: userInfo.userType, true);
          }
        }
      }
    };
  /**
   * Logged-in users get the star-task web page built from the current channel's ids; others get a
   * login prompt. The event is counted afterwards in either case.
   */
  private View.OnClickListener
    starTaskClickListener = new View.OnClickListener() {


    @Override
    public void onClick(View v) {
      if (CoreManager.getAuthCore().isLogined()) {
        String url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.star_task_web,
          CoreManager.getCore(ChannelLinkCore.class).getChannelId(),
          CoreManager.getCore(ChannelLinkCore.class)
            .getChannelInfo().topSid,
          CoreManager.getCore(ChannelLinkCore.class)
            .getChannelInfo().subSid,
          CoreManager.getAuthCore().getUserId());
        if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
          CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
            .toJSSupportedWebView((Activity) context, url);
        }
      } else {
        //未登录
        if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
          CoreApiManager.getInstance().getApi(BaseFragmentApi.class)
            .showLoginDialogWithText((Activity) context, "请先登录");
        }
      }


      CoreManager.getCore(StatisticCore.class).countEventWithProperty(CoreServiceLocator.getCore(IAuthCore.class).getUserId(),
        "51703",
        "0001",
        statProperty);
    }
  };

  /**
   * Applies only when the event's top sid, sub sid and uid all match the current channel and user.
   * Only text disabling drives the icon; the voice flag is logged but not used.
   */
  @CoreEvent(coreClientClass = IChannelLinkClient.class)
  public void onRequestUserChatCtrl(long topSid, long subSid, long uid,
                                    boolean isDisableText, boolean isDisableVoice) {
    LogUtil.debug(this, "onRequestUserChatCtrl [disableText=" + isDisableText + ", disableVoice=" + isDisableVoice + "]");
    if (topSid == channelInfo.getChannelInfo().topSid
      && subSid == channelInfo.getChannelInfo().subSid && uid == this.uid
      && speakForbidIcon != null) {
      if (isDisableText) {
        speakForbidIcon.setVisibility(View.VISIBLE);
      } else {
        speakForbidIcon.setVisibility(View.GONE);
      }
    }
  }

  /**
   * A null listener keeps the current one, which is still reattached to the head icon.
   */
  public void setOnClickHeadIconListener(OnClickListener clickListener) {
    if (clickListener != null) headClickListener = clickListener;
    if (headIcon != null) headIcon.setOnClickListener(headClickListener);
  }

  /**
   * Needed to stop core events reaching a discarded card, since the constructor registered it;
   * also stops the marquee.
   */
  public void releaseResources() {
    CoreManager.removeClient(this);
    if (marqueeLayout != null) {
      marqueeLayout.stopMarquee();
    }
  }

  /**
   * The flag is set before the query so the response is routed to the privilege-button refresh
   * instead of the noble label.
   */
  @CoreEvent(coreClientClass = IAuthClient.class)
  public void onLoginSucceed(long id) {
    //刷新下勋
    awaitingNobleQuery = true;
    List<Uint32> list = new ArrayList<>();
    list.add(new Uint32(id));
    CoreManager.getCore(NobleCore.class).queryNobleInfoByUids(CoreManager.getAuthCore().getUserId(), list, 3);
  }

  /**
   * 在名字下方的icon容器中加入icon，index为0时插在最前面
   */
  public void addIconView(View iconView, int index, String tag) {
    LogUtil.debug(this, "[addUserInfoView],view==" + iconView);
    if (iconView == null || iconContainer == null) {
      return;
    }

    // The tag lets addIconViewByTag spot duplicates. The view is removed from any earlier parent
    // first, since addView throws IllegalStateException for a view that already has one.
    iconView.setTag(tag);
    if (iconView.getParent() != null) {
      ((ViewGroup) iconView.getParent()).removeView(iconView);
    }
    iconView.setPadding(5, 0, 5, 0);
    // Index 0 always inserts at the front with no tag check; any other index appends unless a
    // child already carries the same tag.
    if (index == 0) {
      iconContainer.addView(iconView, index);
    } else {
      addIconViewByTag(tag, iconView);
    }
    iconContainer.setVisibility(View.VISIBLE);
  }

  /**
   * An empty container takes the view at once. A null tag never matches, so such views are always
   * appended; a repeated non-null tag such as a second "auth_blue" is dropped.
   */
  private void addIconViewByTag(String tag, View view) {
    int childCount = iconContainer.getChildCount();
    if (childCount == 0) {
      iconContainer.addView(view);
      return;
    }
    for (int i = 0; i < childCount; i++) {
      if (tag != null && tag.equals(iconContainer.getChildAt(i).getTag())) {
        return;
      }
    }
    iconContainer.addView(view);
  }

  /**
   * Local adjustments let the card change without a new request; decreasing from 0 yields -1,
   * which setFansNumText clamps back to 0.
   */
  public void increaseFansNum() {
    ++fansNum;
    setFansNumText(fansNum);
  }

  public void decreaseFansNum() {
    --fansNum;
    setFansNumText(fansNum);
  }

  /**
   * Below 10000 the count is shown as is; otherwise in units of ten thousand with one decimal and
   * the 万 suffix, e.g. 12345 gives "1.2万" and 99999 rounds to "10.0万". The default locale decides
   * the decimal separator.
   */
  public void setFansNumText(int num) {
    if (num < 0) {
      num = 0;
    }
    this.fansNum = num;
    String text = "";
    if (num < 10000) {
      text = "粉丝：" + String.valueOf(fansNum);
    } else {
      text = "粉丝：" + String.valueOf(String.format(Locale.getDefault(), "%.1f", fansNum / 10000.0) + "万");
    }
    if (fansNumText != null) {
      fansNumText.setText(text);
    }
  }

  /**
   * Non-anchor fan count, requested by requestFollowInfo; errors and other users are ignored.
   */
  @CoreEvent(coreClientClass = IArtistClient.class)
  public void onUserFansNumRsp(int errCode, long uid, int fansNum) {
    if (errCode == 0 && uid == this.uid) {
      setFansNumText(fansNum);
    }
  }

  /**
   * Anchor fan count from the follow-info request; same filtering as the artist-core response.
   */
  @CoreEvent(coreClientClass = IProfileClient.class)
  public void onQueryFansNum(int errCode, long uid, int fansNum) {
    if (errCode == 0 && uid == this.uid) {
      setFansNumText(fansNum);
    }
  }

  /**
   * A failed lookup hides the room id rather than keeping an older value.
   */
  @CoreEvent(coreClientClass = IMobileLiveLinkClient.class)
  public void onGetChannelIdByUidRsp(int errCode, long uid, long channelId) {
    if (roomIdText == null || uid != this.uid) {
      return;
    }
    if (errCode == 0) {
      roomIdText.setText(formatRoomId(channelId));
      roomIdText.setVisibility(View.VISIBLE);
    } else {
      roomIdText.setVisibility(View.GONE);
    }
  }

  @CoreEvent(coreClientClass = IMobileLiveLinkClient.class)
  public void onPQuerySingerIsGoldSingerRsp(int errCode, long uid, int isSinger) {
    if (errCode == 0 && this.uid == uid && isSinger == 1 && context != null) {
      //展示icon
      RecycleImageView goldSingerView = new RecycleImageView(context);
      ImageLoader.getInstance().displayImage(R.drawable.icon_gold_singer, goldSingerView, ImageOptions.getPlainOptions());
      addIconView(goldSingerView, 0, "gold");
    }
  }

  @CoreEvent(coreClientClass = IAuthVClient.class)
  public void onGetAuthVList(int errCode, HashMap<Long, Uint32> authVList, Map<String, String> extendInfo) {
    if (errCode == 0 && authVList != null && authVList.size() > 0 && authVList.containsKey(uid) && !AppModeUtil.isSimpleMode()) {
      if (authVList.get(uid).intValue() == 1) {
        RecycleImageView authVView = new RecycleImageView(context);
        ImageLoader.getInstance().displayImage(com.garvato.liveapi.R.drawable.common_portrait_auth_v_1_noring, authVView, ImageOptions.getPlainOptions());
        addIconView(authVView, -1, "auth_orange");
      } else if (authVList.get(uid).intValue() == 2) {
        RecycleImageView authVView = new RecycleImageView(context);
        ImageLoader.getInstance().displayImage(com.garvato.liveapi.R.drawable.common_portrait_auth_v_10_noring, authVView, ImageOptions.getPlainOptions());
        addIconView(authVView, -1, "auth_blue");
      }
    }
  }

  /**
   * One-way switch; call it before loadUser so the first updateNobleIcons draws in anchor layout.
   */
  public void setAnchorCardMode() {
    anchorCardMode = true;
  }

  @CoreEvent(coreClientClass = ITrueLoveClient.class)
  public void onQueryLumMaiPushRsp(Uint32 result, long uid, long anchorid, Map<String, String> extendInfo) {
    String bgLevel = "";
    String roomid = "";
    if (extendInfo != null && extendInfo.size() > 0) {
      bgLevel = extendInfo.get("bglevel");
      roomid = extendInfo.get("roomid");
      if (extendInfo.get("anchorid") != null) {
        loadUser(StringUtils.parseLong(extendInfo.get("anchorid")), "");
      }
    }


    if (anchorCardMode
      && TreasureBadgeCache.getInstance() != null
      && !TextUtils.isEmpty(roomid)
      && !TextUtils.isEmpty(bgLevel)
      && StringUtils.parseInt(roomid) > 0
      && StringUtils.parseInt(bgLevel) > 0) {
      int medal = TreasureBadgeCache.getInstance().getTreasureIconRes(StringUtils.parseInt(bgLevel));
      if (medal > 0) {
        nobleViews.nobleLayout.setVisibility(View.GONE);
        if (AppModeUtil.isSimpleMode()) {
          nobleViews.medalImage.setVisibility(GONE);
        } else {
          nobleViews.medalImage.setVisibility(VISIBLE);
          ImageLoader.getInstance().displayImage(medal, nobleViews.medalImage, ImageOptions.getAvatarOptions());
        }

      }
    }
  }

  @CoreEvent(coreClientClass = ITrueLoveClient.class)
  public void onQueryMobPushRsp(long uid, long anchorid, Map<String, String> extendInfo) {
    LogUtil.debug(this, "tlv [onQueryMobPushRsp]," + "extendInfo=" + extendInfo + "uid=" + uid + "anchorid=" + anchorid);
    if (this.uid == anchorid) {
      setTLoveIcon(extendInfo);
    }
  }

  @CoreEvent(coreClientClass = ITrueLoveClient.class)
  public void onAllTloveAnchor(Uint32 result, long uid, Map<Uint32, TrueLoveInfo.TrueLoveUserData> mAchorList, Map<String, String> extendInfo) {
    LogUtil.debug(this, "tlv onAllTloveAnchor,result=" + result.intValue() + ",uid=" + uid + ",mAchorList=" + mAchorList.size() + ",extendInfo=" + extendInfo);

    setTLoveIcon(extendInfo);
  }


  /**
   * Acts only in anchor card mode. The noble layout becomes INVISIBLE, keeping its space, whether
   * or not a badge was found; the badge is shown only for a positive resource outside simple mode.
   */
  private void setTLoveIcon(Map<String, String> extendInfo) {
    if (extendInfo == null || extendInfo.size() <= 0) {
      return;
    }

    if (extendInfo != null && extendInfo.size() > 0) {
      String bgLevel = extendInfo.get("bglevel");//徽章background等级
      if (anchorCardMode && TreasureBadgeCache.getInstance() != null) {
        int medal = TreasureBadgeCache.getInstance().getTreasureIconRes(StringUtils.parseInt(bgLevel));

        if (medal > 0) {
          if (AppModeUtil.isSimpleMode()) {
            nobleViews.medalImage.setVisibility(GONE);
          } else {
            nobleViews.medalImage.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(medal, nobleViews.medalImage, ImageOptions.getAvatarOptions());
          }

        }
        nobleViews.nobleLayout.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Alternate noble icon used in anchor card mode instead of the header icon and noble layout.
   */
  private RecycleImageView nobleChangeIcon = null;

  @CoreEvent(coreClientClass = ICavalierClient.class)
  public void onCavalierOtherInfo(long curMonthTodyActTimes, int noticeKsInfoCuradayTimes, int cuemonthNoticeTimes, int curadayLvl) {
    //curadayLvl更新
    if (curadayLvl > 0 && !AppModeUtil.isSimpleMode()) {
      comboTaskMedalIcon.setVisibility(VISIBLE);
      comboTaskMedalIcon.setBackgroundResource(MedalResources.medalBackgrounds[curadayLvl]);
    } else {
      comboTaskMedalIcon.setVisibility(GONE);
    }

    //开播成就那icon处理
    if (noticeKsInfoCuradayTimes >= 9) {
      //userInfo.isLiving = 1 表示在开播中
      if (userInfo == null || userInfo.isLiving != 1 || userInfo.userType != 1) {
        if (layoutView != null) {
          if (startTaskLevelIcon != null && !AppModeUtil.isSimpleMode()) {
            layoutView.findViewById(R.id.startask_icon_rl).setVisibility(VISIBLE);
            startTaskLevelIcon.setImageResource(com.garvato.liveapi.R.drawable.mission_medal_no9);
            startTaskMedalIcon.setImageResource(com.garvato.liveapi.R.drawable.mission_medal03);
          }
        }
      }
    }
  }

  /**
   * Callback interface that delivers a single uid.
   */
  public interface UidListener {
    void onUid(long uid);
  }
}
