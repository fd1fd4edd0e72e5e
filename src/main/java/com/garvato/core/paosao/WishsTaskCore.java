/*
 * Tracks the state of an anchor's wish task and the group gather count for the current channel,
 * and offers request methods that send wish-related messages. Requests go out through
 * sendEntRequest. Their answers and server pushes come back through onReceive, which picks each
 * message by its subtype within the module's service id, forwards the decoded fields to
 * IWishsTaskClient listeners and updates the shared fields wishState, gatherCount, taskType,
 * taskStatus and member. Callers read those fields through the getters, and leaving the channel
 * resets wishState and gatherCount. The constructor registers this object for events and registers
 * the message types before anything is received.
 */
package com.garvato.core.paosao;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.Map;

public class WishsTaskCore extends AbstractBaseCore implements IWishsTask {

	/*主播愿望状态*/
	private int wishState;
	/**
	 * Written by GroupInfoMsg and by a MemberUpdateMsg with result 0, and set to 0 on channel
	 * leave.
	 */
	private int gatherCount;

	/**
	 * Not reassigned anywhere in this class, so it is updated in place by group, medal and member
	 * messages, and the object handed out by getMember reflects later changes.
	 */
	private PaoSaoMember member = new PaoSaoMember();
	/** Type and status of the anchor's wish in progress, from the last successful AnchorWishRsp. */
	private int taskType;
	private int taskStatus;

	public WishsTaskCore() {
		ICoreManagerBase.addClient(this);
		PaoSaoMessages.registerProtocol();
	}

	/**
	 * Ignores any protocol outside the module's service id; inside it, each handled subtype is
	 * cast to its own message class, so each subtype constant must stay paired with its class.
	 */
	@CoreEvent(coreClientClass = IEntClient.class)
	public void onReceive(IEntProtocol protocol) {
		if (protocol.getServiceId().equals(PaoSaoMessages.Module.NAME)) {
			if (protocol.getSubType().equals(PaoSaoMessages.AnchorWishRsp.TYPE)) {
				// A result of 1 is only logged at debug level and reaches no client. Any other
				// result is passed to clients, after which result 0 records the task type and
				// status and sets wishState to 4, while another value such as 3 sets wishState to
				// 2.
				PaoSaoMessages.AnchorWishRsp response2 = (PaoSaoMessages.AnchorWishRsp) protocol;

				//成功为0
				if (response2.result.intValue() == 1) {
					if (!Logger2.isLogLevelAboveDebug()) {
						Logger2.debug(this, " PQureAnchorWishRsp result != 0! result="
								+ response2.result.intValue());
					}
				} else {
					notifyClients(IWishsTaskClient.class, "onQuerAnchorWishesNotify"
							, response2.result.intValue(), response2.uid.longValue()
							, response2.count.intValue(), response2.content
							, response2.type.intValue(), response2.status.intValue(), response2.level.intValue());
					if (response2.result.intValue() == 0) {
						wishState = 4;
						taskType = response2.type.intValue();
						taskStatus = response2.status.intValue();
					} else {
						wishState = 2;
					}
				}
			} else if (protocol.getSubType().equals(PaoSaoMessages.WishCountMsg.TYPE)) {
				// Count, publish, config, team list and stop messages are forwarded as they are,
				// without touching local state.
				PaoSaoMessages.WishCountMsg notify = (PaoSaoMessages.WishCountMsg) protocol;
				notifyClients(IWishsTaskClient.class, "onReceiveWishCount"
						, notify.uid.longValue(), notify.count.intValue(), notify.type.intValue());
			} else if (protocol.getSubType().equals(PaoSaoMessages.WishPublishMsg.TYPE)) {
				PaoSaoMessages.WishPublishMsg notify = (PaoSaoMessages.WishPublishMsg) protocol;
				notifyClients(IWishsTaskClient.class, "onReceiveWishPublish"
						, notify.uid.longValue(), notify.type.intValue(), notify.count.intValue()
						, notify.status.intValue(), notify.level.intValue());
			} else if (protocol.getSubType().equals(PaoSaoMessages.WishConfigMsg.TYPE)) {
				PaoSaoMessages.WishConfigMsg notify = (PaoSaoMessages.WishConfigMsg) protocol;
				notifyClients(IWishsTaskClient.class, "onReceiveWishConfig"
						, notify.type.intValue(), notify.config);
			} else if (protocol.getSubType().equals(PaoSaoMessages.TeamListMsg.TYPE)) {
				PaoSaoMessages.TeamListMsg notify = (PaoSaoMessages.TeamListMsg) protocol;
				notifyClients(IWishsTaskClient.class, "onReceiveTeamList"
						, notify.result.intValue(), notify.uid.longValue(), notify.type.intValue()
						, notify.status.intValue(), notify.count.intValue(), notify.teams);
			} else if (protocol.getSubType().equals(PaoSaoMessages.StopWishMsg.TYPE)) {
				PaoSaoMessages.StopWishMsg notify = (PaoSaoMessages.StopWishMsg) protocol;
				notifyClients(IWishsTaskClient.class, "onReceiveStopWish"
						, notify.result.intValue(), notify.uid.longValue(), notify.type.intValue());
			} else if (protocol.getSubType().equals(PaoSaoMessages.WishForwardRsp.TYPE)) {
				// Forward, medal and member responses share one rule: a nonzero result is only
				// logged at debug level, and nothing is forwarded or stored.
				PaoSaoMessages.WishForwardRsp notify = (PaoSaoMessages.WishForwardRsp) protocol;
				if (notify.result.intValue() != 0) {
					if (!Logger2.isLogLevelAboveDebug()) {
						Logger2.debug(this, " PWishForwardRsp result != 0! result="
								+ notify.result.intValue());
					}
				} else {
					notifyClients(IWishsTaskClient.class, "onReceiveWishForward"
							, notify.result.intValue(), notify.wishId.longValue()
							, notify.fromUid.longValue(), notify.toUid.longValue());
				}
			} else if (protocol.getSubType().equals(PaoSaoMessages.GroupInfoMsg.TYPE)) {
				// Clients are notified before gatherCount and member take the new values.
				PaoSaoMessages.GroupInfoMsg notify = (PaoSaoMessages.GroupInfoMsg) protocol;
				notifyClients(IWishsTaskClient.class, "onReceiveGroupGatherCount"
						, notify.groupId.longValue(), notify.name, notify.type.intValue()
						, notify.status.intValue(), notify.gatherCount.intValue(), notify.total.intValue());
				gatherCount = notify.gatherCount.intValue();
				member.copyFromGroupInfo(notify);
			} else if (protocol.getSubType().equals(PaoSaoMessages.MedalUpdateMsg.TYPE)) {
				PaoSaoMessages.MedalUpdateMsg notify = (PaoSaoMessages.MedalUpdateMsg) protocol;
				if (notify.result.intValue() != 0) {
					if (!Logger2.isLogLevelAboveDebug()) {
						Logger2.debug(this, " PQueryLimitAndNumRsp result != 0! result="
								+ notify.result.intValue());
					}
				} else {
					// member is updated before clients receive limit and num.
					member.copyFromMedalUpdate(notify);
					notifyClients(IWishsTaskClient.class, "onReceiveQueryLimitAndNum", notify.limit.intValue(),
							notify.num.intValue());
				}
			} else if (protocol.getSubType().equals(PaoSaoMessages.WishStopBroadcast.TYPE)) {
				// extra is read under the keys teamname, teamid and level, each passed on as a
				// string.
				PaoSaoMessages.WishStopBroadcast notify = (PaoSaoMessages.WishStopBroadcast) protocol;
				notifyClients(IWishsTaskClient.class, "onReceiveWishStopBC"
						, notify.uid.longValue(), notify.wishId.longValue(), notify.groupId.longValue()
						, notify.state.intValue(), notify.type.intValue(), notify.status.intValue()
						, notify.content, notify.extra.get("teamname"), notify.extra.get("teamid")
						, notify.extra.get("level"));
				// States 4 and 5 both map to wishState 4; any other state, for example 3, gives 2,
				// the same value resetWishState writes.
				if (notify.state.intValue() == 4 || notify.state.intValue() == 5) {
					wishState = 4;
				} else {
					wishState = 2;
				}

			} else if (protocol.getSubType().equals(PaoSaoMessages.GroupUpdateMsg.TYPE)) {
				PaoSaoMessages.GroupUpdateMsg notify = (PaoSaoMessages.GroupUpdateMsg) protocol;
				notifyClients(IWishsTaskClient.class, "onReceiveGroupGatherSuccessBC"
						, notify.groupId.longValue(), notify.name, notify.count.intValue()
						, notify.extra);
				member.copyFromGroupUpdate(notify);
			} else if (protocol.getSubType().equals(PaoSaoMessages.MemberUpdateMsg.TYPE)) {
				PaoSaoMessages.MemberUpdateMsg notify = (PaoSaoMessages.MemberUpdateMsg) protocol;
				if (notify.result.intValue() != 0) {
					if (!Logger2.isLogLevelAboveDebug()) {
						Logger2.debug(this, " PQryGroupGatherNumRsp result != 0! result="
								+ notify.result.intValue());
					}
				} else {
					// Unlike GroupInfoMsg, gatherCount and member are updated here before clients
					// are told.
					gatherCount = notify.count.intValue();
					member.copyFromMemberUpdate(notify);
					notifyClients(IWishsTaskClient.class, "onReceiveQryGroupGatherNumRsp", notify.count.intValue()
							, notify.type.intValue(), notify.status.intValue(), notify.uid.longValue(), notify.name, notify.total.intValue());
				}
			} else if (protocol.getSubType().equals(PaoSaoMessages.NoopMsg.TYPE)) {
				// 不做处理
			}
		}
	}

	@Override
	public void queryAnchorWish(long uid) {
		// Each long argument of the request methods is wrapped in a Uint32 before it is placed in
		// the request.
		Uint32 tmpId = new Uint32(uid);
		PaoSaoMessages.QueryAnchorWishReq req = new PaoSaoMessages.QueryAnchorWishReq();
		req.uid = tmpId;
		sendEntRequest(req);
	}

	@Override
	public void queryWishCount(long uid) {
		Uint32 tmpId = new Uint32(uid);
		PaoSaoMessages.QueryWishCountReq req = new PaoSaoMessages.QueryWishCountReq();
		req.uid = tmpId;
		sendEntRequest(req);
	}

	@Override
	public void publishWish(long uid, int type, String content) {
		Uint32 tmpId = new Uint32(uid);
		Uint32 tmpType = new Uint32(type);
		PaoSaoMessages.PublishWishReq req = new PaoSaoMessages.PublishWishReq();
		req.uid = tmpId;
		req.type = tmpType;
		req.content = content;
		sendEntRequest(req);
	}

	@Override
	public void queryWishConfig() {
		PaoSaoMessages.QueryWishConfigReq req = new PaoSaoMessages.QueryWishConfigReq();
		sendEntRequest(req);
	}

	/**
	 * The version argument is sent in the request's type field.
	 */
	@Override
	public void listTeams(long uid, long groupID, long version) {
		Uint32 tmpId = new Uint32(uid);
		Uint32 tmpGroupID = new Uint32(groupID);
		Uint32 tmpVersion = new Uint32(version);
		PaoSaoMessages.ListTeamsReq req = new PaoSaoMessages.ListTeamsReq();
		req.uid = tmpId;
		req.groupId = tmpGroupID;
		req.type = tmpVersion;
		sendEntRequest(req);
	}

	/**
	 * sid fills the request's groupId and tid fills its toUid.
	 */
	@Override
	public void forwardWish(long uid, long wishID, long sid, long tid) {
		Uint32 tmpId = new Uint32(uid);
		Uint32 tmpWishID = new Uint32(wishID);
		Uint32 tmpSid = new Uint32(sid);
		Uint32 tmpTid = new Uint32(tid);
		PaoSaoMessages.ForwardWishReq req = new PaoSaoMessages.ForwardWishReq();
		req.uid = tmpId;
		req.wishId = tmpWishID;
		req.groupId = tmpSid;
		req.toUid = tmpTid;
		sendEntRequest(req);
	}

	/**
	 * Argument names differ from the request fields: extend goes to type, status goes to count,
	 * and wishStatus, the only 64-bit value, goes to wishId. The entries of extra are copied into
	 * the request's own extra map.
	 */
	@Override
	public void updateWish(long uid, long extend, long status, long wishStatus, Map<String, String> extra) {
		Uint32 tmpId = new Uint32(uid);
		Uint32 tmpExtend = new Uint32(extend);
		Uint32 tmpStatus = new Uint32(status);
		Uint64 tmpWishStatus = new Uint64(wishStatus);
		PaoSaoMessages.WishStatusReq req = new PaoSaoMessages.WishStatusReq();
		req.uid = tmpId;
		req.type = tmpExtend;
		req.count = tmpStatus;
		req.wishId = tmpWishStatus;
		req.extra.putAll(extra);
		sendEntRequest(req);
	}

	@Override
	public void queryLimit(long uid) {
		Uint32 tmpId = new Uint32(uid);
		PaoSaoMessages.QueryLimitReq req = new PaoSaoMessages.QueryLimitReq();
		req.uid = tmpId;
		sendEntRequest(req);
	}


	@Override
	public void queryGroupGather(long uid, long gid) {
		Uint32 tmpId = new Uint32(uid);
		Uint32 tmpGid = new Uint32(gid);
		PaoSaoMessages.QueryGroupGatherReq req = new PaoSaoMessages.QueryGroupGatherReq();
		req.uid = tmpId;
		req.groupId = tmpGid;
		sendEntRequest(req);
	}


	/**
	 * 0 until a response, a broadcast or setWishState writes it; the handlers in this class write
	 * only 2 or 4.
	 */
	@Override
	public int getWishState() {
		return wishState;
	}

	@Override
	public void setWishState(int state) {
		wishState = state;
	}

	/**
	 * 2 is also the value written for a wish query that returns neither 0 nor 1, and for a stop
	 * broadcast whose state is not 4 or 5.
	 */
	@Override
	public void resetWishState() {
		wishState = 2;
	}
	@Override
	public int getGatherCount() {
		return gatherCount;
	}

	@Override
	public void resetGatherCount() {
		gatherCount = 0;
	}

	@Override
	public PaoSaoMember getMember() {
		return member;
	}

	/**
	 * Both task getters return 0 until an AnchorWishRsp with result 0 arrives.
	 */
	@Override
	public int getTaskType() {
		return taskType;
	}

	@Override
	public int getTaskStatus() {
		return taskStatus;
	}

	/**
	 * Runs on the channel-leave event; member, taskType and taskStatus keep their values.
	 */
	@CoreEvent(coreClientClass = IChannelLinkClient.class)
	public void leaveCurrentChannel(ChannelInfo channelInfo) {
		resetGatherCount();
		resetWishState();
	}

}
