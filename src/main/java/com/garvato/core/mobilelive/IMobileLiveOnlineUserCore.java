package com.garvato.core.mobilelive;

import java.util.LinkedList;

public interface IMobileLiveOnlineUserCore {
    LinkedList<Long> getOnlineUids();

    default LinkedList<Long> getOnlineUserUids() { return getOnlineUids(); }
}
