/*
 * Static helpers that build explicit Intents for live, replay, leave, shopping, QR-scan and
 * channel screens, then start them. Most launch through ActivityStarter via startIntent or
 * startIntentForResult. Several call context.startActivity directly instead. Some helpers change
 * shared core state before launching: the replay core's type is read and reset, ILiveCore records
 * the current replay, a statistic event is sent, and MobileLiveLeaveManager receives the leave
 * intent. Extras are keyed by string literals or MobileLiveConstant keys, and the target
 * activities must read them under the same names.
 */
package com.yy.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yy.mobile.baseapi.ActivityStarter;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.business.AnchorOprGoodsActivity;
import com.yy.mobile.ui.business.ShelvesActivity;
import com.yy.mobile.ui.channellinklist.ChannelLinkSubListActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.mobilelive.LeaveBundleInfo;
import com.yy.mobile.ui.mobilelive.MobileLiveLeaveActivity;
import com.yy.mobile.ui.mobilelive.MobileLiveLeaveManager;
import com.yy.mobile.ui.mobilelive.MobileLivePersonalReplayActivity;
import com.yy.mobile.ui.mobilelive.MobileLiveReplayActivity;
import com.yy.mobile.ui.mobilelive.MobileLiveReplayLeaveActivity;
import com.yy.mobile.ui.mobilelive.replay.ReplayLeaveInfo;
import com.yy.mobile.ui.mshowlive.MobileLiveMShowActivity;
import com.yy.mobile.ui.swivelChair.SwivelChairActivity;
import com.yy.mobile.ui.turntable.TurnTableAttachedActivity;
import com.yy.mobile.ui.utils.ChannelTypeRouter;
import com.yy.mobile.ui.yyconnector.QRcodeScanActivityLandScape;
import com.yy.mobile.ui.yyconnector.QRcodeScanActivityPortrait;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.dispensechannel.DispenseChannelCore;
import com.garvato.core.live.LiveCore.ILiveCore;
import com.garvato.core.mobilelive.IMobileLiveReplayCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class LiveNavigationUtils {

  private final static String TAG = "LiveNavigationUtils";

  public static void startIntent(Context context, Intent intent) {
    ActivityStarter.start(context, intent);
  }

  /**
   * toChannelLinkSubList and toQRcodeScan go through here, so the caller gets the result back
   * under requestCode.
   */
  public static void startIntentForResult(Context context,Intent intent,int requestCode){
    ActivityStarter.startForResult(context,intent,requestCode);
  }

  public static void startIntentAlt(Context context, Intent intent) {
    ActivityStarter.startAlternative(context, intent);
  }

  /**
   * Builds the extras with MobileLiveLeaveActivity.createLeaveBundle and starts directly on
   * context, not through ActivityStarter. It then gives the same Intent object to
   * MobileLiveLeaveManager.
   */
  public static void showLiveLeave(Context context , LeaveBundleInfo bundleInfo){
    Logger2.info(TAG, "toMobileLiveLeave : " + bundleInfo);
    Intent intent = new Intent(context, MobileLiveLeaveActivity.class);
    intent.putExtras(MobileLiveLeaveActivity.createLeaveBundle(bundleInfo));
    context.startActivity(intent);
    MobileLiveLeaveManager.INSTANCE.setLeaveIntent(intent);
  }
  /**
   * Alias for showLiveLeave with identical behaviour.
   */
  public static void startLeaveActivity(Context context , LeaveBundleInfo bundleInfo){
    showLiveLeave(context, bundleInfo);
  }

  /**
   * Each argument is stored under a MobileLiveConstant key that does not follow its parameter
   * name; for example, topSid goes under KEY_PRAISE_NUM and curDate under KEY_TID. The leave
   * screen reads values by key, so change a pairing only together with its reader.
   */
  public static void toMobileLiveLeaveWithParams(Context context ,boolean isFromLive, long topSid, long subSid,
      long uid, long groupId, long curUserId, String curNickname, String liveStopTitle, String curAvatarUrl, String subMicid,
  String hightRateStr, String topMicid, boolean isCameraFront, int superTag , long curDate, long firstStartDate, long liveDuration, boolean isPreviewMode){
    Intent intent = new Intent(context, MobileLiveLeaveActivity.class);

    intent.putExtra(MobileLiveConstant.KEY_IS_INTENT_REPLAY, isFromLive);
    intent.putExtra(MobileLiveConstant.KEY_PRAISE_NUM, topSid);
    intent.putExtra(MobileLiveConstant.KEY_GUEST_NUM, subSid);

    intent.putExtra(MobileLiveConstant.KEY_GUANZHU_NUM, uid);
    intent.putExtra(MobileLiveConstant.KEY_TIME_LENGTH, groupId);
    intent.putExtra(MobileLiveConstant.KEY_ANCHOR_ID, curUserId);

    intent.putExtra(MobileLiveConstant.KEY_REPLAY_ID, curNickname);
    intent.putExtra(MobileLiveConstant.KEY_BG_IMG_URL, curAvatarUrl);
    intent.putExtra(MobileLiveConstant.KEY_PLAY_URL, liveStopTitle);

    intent.putExtra(MobileLiveConstant.KEY_MOBILE_LIVE_TITLE, subMicid);
    intent.putExtra(MobileLiveConstant.KEY_TITLE, hightRateStr);
    intent.putExtra(MobileLiveConstant.KEY_ERROR_MSG, topMicid);

    intent.putExtra(MobileLiveConstant.KEY_IS_LIVE_TURN, isCameraFront);
    intent.putExtra(MobileLiveConstant.KEY_LEAVE_TYPE, superTag);
    intent.putExtra(MobileLiveConstant.KEY_TID, curDate);
    intent.putExtra(MobileLiveConstant.KEY_SID, firstStartDate);
    intent.putExtra(MobileLiveConstant.KEY_TIME_START, liveDuration);
    intent.putExtra(MobileLiveConstant.KEY_IS_LANDSCAPE, isPreviewMode);
    // The replay core's current type is copied into the intent before the next line resets it to
    // 0; swapping the two lines would always pass 0.
    intent.putExtra("data_replay_type",
        ICoreManagerBase.getCore(IMobileLiveReplayCore.class).getReplayType());

    // Resetting makes the type one-shot: a second leave launch without a new setReplayType carries
    // 0.
    ICoreManagerBase.getCore(IMobileLiveReplayCore.class).setReplayType(0);
    context.startActivity(intent);
  }

  public static void toMobileLiveReplay(Context context,String id,long uid,
      String videoUrl,String imgUrl, String title, int refer){
    // Sets the live core's current replay to (uid, id) before launching, so core state and the
    // extras below hold the same pair.
    CoreFactory.getCore(ILiveCore.class).setCurrentReplay(uid,id);
    Intent intent = new Intent(context, MobileLiveReplayActivity.class);
    intent.putExtra("data_replay_id", id);
    intent.putExtra("data_replay_uid",uid);
    intent.putExtra("data_replay_url", videoUrl);
    intent.putExtra("data_replay_imgurl", imgUrl);
    intent.putExtra("data_replay_title", title);
    // With CLEAR_TOP, if a MobileLiveReplayActivity is already in the task, the activities above
    // it are closed and it comes to the top, instead of a second copy stacking on top.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra("to_mobile_live_replay_path", refer);
    context.startActivity(intent);
  }
  /**
   * Same as toMobileLiveReplay but also passes an explicit data_replay_type, the key that
   * toMobileLiveLeaveWithParams fills from the replay core.
   */
  public static void toMobileLiveReplayWithType(Context context,String id,long uid,
                                       String videoUrl, String imgUrl, String title, int refer, int type){
    CoreFactory.getCore(ILiveCore.class).setCurrentReplay(uid,id);
    Intent intent = new Intent(context, MobileLiveReplayActivity.class);
    intent.putExtra("data_replay_id", id);
    intent.putExtra("data_replay_uid",uid);
    intent.putExtra("data_replay_url", videoUrl);
    intent.putExtra("data_replay_imgurl", imgUrl);
    intent.putExtra("data_replay_title", title);
    intent.putExtra("data_replay_type", type);

    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra("to_mobile_live_replay_path", refer);
    context.startActivity(intent);
  }

  public static void toMobileLiveChannel(Context context) {
    // An empty Bundle means only the fixed extras set in toMobileLiveChannelWithBundle apply.
    toMobileLiveChannelWithBundle(context, new Bundle());
  }

  public static void toMobileLiveChannelWithBundle(Context context, Bundle bundle) {
    Intent intent = new Intent(context, MobileLiveChannelActivity.class);
    // The caller's bundle is merged first, so the fixed extras below overwrite same-named keys
    // from it; for example, a bundle template_id of 5 ends up as 0.
    intent.putExtras(bundle);
    intent.putExtra("mobile_live_type", 1);

    intent.putExtra("anchor_id", LoginUtil.getUid());
    intent.putExtra("template_id", 0);
    // Camera facing comes from the saved preference and defaults to front (true) when none is
    // stored.
    intent.putExtra("is_camera_front",
        PrefUtil.instance().getBoolean(MobileLiveConstant.PREF_IS_CAMERA_FRONT, true));
    intent.putExtra("is_preview_mode", true);


    startIntent(context, intent);
  }

  /**
   * Fixed values for an MShow preview: type 4, template 8 and front camera, with the two descant
   * channel ids passed separately.
   */
  public static void toMobileLiveMShow(Context context, long topSid, long subSid) {
    Intent intent = new Intent(context, MobileLiveMShowActivity.class);
    intent.putExtra("mobile_live_type", 4);
    intent.putExtra("anchor_id", LoginUtil.getUid());
    intent.putExtra("template_id", 8);
    intent.putExtra("is_camera_front", true);
    intent.putExtra("is_preview_mode", true);
    intent.putExtra("descant_top_sid", topSid);
    intent.putExtra("descant_sub_sid", subSid);
    startIntent(context, intent);
  }

  /**
   * A null activity starts nothing; otherwise the result returns to activity under requestCode.
   */
  public static void toChannelLinkSubList(Activity activity,int requestCode) {
    if(activity != null){
      startIntentForResult(activity,new Intent(activity, ChannelLinkSubListActivity.class),requestCode);

    }
  }

  /**
   * Unlike the preview entry points, this sets is_preview_mode to false and takes the channel ids
   * from the caller; activityId is stored under the channel_type key.
   */
  public static void toMobileLiveChannelWithParams(Context context, long curTopId, long curSubId,
      int mobileLiveType, String subscribeIds, String screen, boolean isFront, long activityId) {
    Intent intent = new Intent(context, MobileLiveChannelActivity.class);
    intent.putExtra("channel_sid", curTopId);
    intent.putExtra("channel_ssid", curSubId);
    intent.putExtra("mobile_live_type", mobileLiveType);
    intent.putExtra("program_id", subscribeIds);

    intent.putExtra("anchor_id", LoginUtil.getUid());
    intent.putExtra("template_id", 0);
    intent.putExtra("mobile_live_screen_shot", screen);
    intent.putExtra("is_camera_front", isFront);
    intent.putExtra("channel_type", activityId);
    intent.putExtra("is_preview_mode", false);

    startIntent(context, intent);
  }

  public static void toSwivelChair(Context context){
    startIntent(context, new Intent(context , SwivelChairActivity.class));
  }

  public static void toTurnTable(Context context){
    startIntent(context, new Intent(context , TurnTableAttachedActivity.class));
  }

  /**
   * isLineOpen, hasPack and jumpUrl go under the kick-off, pricy-reason and kick-off-message keys
   * respectively; the screen is started directly on context.
   */
  public static void toMobileLivePricyLeave(Context context , boolean isLineOpen, boolean hasPack, String jumpUrl){
    Logger2.info("toMobileLivePricyLeave" , "toMobileLivePricyLeave =" + isLineOpen);
    Intent intent1 = new Intent(context, MobileLiveLeaveActivity.class);
    intent1.putExtra(MobileLiveConstant.KEY_IS_KICK_OFF, isLineOpen);
    intent1.putExtra(MobileLiveConstant.KEY_IS_PRICY_REASON, hasPack);
    intent1.putExtra(MobileLiveConstant.KEY_KICK_OFF_MESSAGE, jumpUrl);
    context.startActivity(intent1);
  }

  /**
   * Sends statistic event "1910"/"0002" for the logged-in uid before starting the screen through
   * ActivityStarter.
   */
  public static void toMobileLivePersonalReplay(Context context , long uid){
    Intent intent = new Intent(context, MobileLivePersonalReplayActivity.class);
    intent.putExtra("mobile_live_personal_replay_uid", uid);
    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "1910",
        "0002");
    startIntent(context , intent);
  }

  /**
   * Sends the same event as toMobileLivePersonalReplay and adds the referrer path, but launches
   * with context.startActivity rather than ActivityStarter.
   */
  public static void toMobileLivePersonalReplayWithPath(Context context , long uid, int refer){
    Intent intent = new Intent(context, MobileLivePersonalReplayActivity.class);
    intent.putExtra("mobile_live_personal_replay_uid", uid);
    intent.putExtra("to_mobile_live_replay_path", refer);

    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "1910",
        "0002");
    context.startActivity(intent);
  }

  /**
   * Launches nothing directly: the router is created with the ids and origin, and its timeout is
   * scheduled before the channel-type request is sent with null as the third argument.
   */
  public static void openDispenseChannel(Context context ,String topSId ,String subSId , String from ){
    ChannelTypeRouter channelTypeRouter = new ChannelTypeRouter(context , topSId , subSId , from);
    channelTypeRouter.scheduleTimeout();
    CoreFactory.getCore(DispenseChannelCore.class).requestChannelType(topSId , subSId,null);
  }

  public static void toAnchorOprGoods(Context context) {
    startIntent(context, new Intent(context, AnchorOprGoodsActivity.class));
  }

  /**
   * Opens a channel by top sid only, with template 1 and preview off; no anchor id or sub sid is
   * added.
   */
  public static void toMobileLiveChannelBySid(Context mContext, long topsid) {
    Intent intent = new Intent(mContext, MobileLiveChannelActivity.class);
    intent.putExtra("channel_sid", topsid);
    intent.putExtra("template_id", 1);
    intent.putExtra("is_preview_mode", false);
    startIntent(mContext, intent);
  }

  /**
   * Quick-play entry: sets quick_play to true and passes gameId with template 0, and no channel
   * ids.
   */
  public static void toQuickPlayChannel(Context mContext,String gameId) {
    Intent intent = new Intent(mContext, MobileLiveChannelActivity.class);
    intent.putExtra("quick_play", true);
    intent.putExtra("template_id", 0);
    intent.putExtra("gameId",gameId);
    startIntent(mContext, intent);
  }

  public static void toShelves(Context context) {
    startIntent(context, new Intent(context, ShelvesActivity.class));
  }

  /**
   * Skips the launch while SwivelChairActivity.isVisible is set, so repeated calls do not stack
   * copies. Any Throwable from starting, such as an oversized parcel, is logged instead of
   * propagating.
   */
  public static void toSwivelChairSafely(Context context) {
    try {
      if (!SwivelChairActivity.isVisible) {
        startIntent(context, new Intent(context, SwivelChairActivity.class));
      }
    } catch (Throwable throwable) {
      //catch "parcel data too large"
      Logger2.error(context, "[rhale][start activity exception] parcel data too large!", throwable);
    }
  }

  /**
   * @param requestCode  请求码
   * @param orientation  0代表横屏，1代表竖屏
   */
  public static void toQRcodeScan(Context context , int requestCode , int orientation){
    // Orientation 0 picks the landscape scanner; every other value, not only 1, opens the portrait
    // one.
    if (orientation == 0){
      startIntentForResult(context, new Intent(context, QRcodeScanActivityLandScape.class) ,requestCode);
    }else {
      startIntentForResult(context, new Intent(context, QRcodeScanActivityPortrait.class) ,requestCode);
    }
  }


    /**
     * The whole ReplayLeaveInfo travels as one extra, so it must be a type that Intent.putExtra
     * accepts, such as Serializable or Parcelable.
     */
    public static void toReplayLeave(Context context , ReplayLeaveInfo info){
        Intent intent = new Intent(context, MobileLiveReplayLeaveActivity.class);
        intent.putExtra("mobile_live_leave_info_key" , info);
        startIntent(context , intent);

    }

}
