package com.garvato.core.mobilelive;

/**
 * The anchor-auth reply kept while the transcode config is fetched, so onGetAnchorAuth can be
 * sent with it once transcoding info arrives.
 */
public class TranscodeContext {
    public long result;
    public int authType;
    public long cid;
    public int continueFlag;
    public String timestamp;
    public String msg;
    public String programId;
}
