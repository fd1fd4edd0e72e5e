package com.yy.mobile.ui.mobilelive;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;

/**
 * The share statistics of the live, replay and leave screens: a tap on a share channel, and a share that went
 * through, each with the channel's code and the screen it came from.
 */
public class ShareComponentConfig {
    private static final String SHARE_EVENT = "51018";
    private static final String CLICK_LABEL = "0012";
    private static final String SUCCESS_LABEL = "0013";

    public static void reportShareClick(String shareChannelCode, int from) {
        report(CLICK_LABEL, shareChannelCode, from);
    }

    public static void reportShareSuccess(String shareChannelCode, int from) {
        report(SUCCESS_LABEL, shareChannelCode, from);
    }

    private static void report(String label, String shareChannelCode, int from) {
        Property property = new Property();
        property.putString("key1", shareChannelCode);
        property.putString("key2", String.valueOf(from));
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), SHARE_EVENT, label, property);
    }
}
