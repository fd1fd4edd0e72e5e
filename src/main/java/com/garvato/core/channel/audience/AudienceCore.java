/*
 * Requests one page of a channel's online audience and turns the matching reply into AudienceInfo
 * objects for IAudienceClient listeners. getAudienceList builds and sends a GetOnlineUserListReq.
 * onReceive filters incoming protocols by module and command, converts the reply's per-user
 * key-value maps through parseAudienceList, and notifies clients with the channel ids, the list
 * and an end-of-list flag. No request state is kept between sending and receiving, because the
 * reply carries its own channel ids.
 */
package com.garvato.core.channel.audience;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 观众列表协议服务
 */
public class AudienceCore extends AbstractBaseCore implements IAudienceCore {

    /**
     * Registration runs once per instance, so the protocol classes are registered before this
     * instance can send any request.
     */
    public AudienceCore() {
        ICoreManagerBase.addClient(this);
        AudienceProtocol.registerProtocols();
    }

    /**
     * 获取当前频道的观众列表
     * @param timeStamp 预留字段
     */
    @Override
    public void getAudienceList(long topSid, long subSid, int pageNo, int pageSize, int timeStamp) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "lanxi, getAudienceList: topSid = " + topSid + ", subSid = " + subSid + ", pageNo = " + pageNo + ", pageSize = " + pageSize);
        }
        AudienceProtocol.GetOnlineUserListReq req = new AudienceProtocol.GetOnlineUserListReq();
        req.topCid = new Uint32(topSid);
        req.subCid = new Uint32(subSid);
        // Pages are numbered from 1: pageNo 3 with pageSize 20 gives offset 40, and pageNo 1 gives
        // 0. timeStamp is not sent.
        req.offset = new Uint32((pageNo - 1) * pageSize);
        req.size = new Uint32(pageSize);
        // Nothing is returned to the caller; any reply is handled separately in onReceive.
        ICoreManagerBase.getEntCore().sendEntRequest(req, new DefaultEntRetryPolicy());
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "lanxi getAudienceList req = " + req.toString());
        }
    }

    /**
     * 接收数据
     */
    @CoreEvent(clientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        // Both the module and the command must match before the type check, so replies for other
        // modules are ignored, and the instanceof test guards the cast.
        if (protocol.getModuleId().equals(AudienceProtocol.AudienceModule.MODULE_ID)
            && protocol.getCommandId().equals(AudienceProtocol.GetOnlineUserListRsp.responseCommand)) {
            if (protocol instanceof AudienceProtocol.GetOnlineUserListRsp) {
                AudienceProtocol.GetOnlineUserListRsp rsp = (AudienceProtocol.GetOnlineUserListRsp) protocol;
                if (!Logger2.isDebugDisabled()) {
                    Logger2.debug(this, "lanxi, onReceive: rsp = " + rsp.toString());
                }
                // The last argument is true only when endFlag equals END_FLAG_YES; END_FLAG_NO,
                // the default 0 or any other value give false.
                notifyClients(IAudienceClient.class, "onGetAudienceList", rsp.topCid.longValue(), rsp.subCid.longValue(), parseAudienceList(rsp.userList), rsp.endFlag.equals(AudienceProtocol.GetOnlineUserListRsp.END_FLAG_YES));
            }
        }
    }

    /**
     * 解析返回的UserInfo列表
     */
    private List<AudienceInfo> parseAudienceList(List<Map<Uint32, String>> userList) {
        // A null list yields null, not an empty list, so listeners must handle both.
        if (userList == null) {
            return null;
        }
        List<AudienceInfo> infoList = new ArrayList<>();
        for (Map<Uint32, String> userInfo : userList) {
            AudienceInfo audienceInfo = new AudienceInfo();
            audienceInfo.isSelected = false;
            // Absent keys leave nickName and avatar null and the numeric fields 0; KEY_RESERVED_3
            // is never read.
            audienceInfo.uid = parseLongOrZero(userInfo.get(AudienceProtocol.AudienceInfoKey.KEY_UID));
            audienceInfo.nickName = userInfo.get(AudienceProtocol.AudienceInfoKey.KEY_NICK_NAME);
            audienceInfo.role = parseIntOrZero(userInfo.get(AudienceProtocol.AudienceInfoKey.KEY_ROLE));
            audienceInfo.level = parseIntOrZero(userInfo.get(AudienceProtocol.AudienceInfoKey.KEY_LEVEL));
            audienceInfo.sex = parseIntOrZero(userInfo.get(AudienceProtocol.AudienceInfoKey.KEY_SEX));
            audienceInfo.avatar = userInfo.get(AudienceProtocol.AudienceInfoKey.KEY_AVATAR);
            audienceInfo.extra = parseIntOrZero(userInfo.get(AudienceProtocol.AudienceInfoKey.KEY_EXTRA));
            infoList.add(audienceInfo);
        }
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "lanxi, parseOnlineList: " + infoList.toString());
        }
        return infoList;
    }

    private int parseIntOrZero(String num) {
        int result = 0;
        // Null, empty or non-numeric text all give 0. So does a value outside int range such as
        // "3000000000", which throws NumberFormatException that is only logged.
        if (num != null && num.length() != 0) {
            try {
                result = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                Logger2.error(this, "lanxi, parseInt error! str = " + num + ", error = " + e.toString());
            }
        }
        return result;
    }

    private long parseLongOrZero(String num) {
        long result = 0;
        // Same rules as parseIntOrZero, but with the long range.
        if (num != null && num.length() != 0) {
            try {
                result = Long.parseLong(num);
            } catch (NumberFormatException e) {
                Logger2.error(this, "lanxi, parseInt error! str = " + num + ", error = " + e.toString());
            }
        }
        return result;
    }
}
