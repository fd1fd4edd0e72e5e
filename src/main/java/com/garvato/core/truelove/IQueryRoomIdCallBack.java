package com.garvato.core.truelove;

import java.util.Map;

/**
 * Told where an anchor's room is and whether it is a lun-mai channel.
 */
public interface IQueryRoomIdCallBack {
    void onQueryRoomId(long roomId, boolean notInLunmai, boolean isLunmai, Map<String, String> extend);
}
