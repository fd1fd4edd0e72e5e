/*
 * Carries the outcome of an anchor authentication: a public result code plus cid, message, program
 * id and channel type, which are set only by a constructor and exposed read-only through getters.
 */
package com.garvato.core.mobilelive;

/**
 * 主播鉴权返回的结果。
 */
public class AnchorAuthResult {
    /**
     * 鉴权返回的错误码。
     */
    public int resultCode;

    private long authCid;
    private String authMsg;
    private String authProgramId;
    private int authChannelType;

    /**
     * Error-only form. The details get neutral defaults (zero and empty strings), so the string
     * getters return "" rather than null.
     */
    public AnchorAuthResult(int errorCode) {
        this.resultCode = errorCode;
        authCid = 0;
        authMsg = "";
        authProgramId = "";
        authChannelType = 0;
    }

    /**
     * Full form. Strings are stored exactly as passed, so a null argument comes back from its
     * getter unchanged.
     */
    public AnchorAuthResult(int errorCode, long authCid, String authMsg,
                            String authProgramId, int authChannelType) {
        this.resultCode = errorCode;
        this.authCid = authCid;
        this.authMsg = authMsg;
        this.authProgramId = authProgramId;
        this.authChannelType = authChannelType;
    }

    public int getResultCode() {
        return resultCode;
    }

    public long getAuthCid() {
        return authCid;
    }

    public String getAuthMsg() {
        return authMsg;
    }

    public String getAuthProgramId() {
        return authProgramId;
    }

    public int getAuthChannelType() {
        return authChannelType;
    }

    @Override
    public String toString() {
        // The result code is labelled authResultCode here, not resultCode.
        return "AnchorAuthResult{" +
                "authResultCode=" + resultCode +
                ", authCid=" + authCid +
                ", authMsg='" + authMsg + '\'' +
                ", authProgramId='" + authProgramId + '\'' +
                ", authChannelType=" + authChannelType +
                '}';
    }
}
