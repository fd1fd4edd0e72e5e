/*
 * Core interface that gives access to the plugin statistics config and its parsed data.
 */
package com.garvato.core.plugincenter.hiido;

import com.garvato.core.IBaseCore;

public interface PlugHiidoCore extends  IBaseCore{

    PlugHiidoConfig getConfig();

    PlugHiidoConfig.HiidoData getConfigData();
}
