package com.yy.live.entcore;

import com.garvato.core.IBaseCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.Uint16;

import java.util.Map;

/**
 * Sends ent protocols for the live cores.
 */
public interface ELCoreService extends IBaseCore {

    /**
     * @return the request's context id
     */
    String sendEntRequest(IEntProtocol request);

    String sendEntRequest(IEntProtocol request, Map<Uint16, String> headerExtend);
}
