package com.duowan.mobile.entlive;

import android.app.Activity;

import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;

/**
 * Loads the plug-in's cores: registers each core interface with the class that implements it, for
 * ICoreManagerBase.getCore and CoreFactory.getCore, and creates the cores that nobody looks up but that listen
 * to events, so that they subscribe.
 */
public class EntCoreLoader {
    private static final EntCoreLoader INSTANCE = new EntCoreLoader();

    private Activity activity;

    public static EntCoreLoader getInstance() {
        return INSTANCE;
    }

    public static void load() {
        // interface -> implementation
        CoreFactory.registerCoreClass(com.garvato.core.weekcard.IWeekCardCore.class, com.garvato.core.weekcard.WeekCardCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.jsonp.IEntJSONPCore.class, com.garvato.core.jsonp.EntJSONPCoreImpl.class);
        CoreFactory.registerCoreClass(com.garvato.core.broadcast.BroadcastCoreApi.class, com.garvato.core.broadcast.BroadcastCore.class);
        CoreFactory.registerCoreClass(com.garvato.core.werewolf.IWereWolfCore.class, com.garvato.core.werewolf.WereWolfCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.gift.hotball.core.IHotBallCore.class, com.yy.mobile.ui.gift.hotball.core.HotBallCoreImpl.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.channelofficialInfo.uicore.IChannelInfoOfficialCore.class, com.yy.mobile.ui.channelofficialInfo.uicore.ChannelInfoOfficialCore.class);
        CoreFactory.registerCoreClass(com.yy.mobile.ui.entmoduleconfig.IModuleConfigCore.class, com.yy.mobile.ui.entmoduleconfig.ModuleConfigCore.class);

        // cores that only listen
        ICoreManagerBase.getCore(com.garvato.core.weekcard.IWeekCardCore.class);
        ICoreManagerBase.getCore(com.garvato.core.jsonp.IEntJSONPCore.class);
        ICoreManagerBase.getCore(com.garvato.core.broadcast.BroadcastCoreApi.class);
    }

    /** Makes sure the cores are loaded; the host asks for it with the action ENT_GET_CORE. */
    public static EntCoreLoader getCore() {
        load();
        return INSTANCE;
    }

    /** The activity of the room on screen, or null. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
