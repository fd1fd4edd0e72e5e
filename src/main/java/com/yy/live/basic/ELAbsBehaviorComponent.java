package com.yy.live.basic;

/**
 * A live module that keeps its host and can be told to change its visibility.
 */
public abstract class ELAbsBehaviorComponent extends ELBasicModule {

    protected BasicModuleHost moduleHost;

    @Override
    public void attachHost(BasicModuleHost host, String name) {
        super.attachHost(host, name);
        moduleHost = host;
    }

    /**
     * @param parentHash the hash of the screen the change is meant for
     * @param visibility a View visibility
     */
    public void setComponentVisibility(int parentHash, int visibility) {
    }
}
