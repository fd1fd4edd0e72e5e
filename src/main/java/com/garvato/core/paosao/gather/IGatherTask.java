package com.garvato.core.paosao.gather;

import com.garvato.core.IBaseCore;

import java.util.Map;

/**
 * Calls the fan group together into a channel.
 */
public interface IGatherTask extends IBaseCore {

    /**
     * Sends the gather message of the team to the channel; seqId tells one message from another.
     */
    void publishGather(long teamId, long topCid, long subCid, long seqId, String message, Map<String, String> extend);
}
