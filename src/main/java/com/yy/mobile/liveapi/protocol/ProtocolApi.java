/*
 * Abstract BaseApi contract that sends a list of Uint32 values under a long id and an int type,
 * and maps a code for a given type; it declares three fixed type constants.
 */
package com.yy.mobile.liveapi.protocol;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.List;

public abstract class ProtocolApi extends BaseApi {
    public static final int TYPE_ALPHA = 46;
    public static final int TYPE_BETA = 120;
    public static final int TYPE_GAMMA = 134;

    public abstract void sendUint32List(long id, List<Uint32> values, int type);

    public abstract int resolveCode(int type, int code);
}
