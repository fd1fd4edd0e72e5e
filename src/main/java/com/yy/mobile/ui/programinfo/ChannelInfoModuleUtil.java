/*
 * Maps a small index, 1 to 4, to one of four channel_info_bg drawables. The index comes either
 * from the caller or from the logo of the official program info that IChannelOfficialInfoCore
 * holds for a channel sid. Both methods fall back to the first background for any other value, and
 * the sid lookup also falls back when no info is found.
 */
package com.yy.mobile.ui.programinfo;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.channelofficialInfo.OfficialInfo;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;

public class ChannelInfoModuleUtil {

    /**
     * r starts as bg_1 and case 1 only breaks, so 1 and every unlisted index give bg_1. For
     * example, 3 gives bg_3, while 0 or 7 give bg_1.
     */
    public static int getBgResourceByIndex(int index) {
        int r = R.drawable.channel_info_bg_1;
        switch (index) {
            case 1:
                break;
            case 2:
                r = R.drawable.channel_info_bg_2;
                break;
            case 3:
                r = R.drawable.channel_info_bg_3;
                break;
            case 4:
                r = R.drawable.channel_info_bg_4;
        }
        return r;
    }

    /**
     * Returns bg_1 when the core has no official info for the sid or the logo is outside 1 to 4. A
     * logo of 2 gives bg_2.
     */
    public static int getModuleResourceBySid(long sid) {
        final IChannelOfficialInfoCore officialInfoCore = com.garvato.core.ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
        final OfficialInfo officialInfo = officialInfoCore.getOfficialProgramInfo(sid);
        if (officialInfo != null) {
            Logger2.info("ChannelInfoMobuleUtil", "getSidToModuleResource officialInfo = " + officialInfo, new Object[0]);
            final int logo = officialInfo.getLogo();
            switch (logo) {
                case 1:
                    return R.drawable.channel_info_bg_1;
                case 2:
                    return R.drawable.channel_info_bg_2;
                case 3:
                    return R.drawable.channel_info_bg_3;
                case 4:
                    return  R.drawable.channel_info_bg_4;
                default:
                    return R.drawable.channel_info_bg_1;
            }
        }
        return R.drawable.channel_info_bg_1;
    }

}
