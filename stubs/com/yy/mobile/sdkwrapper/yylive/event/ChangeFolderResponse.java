// Stand-in for the channel SDK's ChangeFolderResponse event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for the answer to a sub-channel change.
 */
public class ChangeFolderResponse {
    private final int code;
    private final long topSid;
    private final long topASid;
    private final long subSid;
    private final long folderId;
    private final String folderName;

    public ChangeFolderResponse(int code, long topSid, long topASid, long subSid, long folderId, String folderName) {
        this.code = code;
        this.topSid = topSid;
        this.topASid = topASid;
        this.subSid = subSid;
        this.folderId = folderId;
        this.folderName = folderName;
    }

    public int getCode() {
        return code;
    }

    public long getTopSid() {
        return topSid;
    }

    public long getTopASid() {
        return topASid;
    }

    public long getSubSid() {
        return subSid;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }
}
