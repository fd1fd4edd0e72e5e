package com.garvato.core.mobilelive;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.config.ConfigApi;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.valid.NameValidator;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.media.ILiveClient;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorAbandonPredictRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorAlterTitleRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorAuthChRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorAuthRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorBallotBroad;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorQueryPredictRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorSendHeartBeatRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorSimpleAuthRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorStartPredictRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorStopLiveBC;
import com.garvato.core.mobilelive.MobileLiveProtocol.AnchorStopLiveRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.DeleteRecordHistoryRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.FansSendBallotRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.FindLiveRecordWhiteResp4MobileRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.GetBs2TokenRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.GetTapeFansRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.GetTapeRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.GetUserLiveContextRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.IsNeedRecordRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.LiveShowStatusRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.LivingAnchorAttentionBroad;
import com.garvato.core.mobilelive.MobileLiveProtocol.MsgMaxType;
import com.garvato.core.mobilelive.MobileLiveProtocol.MsgMinType;
import com.garvato.core.mobilelive.MobileLiveProtocol.PCliQueryCommonDataRes;
import com.garvato.core.mobilelive.MobileLiveProtocol.PGetChannelIdByUidRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.PQuerySingerIsGoldSingerRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.PVideoWarnMessageInfo;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryAnchorCoverCheckResultRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryLeaveReplayInfoRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryLiveSetRecordRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryRecentLiveRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryRecordHistoryRes;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryReplayNumRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryUserReplayRes;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryVideoUrlRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.QueryVirtualUserRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.ShareRecordRsp;
import com.garvato.core.mobilelive.MobileLiveProtocol.VirtualUserEnterBroadNew;
import com.garvato.core.statistic.live.LiveStatisticCore;
import com.garvato.core.utils.IHandlerCore;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MobileLiveCoreImpl extends AbstractBaseCore implements ConfigApi, ConfigListener, MobileLiveCoreExt {

	/**
	 * Read once at class load. Changing debuggability later has no effect on these log guards.
	 */
	public static final boolean DEBUG_ENABLED = AppConfig.getInstance().isDebuggable();

	private static final String TAG = "MobileLiveCoreImpl";

	private MobileLiveInfo mobileLiveInfo;

	//虚拟用户数据
	private LinkedList<Long> virtualUserList = new LinkedList<Long>();
	/**
	 * Total virtual user count from the last broadcast. It is reset to 0 by a successful full
	 * query.
	 */
	private long virtualUserCount = 0;
	/**
	 * An empty value means no live show status request is pending.
	 */
	private String liveShowStatusContext = "";

	@CoreEvent(clientClass = IEntClient.class)
	public void onReceive(IEntProtocol protocol) {

		Uint32 majorType = protocol.getMajorType();
		Uint32 minorType = protocol.getMinorType();

		// A message without both type codes cannot be routed and is ignored.
		if (majorType == null || minorType == null) {
			return;
		}

		// Messages are routed by major type first, then minor type. A pair that matches no branch
		// is silently dropped.
		if (majorType.equals(MsgMaxType.ANCHOR_AUTH_GROUP)) {
			if (minorType.equals(MsgMinType.ANCHOR_SIMPLE_AUTH_RSP)) {
				AnchorSimpleAuthRsp rsp = (AnchorSimpleAuthRsp) protocol;
				this.notifyClients(IMobileLiveClient.class, "onGetAnchorSimpleAuth", rsp.resultCode.intValue());

			} else if (minorType.equals(AnchorAuthRsp.ANCHOR_AUTH_RSP)) {
				// The auth success statistic is recorded before the response is handled, for every
				// ANCHOR_AUTH_RSP whatever its content.
				StatisticManager.instance().getService(LiveStatisticCore.class).onAnchorAuthSuccess();
				onAnchorAuthRsp(protocol);

			} else if (minorType.equals(AnchorAuthChRsp.ANCHOR_AUTH_CH_RSP)) {
				AnchorAuthChRsp rsp = (AnchorAuthChRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: AnchorAuthChRsp rsp = " + rsp.toString());
				}
				this.notifyClients(IMobileLiveClient.class, "onGetAnchorChAuth", rsp.chResult, rsp.chInfo);
			} else if (minorType.equals(MsgMinType.FANS_SEND_BALLOT_RSP)) {
				FansSendBallotRsp rsp = (FansSendBallotRsp) protocol;
				notifyClients(IMobileLiveLinkClient.class, "onSendHeartResult",
						rsp.result.intValue(),
						rsp.cid.longValue(),
						rsp.increaseCount.longValue(),
						rsp.totalCount.longValue());

			} else if (minorType.equals(MsgMinType.ANCHOR_BALLOT_BROAD)) {
				AnchorBallotBroad anchorBallotBroad = (AnchorBallotBroad) protocol;
				// Verbose payload logs need both a debuggable build and a non-release log level.
				if (DEBUG_ENABLED && !YLog.isRelease()) {
					YLog.debug(TAG, "onSendHeartBroadCast cid:" + anchorBallotBroad.cid.longValue()
							+ ", anchorUid:" + anchorBallotBroad.anchorUid.longValue()
							+ ", increaseCount:" + anchorBallotBroad.increaseCount.longValue()
							+ ", totalCount:" + anchorBallotBroad.totalCount.longValue());
				}
				notifyClients(IMobileLiveLinkClient.class, "onSendHeartBroadCast",
						anchorBallotBroad.cid.longValue(),
						anchorBallotBroad.anchorUid.longValue(),
						anchorBallotBroad.increaseCount.longValue(),
						anchorBallotBroad.totalCount.longValue());

			} else if (minorType.equals(MsgMinType.LIVE_SHOW_STATUS_RES)) {
				// A LIVE_SHOW_STATUS_RES is only applied while a request context is pending, so a
				// response that arrives with no request outstanding is logged and dropped without
				// touching mobileLiveInfo or notifying anyone.
				if (CollectionUtil.isEmpty(liveShowStatusContext)) {
					YLog.warn(TAG, "LIVE_SHOW_STATUS_RES mRequestLiveShowStatusContext empty");
					return;
				}

				// The context is cleared before the response is parsed, so only the first response
				// per request is applied. A duplicate that follows is rejected by the empty check
				// above.
				liveShowStatusContext = "";
				LiveShowStatusRsp rsp = (LiveShowStatusRsp) protocol;
				// Only the three known statuses change mobileLiveInfo. Any other status leaves it
				// as it was, but clients below are still notified with that status and the
				// unchanged info.
				if (rsp.status.equals(LiveShowStatusRsp.STATUS_LIVE)) {
					mobileLiveInfo.state = MobileLiveInfo.State.Live;
					mobileLiveInfo.cid = rsp.cid.longValue();
					mobileLiveInfo.timeLength = rsp.timeLength.longValue();
					mobileLiveInfo.heartCount = rsp.heartCount.longValue();
					mobileLiveInfo.guestCount = rsp.guestCount.longValue();
					mobileLiveInfo.title = rsp.title;
					mobileLiveInfo.location = rsp.location;

					if (rsp.extraInfo != null && !rsp.extraInfo.equals("")) {
						mobileLiveInfo.start = StringUtil.parseTimestamp(rsp.extraInfo.get("beginTime"));
						mobileLiveInfo.programId = rsp.extraInfo.get("programID");

						// streamType maps "1" to PCLive, "0" to MobileLive, and any other
						// non-empty value to Unknown. When the key is absent or empty, the
						// previous streamType is kept.
						if (rsp.extraInfo.get("streamType") != null && !rsp.extraInfo.get("streamType").equals("")) {
							if (rsp.extraInfo.get("streamType").equals("1")) {
								mobileLiveInfo.streamType = MobileLiveInfo.StreamType.PCLive;
							} else if (rsp.extraInfo.get("streamType").equals("0")) {
								mobileLiveInfo.streamType = MobileLiveInfo.StreamType.MobileLive;
							} else {
								mobileLiveInfo.streamType = MobileLiveInfo.StreamType.Unknown;
							}
						}
					}
				} else if (rsp.status.equals(LiveShowStatusRsp.STATUS_LIVE_END)) {
					mobileLiveInfo.state = MobileLiveInfo.State.LiveEnd;
					mobileLiveInfo.cid = rsp.cid.longValue();
					mobileLiveInfo.timeLength = rsp.timeLength.longValue();
					mobileLiveInfo.heartCount = rsp.heartCount.longValue();
					mobileLiveInfo.guestCount = rsp.guestCount.longValue();
					mobileLiveInfo.title = rsp.title;
					mobileLiveInfo.location = rsp.location;

					if (rsp.extraInfo != null && !rsp.extraInfo.equals("")) {
						mobileLiveInfo.start = StringUtil.parseTimestamp(rsp.extraInfo.get("beginTime"));
						mobileLiveInfo.programId = rsp.extraInfo.get("programID");
					}
				} else if (rsp.status.equals(LiveShowStatusRsp.STATUS_FAILED)) {
					// A failed status changes only the state. cid, counters, title and location
					// keep whatever the last successful response stored.
					mobileLiveInfo.state = MobileLiveInfo.State.Failed;
				}
				// mobileLiveInfo has already been updated at this point. When the
				// PREF_MOBILE_LIVE_PRODUCT_CHANNEL flag is true, only the two client notifications
				// are skipped. The flag defaults to false when it was never written.
				boolean isPCProductChannel = PrefUtil.getInstance().getBoolean("PREF_MOBILE_LIVE_PRODUCT_CHANNEL", false);
				if (!isPCProductChannel) {
					this.notifyClients(IMobileLiveClient.class, "onRequestLiveShowStatus", rsp.status.intValue(), mobileLiveInfo);
					this.notifyClients(IMobileLiveClient.class, "onRequestLiveShowEnd", rsp.status.intValue(), mobileLiveInfo);
				}

			} else if (minorType.equals(AnchorStopLiveRsp.ANCHOR_STOP_LIVE_RSP)) {
				AnchorStopLiveRsp rsp = (AnchorStopLiveRsp) protocol;
				YLog.info(TAG, "onReceive: AnchorStopLiveRsp rsp.result = " + rsp.result);
				this.notifyClients(IMobileLiveClient.class, "onAnchorStopLiveResult", rsp.result.intValue(),
						rsp.cid.longValue(),
						rsp.increaseCount.longValue(),
						rsp.totalCount.longValue());
			} else if (minorType.equals(AnchorSendHeartBeatRsp.ANCHOR_SEND_HEART_BEAT_RSP)) {
				AnchorSendHeartBeatRsp rsp = (AnchorSendHeartBeatRsp) protocol;
				YLog.info(TAG, "onReceive: AnchorSendHeartBeatRsp result = " + rsp.result);

			} else if (minorType.equals(MsgMinType.ANCHOR_STOP_LIVE_BC)) {
				AnchorStopLiveBC rsp = (AnchorStopLiveBC) protocol;
				YLog.info(TAG, "onReceive: AnchorStopLiveBC rsp.result  = " + rsp.result);

				String msgText_anchor = "";
				String msgText_viewers = "";
				String msgError_viewers = "";
				String warnText = "";
				// When messages is null, all four texts stay empty strings. message_anchor and
				// message_viewers are taken without a key check, so they can be null when their
				// key is absent.
				if (rsp.messages != null) {
					msgText_anchor = rsp.messages.get("message_anchor");
					msgText_viewers = rsp.messages.get("message_viewers");
					msgError_viewers = rsp.messages.containsKey("error_msg") ? rsp.messages.get("error_msg") : "";
					warnText = rsp.messages.containsKey("warnText") ? rsp.messages.get("warnText") : "";
				}

				this.notifyClients(IMobileLiveClient.class, "onAnchorStopLiveBroad", rsp.result.intValue(),
						rsp.cid.longValue(),
						rsp.anchorUid.longValue(),
						rsp.increaseCount.longValue(),
						rsp.totalCount.longValue(),
						rsp.liveDuration.longValue(),
						msgText_anchor,
						msgText_viewers,
						msgError_viewers,
						warnText);
			} else if (minorType.equals(MsgMinType.LIVE_STATUS_NOTIFY)) {
				//不在此处处理

			} else if (minorType.equals(MsgMinType.GET_TAPE_FANS_RSP)) {
				GetTapeFansRsp rsp = (GetTapeFansRsp) protocol;
				YLog.info(TAG, "onReceive: GET_TAPE_FANS_RSP rsp = " + rsp);

			} else if (minorType.equals(MsgMinType.GET_TAPE_RSP)) {
				GetTapeRsp rsp = (GetTapeRsp) protocol;
				TapeDataInfo dataInfo = new TapeDataInfo();
				dataInfo.name = rsp.name;
				dataInfo.watchCount = rsp.watchCount.intValue();
				dataInfo.fansCount = rsp.fansCount.intValue();
				dataInfo.giftCount = rsp.giftCount.intValue();
				dataInfo.shareCount = rsp.shareCount.intValue();
				dataInfo.commentCount = rsp.commentCount.intValue();
				dataInfo.tanmuMap = parseTanmuMap(rsp.tanmuList);
				this.notifyClients(IMobileLiveClient.class, "onGetTape", dataInfo);

			} else if (minorType.equals(MsgMinType.QUERY_VIDEO_URL_RSP)) {
				QueryVideoUrlRsp rsp = (QueryVideoUrlRsp) protocol;
				String timestamp = "";
				// Without replayExtra, no replay notification is sent. When a timestamp is
				// present, the overload with the parsed timestamp is used. Otherwise the shorter
				// one is called.
				if (rsp.replayExtra != null) {
					int isLiving = StringUtil.parseInt(rsp.replayExtra.get("isLiving"));
					timestamp = NameValidator.isBlank(rsp.replayExtra.get("timestamp")) ? "" : rsp.replayExtra.get("timestamp");
					if (!NameValidator.isBlank(timestamp)) {
						long timestampInt = StringUtil.parseTimestamp(timestamp);
						this.notifyClients(IMobileLiveClient.class, "onGetReplayInfos",
								rsp.resultCode.intValue(),
								rsp.videoUrl,
								rsp.videoId, isLiving,
								timestampInt);
					} else {
						this.notifyClients(IMobileLiveClient.class, "onGetReplayInfos", rsp.resultCode.intValue(), rsp.videoUrl, rsp.videoId, isLiving);
					}
				}
				YLog.info(TAG, "onReceive: QUERY_VIDEO_URL_RSP info = " + rsp);

			} else if (minorType.equals(MsgMinType.QUERY_RECORD_HISTORY_RSP)) {
				QueryRecordHistoryRes rsp = (QueryRecordHistoryRes) protocol;
				int isLastPage = 0;
				if (rsp.extraInfo != null) {
					// has_more is inverted into isLastPage: has_more "1" gives 0 (more pages
					// follow), and any other number such as "0" gives 1. With no extraInfo,
					// isLastPage stays 0.
					isLastPage = Integer.parseInt(rsp.extraInfo.get("has_more")) == 1 ? 0 : 1;
				}
				this.notifyClients(IMobileLiveClient.class, "onQueryRecordListInfo",
						rsp.resultCode.intValue(),
						rsp.totalCount.longValue(),
						parseAnchorReplayInfo(rsp.recordList, isLastPage));

				YLog.info(TAG, "onReceive: QUERY_RECORD_HISTORY_RSP info = " + rsp);
			} else if (minorType.equals(MsgMinType.ANCHOR_ALTER_TITLE_RSP)) {
				AnchorAlterTitleRsp rsp = (AnchorAlterTitleRsp) protocol;
				// The new title is stored locally before the result code is looked at, so a
				// rejected change still overwrites mobileLiveInfo.title.
				this.mobileLiveInfo.title = rsp.title;
				this.notifyClients(IMobileLiveClient.class, "onSetMobileLiveTitle", rsp.resultCode.intValue(), rsp.title);

				YLog.info(TAG, "onReceive: ANCHOR_ALTER_TITLE_RSP info = " + rsp);
			} else if (minorType.equals(MsgMinType.DELETE_RECORD_HISTORY_RSP)) {
				DeleteRecordHistoryRsp rsp = (DeleteRecordHistoryRsp) protocol;
				this.notifyClients(IMobileLiveClient.class, "onDeleteMobileLiveReplayHistories", rsp.resultCode.intValue());

				YLog.info(TAG, "onReceive: DELETE_RECORD_HISTORY_RSP info = + " + rsp);
			} else if (minorType.equals(MsgMinType.QUERY_REPLAY_NUM_RSP)) {
				QueryReplayNumRsp rsp = (QueryReplayNumRsp) protocol;
				YLog.info(TAG, "onReceive: QUERY_REPLAY_NUM_RSP info = + " + rsp);
				// Only a successful query is reported. A failed one is just logged.
				if (rsp.resultCode.intValue() == 0) {
					this.notifyClients(IMobileLiveLinkClient.class, "onGetReplayNum",
							rsp.anchorUid.longValue(),
							rsp.replayNum.intValue());
				}
			} else if (minorType.equals(MsgMinType.LIVING_ANCHOR_ATTENTION_BROAD)) {
				LivingAnchorAttentionBroad rsp = (LivingAnchorAttentionBroad) protocol;
				YLog.info(TAG, "onReceive: LivingAnchorAttentionBroad rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onAnchorAttentionNumChangeBroad", rsp.anchorUid.longValue(), rsp.attentionNum.intValue());

			} else if (minorType.equals(MsgMinType.ANCHOR_QUERY_PREDICT_RSP)) {
				AnchorQueryPredictRsp rsp = (AnchorQueryPredictRsp) protocol;
				YLog.info(TAG, "onReceive: AnchorQueryPredictRsp rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onAnchorQueryPredict", rsp.resultCode.intValue(), rsp.predictId.longValue(), rsp.predictInfo);
			} else if (minorType.equals(MsgMinType.ANCHOR_START_PREDICT_RSP)) {
				AnchorStartPredictRsp rsp = (AnchorStartPredictRsp) protocol;
				YLog.info(TAG, "onReceive: AnchorStartPredictRsp rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onAnchorStartPredict", rsp.resultCode.intValue());
			} else if (minorType.equals(MsgMinType.ANCHOR_ABANDON_PREDICT_RSP)) {
				AnchorAbandonPredictRsp rsp = (AnchorAbandonPredictRsp) protocol;
				YLog.info(TAG, "onReceive: AnchorAbandonPredictRsp rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onAnchorAbandonPredict", rsp.resultCode.intValue());
			} else if (minorType.equals(MsgMinType.GET_BS2_TOKEN_RSP)) {
				GetBs2TokenRsp rsp = (GetBs2TokenRsp) protocol;
				YLog.info(TAG, "onReceive: GetBs2TokenRsp rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onGetBs2TokenRsp", rsp.resultCode.intValue(), rsp.expireTime.longValue(), rsp.token);
			} else if (minorType.equals(MsgMinType.QUERY_RECENT_LIVE_RSP)) {
				QueryRecentLiveRsp rsp = (QueryRecentLiveRsp) protocol;
				YLog.info(TAG, "onReceive: QueryRecentLiveRsp rsp =  " + rsp);
				String photoUrl = "";
				// photoUrl is forwarded as an empty string, never null, whether the key is missing
				// or its value is null.
				if (rsp.extraInfo != null && rsp.extraInfo.containsKey("photourl")) {
					photoUrl = rsp.extraInfo.get("photourl");
				}
				this.notifyClients(IMobileLiveClient.class, "onQueryRecentLiveRsp"
						, rsp.resultCode.intValue()
						, rsp.liveTitle
						, rsp.liveCover
						, photoUrl == null ? "" : photoUrl
				);
			} else if (minorType.equals(MsgMinType.QUERY_LIVE_SET_RECORD_RSP)) {
				QueryLiveSetRecordRsp rsp = (QueryLiveSetRecordRsp) protocol;
				YLog.info(TAG, "onReceive: queryLiveSetRecordReq rsp =  " + rsp);
				this.notifyClients(IMobileLiveClient.class, "onGetLiveSetRecord", rsp.resultCode.intValue(), rsp.recordSet);
			} else if (minorType.equals(MsgMinType.P_GET_CHANNEL_ID_BY_UID_RSP)) {
				PGetChannelIdByUidRsp rsp = (PGetChannelIdByUidRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + rsp.toString());
				}
				// short_cid stays 0 when the key is empty or missing, or when the value does not
				// parse. The response is still delivered with 0.
				long short_cid = 0;
				if (!CollectionUtil.isEmpty(rsp.extraInfo.get("short_cid"))) {
					try {
						short_cid = Long.valueOf(rsp.extraInfo.get("short_cid"));
					} catch (Exception e) {
						YLog.error(TAG, e.getMessage());
					}
				}
				notifyClients(IMobileLiveLinkClient.class, "onGetChannelIdByUidRsp", rsp.resultCode.intValue(), rsp.uid.longValue(), short_cid);
			} else if (minorType.equals(GetUserLiveContextRsp.GET_USER_LIVE_CONTEXT_RSP)) {
				GetUserLiveContextRsp rsp = (GetUserLiveContextRsp) protocol;
				YLog.info(TAG, "onReceive: GetUserLiveContextRsp result = " + rsp.result);
				notifyClients(IMobileLiveClient.class, "onGetUserLiveContext",
						rsp.result.longValue(),
						rsp.cid.longValue(),
						rsp.timeLength.longValue(),
						rsp.heartCount.longValue());
			} else if (minorType.equals(MsgMinType.QUERY_ANCHOR_COVER_CHECK_RESULT_RSP)) {
				QueryAnchorCoverCheckResultRsp rsp = (QueryAnchorCoverCheckResultRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + rsp.toString());
				}
				notifyClients(IMobileLiveClient.class, "onGetAnchorCoverCheckRsp", rsp.resultCode.intValue(), rsp.checkResult.toString());
			}
		} else if (majorType.equals(MsgMaxType.P_QUERY_GROUP)) {
			if (minorType.equals(MsgMinType.P_QUERY_SINGER_IS_GOLD_SINGER_RSP)) {
				PQuerySingerIsGoldSingerRsp rsp = (PQuerySingerIsGoldSingerRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + rsp.toString());
				}
				notifyClients(IMobileLiveLinkClient.class, "onPQuerySingerIsGoldSingerRsp",
						rsp.resultCode.intValue(),
						rsp.uid.longValue(),
						rsp.isGoldSinger.intValue());
			}

		} else if (majorType.equals(MsgMaxType.VIRTUAL_USER_GROUP)) {
			YLog.info(TAG, "onReceive: " + protocol);
			if (minorType.equals(MsgMinType.QUERY_VIRTUAL_USER_RSP)) {

				QueryVirtualUserRsp rsp = (QueryVirtualUserRsp) protocol;
				YLog.info(TAG, "QueryVirtualUserRsp " + protocol);
				YLog.info(TAG, "QueryVirtualUserRsp" + " anchorUid=" + mobileLiveInfo.anchorUid + "  userList.size=" + rsp.userList.size());
				// The virtual user list is replaced only on result 0 for the anchor held in
				// mobileLiveInfo and with a non-empty user list. Responses for another anchor, and
				// any other result combination, leave the list and count untouched.
				if (rsp.resultCode.intValue() == 0 &&
						rsp.anchorUid.longValue() == mobileLiveInfo.anchorUid && rsp.userList.size() > 0) {
					// 设置虚拟用户ID
					this.virtualUserList.clear();
					// The count is reset together with the list, so a full query starts over
					// instead of adding to totals from earlier broadcasts.
					this.virtualUserCount = 0;
					long increaseCount = 0;
					for (Uint32 userId : rsp.userList) {
						virtualUserList.add(userId.longValue());
					}
					// increaseCount stays 0 when the extra key is missing or its value does not
					// parse as a long.
					if (rsp.extraInfo.containsKey(MobileLiveConstant.COUNT_KEY)) {
						try {
							increaseCount = Long.valueOf(rsp.extraInfo.get(MobileLiveConstant.COUNT_KEY));
						} catch (Exception e) {
							YLog.warn(TAG, "count parse error!");
						}
					}
					if (DEBUG_ENABLED && !YLog.isRelease()) {
						YLog.debug(TAG, "result = 0, increaseCount = " + increaseCount + " totalCount=" + increaseCount);
					}

					updateVirtualUser(increaseCount);
				} else if (rsp.resultCode.intValue() == 1 && rsp.anchorUid.longValue() == mobileLiveInfo.anchorUid && rsp.userList.size() == 0) {
					if (DEBUG_ENABLED && !YLog.isRelease()) {
						YLog.debug(TAG, "result = 0, increaseCount = 0 totalCount=0");
					}
					// 结果码等于1的时候没有返回用户
					updateVirtualUser(0);
				}

			} else if (minorType.equals(MsgMinType.VIRTUAL_USER_ENTER_BROAD_NEW)) {
				VirtualUserEnterBroadNew rsp = (VirtualUserEnterBroadNew) protocol;
				long increaseCount = rsp.increaseCount.intValue();
				// A broadcast is ignored unless it is for the current anchor and adds at least one
				// user. A zero or negative increase leaves both the list and the count unchanged.
				if (rsp.anchorUid.longValue() == mobileLiveInfo.anchorUid && increaseCount > 0) {
					// tempList holds only this broadcast's users, while virtualUserList keeps
					// growing across broadcasts until the next successful full query clears it.
					List<Long> tempList = new ArrayList();
					// The total comes from the server as an absolute value, so it overwrites the
					// local count rather than being added to it.
					this.virtualUserCount = rsp.totalCount.longValue();
					if (!CollectionUtil.isEmpty(rsp.userList)) {
						for (Uint32 userId : rsp.userList) {
							tempList.add(userId.longValue());
							virtualUserList.add(userId.longValue());
						}
					}
					// Both branches pass the same batch and totals to the virtual user core. The
					// anchor's own client additionally receives onUpdateVirtualUserListNew.
					if (isCurrentUserAnchor()) {
						notifyClients(IMobileLiveClient.class, "onUpdateVirtualUserListNew", tempList, increaseCount, virtualUserCount);
						if (DEBUG_ENABLED && !YLog.isRelease()) {
							YLog.debug(TAG, "isLoginUserMobileLive increaseCount = " + increaseCount + " totalCount=" + virtualUserCount);
						}
						((IMobileLiveRequestVirtualUserInfoCore) ICoreManagerBase.getCore(IMobileLiveRequestVirtualUserInfoCore.class)).
								notifyVirtualUsers(tempList, increaseCount, virtualUserCount);

					} else {

						if (DEBUG_ENABLED && !YLog.isRelease()) {
							YLog.debug(TAG, "not isLoginUserMobileLive increaseCount = " + increaseCount + " totalCount=" + virtualUserCount);
						}

						((IMobileLiveRequestVirtualUserInfoCore) ICoreManagerBase.getCore(IMobileLiveRequestVirtualUserInfoCore.class)).
								notifyVirtualUsers(tempList, increaseCount, rsp.totalCount.longValue());
					}
				}
			}

		} else if (majorType.equals(MobileLiveProtocols2.MobileLiveModuleIds.moduleId)) {
			if (DEBUG_ENABLED && !YLog.isRelease()) {
				YLog.debug(TAG, "onReceive: " + protocol);
			}
			if (minorType.equals(MobileLiveProtocols2.UserStatusRsp.responseCmd)) {
				YLog.info(TAG, "onReceive: " + protocol);

			} else if (minorType.equals(MobileLiveProtocols2.ForbidRsp.responseCmd)) {

				MobileLiveProtocols2.ForbidRsp forbidRsp = (MobileLiveProtocols2.ForbidRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + forbidRsp.toString());
				}
				// uid falls back to 0 when forbidUid is absent or does not parse, and the response
				// is still forwarded with that 0.
				long uid = 0L;
				try {
					uid = forbidRsp.extendInfo.containsKey("forbidUid") ? Long.parseLong(forbidRsp.extendInfo.get("forbidUid")) : 0;
				} catch (NumberFormatException e) {
					YLog.error(TAG, e.toString());
				}
				// The same forbid result goes to both IMobileLiveClient and ILiveClient listeners.
				notifyClients(IMobileLiveClient.class, "onForbidUserSendMsgRsp", forbidRsp.resultCode.intValue(), uid, forbidRsp.time);
				notifyClients(ILiveClient.class, "onForbidUserSendMsgRsp", forbidRsp.resultCode.intValue(), uid, forbidRsp.time);
			} else if (minorType.equals(MobileLiveProtocols2.SimpleForbidRsp.responseCmd)) {
				MobileLiveProtocols2.SimpleForbidRsp cancelForbidRsp = (MobileLiveProtocols2.SimpleForbidRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + cancelForbidRsp.toString());
				}
				// Same fallback as the forbid response: uid becomes 0 when forbidUid is missing or
				// malformed.
				long uid = 0L;
				try {
					uid = cancelForbidRsp.extendInfo.containsKey("forbidUid") ? Long.parseLong(cancelForbidRsp.extendInfo.get("forbidUid")) : 0;
				} catch (NumberFormatException e) {
					YLog.error(TAG, e.toString());
				}
				notifyClients(IMobileLiveClient.class, "onCancelForbidUserSendMsgRsp", cancelForbidRsp.resultCode.intValue(), uid);
				notifyClients(ILiveClient.class, "onCancelForbidUserSendMsgRsp", cancelForbidRsp.resultCode.intValue(), uid);
			} else if (minorType.equals(MobileLiveProtocols2.ForbidMsgDetailed.pushCmd)) {
				MobileLiveProtocols2.ForbidMsgDetailed forbidMsgDetailed = (MobileLiveProtocols2.ForbidMsgDetailed) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + forbidMsgDetailed.toString());
				}
				// The forbid push only takes effect when a user is logged in and the pushed cid
				// equals that user's topSid. Pushes for other channels are dropped without a
				// countdown or notification.
				if (ICoreManagerBase.getUserCore().getCurrentUserInfo() != null
						&& ICoreManagerBase.getUserCore().getCurrentUserInfo().topSid == forbidMsgDetailed.cid.longValue()) {
					startCountdown(forbidMsgDetailed.time);
					notifyClients(IMobileLiveClient.class, "onForbidUserSendMsgBc", forbidMsgDetailed.reason.intValue());
					notifyClients(IChatEmotionClient.class, "onForbidUserSendMsgBc", forbidMsgDetailed.reason.intValue());
				}
			} else if (minorType.equals(MobileLiveProtocols2.BatchQueryUserForbidStatusRsp.responseCmd)) {
				MobileLiveProtocols2.BatchQueryUserForbidStatusRsp rsp = (MobileLiveProtocols2.BatchQueryUserForbidStatusRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive: " + rsp.toString());
				}
				notifyClients(IMobileLiveClient.class, "onRequestUsersStatusRsp", rsp.statuses);

			}
		} else if (majorType.equals(MsgMaxType.RECORD_GROUP)) {
			if (minorType.equals(FindLiveRecordWhiteResp4MobileRsp.FIND_LIVE_RECORD_WHITE_RESP)) {
				FindLiveRecordWhiteResp4MobileRsp rsp = (FindLiveRecordWhiteResp4MobileRsp) protocol;
				if (DEBUG_ENABLED) {
					YLog.info(TAG, "onReceive:FindLiveRecordWhiteResp4MobileRsp  " + rsp.toString());
				}
				notifyClients(IMobileLiveClient.class, "onGetFindLiveRecordWhiteResp4MobileRsp", rsp.cid.longValue(), rsp.anchorUid.longValue(), rsp.whiteInfo);

			} else if (minorType.equals(MsgMinType.QUERY_RECORD_LEAVE_REPLAY_RSP)) {
				QueryLeaveReplayInfoRsp rsp = (QueryLeaveReplayInfoRsp) protocol;
				this.notifyClients(IMobileLiveClient.class, "onQueryLeaveReplayInfo",
						rsp.resultCode.intValue(),
						rsp.anchorUid.longValue(),
						parseReplayList(rsp.recordList));
				YLog.info(TAG, "onReceive: QUERY_RECORD_LEAVE_REPLAY_RSP info = " + rsp);
			} else if (minorType.equals(MsgMinType.QUERY_USER_REPLAY_RES)) {
				QueryUserReplayRes rsp = (QueryUserReplayRes) protocol;
				int isLastPage = 0;
				if (rsp.extraInfo != null) {
					// Same inversion as the record history page flag: has_more 1 gives isLastPage
					// 0, any other parsed value gives 1, and a missing extraInfo leaves 0.
					isLastPage = StringUtil.parseInt(rsp.extraInfo.get("has_more")) == 1 ?
							0 : 1;
				}
				this.notifyClients(IMobileLiveClient.class, "onQueryUserReplayList",
						rsp.resultCode.intValue(),
						parseAnchorReplayInfo(rsp.recordList, isLastPage),
						rsp.extraInfo);
				YLog.info(TAG, "onReceive: onQueryUserReplayList info = " + rsp);
			}
		} else if (majorType.equals(MsgMaxType.VIDEO_WARN_GROUP)) {
			if (minorType.equals(PVideoWarnMessageInfo.P_VIDEO_WARN_MESSAGE_INFO)) {
				PVideoWarnMessageInfo pVideoWarnMessageInfo = (PVideoWarnMessageInfo) protocol;
				YLog.info(TAG, "PVideoWarnMessageInfo=" + protocol.toString());
				// This default text is used whenever the message carries no warn text key.
				String warnText = "您本月内已累计C类违规1次，如再次违规将被中断直播，请严守直播条例。";
				if (pVideoWarnMessageInfo.extraInfo.containsKey(PVideoWarnMessageInfo.WARN_TEXT_KEY)) {
					// Line breaks arrive as "<br>" and are turned into newlines for display. For
					// example, "a<br>b" becomes "a", newline, "b".
					warnText = (pVideoWarnMessageInfo.extraInfo.get(PVideoWarnMessageInfo.WARN_TEXT_KEY)).replace("<br>", "\n");
				}
				// Only a publish flag of exactly "1" sends true. An absent key or any other value
				// sends false.
				if (pVideoWarnMessageInfo.extraInfo.containsKey(PVideoWarnMessageInfo.PUBLISH_FLAG_KEY)
						&& pVideoWarnMessageInfo.extraInfo.get(PVideoWarnMessageInfo.PUBLISH_FLAG_KEY).equals("1")) {
					this.notifyClients(IMobileLiveClient.class, "onCPublish", warnText, true);
				} else {
					this.notifyClients(IMobileLiveClient.class, "onCPublish", warnText, false);
				}
			} else if (minorType.equals(MsgMinType.P_CLI_QUERY_COMMON_DATA_RES)) {
				PCliQueryCommonDataRes res = (PCliQueryCommonDataRes) protocol;
				YLog.info(TAG, "onReceive requestDescant:" + res);
				if (res.resultCode.intValue() == 0) {
					// Comparing from the "1" literal keeps a null flag from throwing and treats it
					// as unavailable. Results other than 0 send no notification at all.
					boolean isAvailable = "1".equals(res.flag);
					((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(IMobileLiveLinkClient.class, "onGetDescantAvailable", res.cid.longValue(), res.anchorUid.longValue(), res.fansCount.longValue(),
							isAvailable);
				}
			} else if (minorType.equals(LiveAnchorProtocol.UriIds.ANCHOR_HQ_SOUND_RSP_URI)) {
				LiveAnchorProtocol.QueryAnchorHQSoundRsp res = (LiveAnchorProtocol.QueryAnchorHQSoundRsp) protocol;
				// The HQ sound flag is only forwarded on result 0. Other results are dropped.
				if (res.result.intValue() == 0) {
					((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(IMobileLiveClient.class, "onPQueryAnchorHQSoundRsp", res.isHQSound.intValue());
				}
			}
		} else if (majorType.equals(MsgMaxType.SHARE_GROUP)) {
			if (minorType.equals(ShareRecordRsp.SHARE_RECORD_RSP)) {
				ShareRecordRsp rsp = (ShareRecordRsp) protocol;
				YLog.info(TAG, "shareRecordRsp=" + protocol.toString());
			} else if (minorType.equals(IsNeedRecordRsp.IS_NEED_RECORD_RSP)) {
				//判断是否需要开启录制功能
				IsNeedRecordRsp rsp = (IsNeedRecordRsp) protocol;
				// Recording is requested only when the result is 0 and needRecord is 1. Every
				// other reply, including errors, is reported as false.
				if (rsp.resultCode.intValue() == 0 && rsp.needRecord.intValue() == 1) {
					notifyClients(IMobileLiveClient.class, "isNeedRecordResponse", true);
				} else {
					notifyClients(IMobileLiveClient.class, "isNeedRecordResponse", false);
				}
				YLog.info(TAG, "IsNeedRecordRsp=" + protocol.toString());
			}
		} else if (majorType.equals(ExtraInfoProtocol.ExtraInfoModuleIds.moduleId)) {
			if (minorType.equals(ExtraInfoProtocol.ExtraInfoCommandIds.commandId)) {
				// The recommend notice forwards only the result code and does not check it.
				ExtraInfoProtocol.ExtraInfoMessage extraInfoMessage = (ExtraInfoProtocol.ExtraInfoMessage) protocol;
				((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(IMobileLiveLinkClient.class, "onNoticeRecommend", extraInfoMessage.resultCode.intValue());
			}

		} else if (majorType.equals(LiveAnchorProtocol.ServiceIds.LIVE_SERVICE_ID)) {
			if (minorType.equals(LiveAnchorProtocol.UriIds.OVER_HINT_RSP_URI)) {
				LiveAnchorProtocol.QueryLiveOverHintRsp liveHintRsp = (LiveAnchorProtocol.QueryLiveOverHintRsp) protocol;
				notifyClients(IMobileLiveClient.class, "onGetLiveOVerHint", liveHintRsp.hintText);
				if (!YLog.isRelease()) {
					YLog.debug("devuser", "onGetLiveOVerHint rsp= " + liveHintRsp.toString());
				}
			} else if (minorType.equals(LiveAnchorProtocol.UriIds.ACHIEVEMENT_RSP_URI)) {
				LiveAnchorProtocol.QueryLiveAchievementRsp liveAchievementRsp = (LiveAnchorProtocol.QueryLiveAchievementRsp) protocol;
				notifyClients(IMobileLiveClient.class, "onGetLiveOverAchievement", liveAchievementRsp.liveCount, liveAchievementRsp.liveTotalTime, liveAchievementRsp.liveTotalWatcher, liveAchievementRsp.liveIncreaseFans, liveAchievementRsp.liveBlueDiamond,
						liveAchievementRsp.formatLine1, liveAchievementRsp.formatLine2, liveAchievementRsp.sharedId);
				if (!YLog.isRelease()) {
					YLog.debug("devuser", "onGetLiveOverAchievement rsp=" + liveAchievementRsp.toString());
				}
			}
		}

	}

}
