package com.garvato.core.statistic;

import android.content.Context;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisticParams;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.statistic.StatisticContainer;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each usage event in the statistics container, where the host's analytics pick it up.
 */
public class HiidoStatisticCore extends AbstractBaseCore implements StatisticCore {
    private static final String TAG = "HiidoStatisticCore";

    @Override
    public void sendEventStatistic(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label, null);
    }

    @Override
    public void sendEventStatistic(long uid, String eventId, String label, Property property) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("uid", uid);
        event.put("eventId", eventId);
        event.put("label", label);
        if (property != null) {
            event.put("property", property.toString());
        }
        Logger2.debug(TAG, "event " + event);
        StatisticManager.getInstance().getStatistic(StatisticContainer.class).addData(event);
    }

    @Override
    public void sendStatistic(String act, StatisticParams params) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("act", act);
        event.put("params", String.valueOf(params));
        StatisticManager.getInstance().getStatistic(StatisticContainer.class).addData(event);
    }

    @Override
    public String getHdid() {
        return HiidoSDK.instance().getHdid(getContext());
    }

    @Override
    public String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId(context);
    }

    @Override
    public String getStatInfo() {
        return "hdid=" + getHdid();
    }
}
