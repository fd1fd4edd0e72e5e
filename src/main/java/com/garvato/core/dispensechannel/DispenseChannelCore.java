package com.garvato.core.dispensechannel;

import com.garvato.core.IBaseCore;

import java.util.Map;

/**
 * Asks which kind of channel a sid pair is (and where it really lives) before it is entered;
 * the answer comes as IDispenseChannelClient.onRequestChannelType(topCid, subCid, reTopCid,
 * reSubCid, type, uid, extendInfo).
 */
public interface DispenseChannelCore extends IBaseCore {
    void requestChannelType(String topSid, String subSid, Map<String, String> extend);
}
