package com.garvato.core.mobilelive;

import java.util.List;

public interface IMobileLiveRequestVirtualUserInfoCore {
    void addUserList(List<Long> uids, long increaseCount, long totalCount);
}
