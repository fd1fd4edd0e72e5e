package com.yy.plugin;

import com.garvato.core.plugincenter.PluginCenterApiExtend;

/**
 * The plug-in center API the plug-in puts into CoreApiManager beside PluginCenterApiImpl2.
 */
public class PluginCenterApiImpl extends PluginCenterApiExtend {
}
