package com.garvato.core;

import android.content.Context;

import com.yy.mobile.yyprotocol.core.Uint16;
import com.garvato.core.ent.EntNoRetryPolicy;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.Map;

/**
 * Base of the cores: tells clients of events and sends protocol requests through the ent core.
 */
public abstract class AbstractBaseCore implements IBaseCore {

    protected void notifyClients(Class<?> clientClass, String methodName, Object... args) {
        ICoreManagerBase.notifyClients(clientClass, methodName, args);
    }

    /** Returns the context id of the request. */
    public String sendEntRequest(IEntProtocol request) {
        return ICoreManagerBase.getEntCore().sendEntRequest(request);
    }

    /** Sends with extra header fields and no retries. */
    public String sendEntRequest(IEntProtocol request, Map<Uint16, String> headerExtend) {
        return ICoreManagerBase.getEntCore().sendEntRequestWithPolicy(request, new EntNoRetryPolicy(), headerExtend);
    }

    public Context getContext() {
        return ICoreManagerBase.getAppContext();
    }
}
