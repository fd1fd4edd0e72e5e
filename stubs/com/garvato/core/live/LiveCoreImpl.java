// Stand-in for the host's live core: the live state, the replay in view and the shake reports of the
// channel lists; the reports go nowhere.
package com.garvato.core.live;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.live.livedata.LocationInfo;

import java.util.List;

public class LiveCoreImpl extends AbstractBaseCore implements LiveCore.ILiveCore {
    private int liveState;
    private LocationInfo locationInfo;
    private long replayUid;
    private String replayId;

    public LiveCoreImpl() {
        LiveCore.ILiveCoreProtocol.register();
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    @Override
    public int getLiveState() {
        return liveState;
    }

    @Override
    public void sendShakeUids(List<Long> uids, String shakeKey, int moduleId, String type) {
    }

    @Override
    public void sendShakeUid(String shakeParam, int moduleId, long uid) {
    }

    @Override
    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    @Override
    public void setCurrentReplay(long uid, String replayId) {
        this.replayUid = uid;
        this.replayId = replayId;
    }

    @Override
    public void reset() {
        liveState = 0;
        replayUid = 0;
        replayId = null;
    }
}
