// Stand-in for the host SDK's QueryUserNickNameByIMEventArgs.
package com.garvato.core.im.event;

public class QueryUserNickNameByIMEventArgs {
    private long uid;
    private String nickName;

    public long getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }
}
