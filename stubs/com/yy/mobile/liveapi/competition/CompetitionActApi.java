// Stand-in for the host live API library's CompetitionActApi.
package com.yy.mobile.liveapi.competition;

import java.util.List;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * One-shot competition switches set by the host.
 */
public abstract class CompetitionActApi extends BaseApi {

    public abstract void setSwitch(String outsideDataFrom, boolean b);

    public abstract boolean consumeSwitch(String t);

    public abstract List<String> getSwitchKeys();

    public abstract boolean hasActiveSwitch();

    public abstract void clearSwitches();
}
