// Stand-in for the plug-in member of the host's router (ARouter): a plug-in's route table.
package com.alibaba.android.arouter.facade.template;

import java.util.Map;

public interface IPluginInitalizer {
    /** Puts the plug-in's pages by route path. */
    void loadInto(Map<String, Class<?>> routes);
}
