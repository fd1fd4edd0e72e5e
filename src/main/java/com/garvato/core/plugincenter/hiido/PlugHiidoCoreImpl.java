/*
 * Keeps the current PlugHiidoConfig. On construction, and again on each getter call while none is
 * held, it takes the cached config from IConfigCore. If none is cached, it subscribes once to the
 * default config so that a later update fills the field.
 */
package com.garvato.core.plugincenter.hiido;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;

public class PlugHiidoCoreImpl extends AbstractBaseCore implements PlugHiidoCore {

    /**
     * Null until a cached config is found or the listener receives an update; each update replaces
     * it.
     */
    PlugHiidoConfig config;

    private boolean defListenerAdded;

    public PlugHiidoCoreImpl() {
        initConfig();
    }

    private void initConfig(){
        IConfigCore configCore = ICoreManagerBase.getCore(IConfigCore.class);
        config = configCore.getCachedConfig(PlugHiidoConfig.class);
        if (null != config) {
            configCore.updateConfig(config);
        } else {
            PlugHiidoConfig defConfig = configCore.getConfig(PlugHiidoConfig.class);
            // Stops a second listener being added when getters retry while config is still null;
            // getConfig has already been called by this point.
            if (defListenerAdded) {
                return;
            }
            defListenerAdded = true;
            defConfig.addListener(new ConfigListener() {
                @Override
                public void onUpdate(Config tconfig) {
                    // The instanceof test alone already excludes null.
                    if (null != tconfig && tconfig instanceof PlugHiidoConfig) {
                        config = (PlugHiidoConfig) tconfig;
                        Logger2.info("PlugHiidoCoreImp", "onUpdate: " + config);
                    }
                }
            });
        }
    }


    @Override
    public PlugHiidoConfig getConfig() {
        if (config == null){
            initConfig();
        }
        return config;
    }

    @Override
    public PlugHiidoConfig.HiidoData getConfigData() {
        if (config == null){
            initConfig();
        }
        // Stays null until the first update if no config was cached, so callers must handle a null
        // result.
        return config == null ? null : config.getData();
    }



}
