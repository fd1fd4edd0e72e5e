// Stand-in for the host live API library's ARTreasureHuntApi.
package com.yy.mobile.liveapi.treasurehunt;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import java.util.Map;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * AR treasure-hunt state and components shared with the host.
 */
public abstract class ARTreasureHuntApi extends BaseApi {

    public abstract boolean isArSupported();

    public abstract void openArLiveType(boolean isHost, boolean bOpen);

    public abstract void addComponents(Map<Integer, Class<? extends IComponent>> componentsClass);

    public abstract Map<Integer, Class<? extends IComponent>> getComponents();

    public abstract boolean isArComponentReady();

    public abstract boolean isHostFlag();

    public abstract boolean isAudienceFlag();

    public abstract void setHostFlag(boolean hostFlag);

    public abstract void setAudienceFlag(boolean audienceFlag);

    public abstract <T extends IComponent> T getComponent(Class<T> hostComponentClass, boolean ishost);

    public abstract void addComponent(IComponent component, boolean ishost);

    public abstract void clearAudienceComponents();

    public abstract void clearHostComponents();

    public abstract void setArConfigValue(String arConfigValue);

    public abstract int getArLiveType();

    public abstract boolean isArOpen();

    public abstract void setArOpen(boolean arOpen);

    public abstract void setStopCurrent(boolean stopCurrent);

    public abstract boolean isStopCurrent();

    /** Whether the user takes the AR live reward (on until the leave tip is confirmed). */
    public abstract boolean isArRewardChecked();

    public abstract void setArRewardEnabled(boolean enabled);

    /** Drops the room's AR components and state when the room closes. */
    public abstract void release();
}
