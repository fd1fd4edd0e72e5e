package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IPluginInitalizer;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;

import java.util.Map;

/**
 * The plug-in's route table: its @Route pages, as the router's annotation processor writes them (this build runs
 * no annotation processor).
 */
public class PluginRoutes implements IPluginInitalizer {

    @Override
    public void loadInto(Map<String, Class<?>> routes) {
        routes.put("/MobileLive/PreViewPage", MobileLiveChannelActivity.class);
    }
}
