package com.garvato.core.paosao;

import com.garvato.core.IBaseCore;
import java.util.Map;

public interface IWishsTask extends IBaseCore {

    void queryAnchorWish(long uid);

    void queryWishCount(long uid);

    void publishWish(long uid, int type, String content);

    void queryWishConfig();

    void listTeams(long uid, long groupID, long version);

    void forwardWish(long uid, long wishID, long sid, long tid);

    void updateWish(long uid, long extend, long status, long wishStatus, Map<String, String> extra);

    void queryLimit(long uid);

    void queryGroupGather(long uid, long gid);

    int getWishState();

    void setWishState(int state);

    void resetWishState();

    int getGatherCount();

    void resetGatherCount();

    PaoSaoMember getMember();

    int getTaskType();

    int getTaskStatus();
}
