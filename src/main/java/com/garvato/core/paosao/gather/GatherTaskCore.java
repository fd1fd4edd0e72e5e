package com.garvato.core.paosao.gather;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.garvato.core.AbstractBaseCore;

import java.util.Map;

/**
 * Sends gather requests of the group gather service.
 */
public class GatherTaskCore extends AbstractBaseCore implements IGatherTask {

    public GatherTaskCore() {
        GroupGatherProtocols.registerProtocols();
    }

    @Override
    public void publishGather(long teamId, long topCid, long subCid, long seqId, String message, Map<String, String> extend) {
        GroupGatherProtocols.StartGroupGatherReq req = new GroupGatherProtocols.StartGroupGatherReq();
        req.teamId = new Uint32(teamId);
        req.topCid = new Uint32(topCid);
        req.subCid = new Uint32(subCid);
        req.seqId = new Uint64(seqId);
        req.message = message;
        if (extend != null) {
            req.extend.putAll(extend);
        }
        sendEntRequest(req);
    }
}
