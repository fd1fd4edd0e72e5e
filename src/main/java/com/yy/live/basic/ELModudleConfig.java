package com.yy.live.basic;

import java.util.Arrays;
import java.util.List;

/**
 * The live modules of the rooms, by name relative to com.yy.live.module.
 */
public class ELModudleConfig {

    public static ModuleList elModules = new ModuleList();

    public static class ModuleList {
        public List<String> moduleNames = Arrays.asList(
                "giftmodule.GiftModule",
                "anchorInfoCard.AnchorInfoCardModule",
                "atmosphere.AtmosphereModule",
                "commontip.CommonTipModule",
                "DiamondBroadcastModule.ui.FullSeviceBoradCastModule",
                "tempbroadcast.AllBroadcastModule",
                "heart.SendHeartModule",
                "noble.NobleModule",
                "onlinebusiness.OLBusinessModule",
                "paosao.PaoSaoModule",
                "plugincentermodule.PluginCenterModule",
                "privilege.PrivilegeModule",
                "redpacket.RedPacketModule",
                "revenue.RevenueModule",
                "sharemodule.ShareModule",
                "songchoose.SongChooseModule",
                "treasure.TreasureModule",
                "turntable.NewTurnTableModule",
                "vote.VoteModule",
                "webactivity.WebActivityModule",
                "weekstar.WeekStarModule");
    }
}
