// Stand-in for the media SDK's CodeRateChangeEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class CodeRateChangeEvent {
    public int appId;
    public int codeRate;
    public int result;

    public CodeRateChangeEvent() {
    }

    public CodeRateChangeEvent(int appId, int codeRate, int result) {
        this.appId = appId;
        this.codeRate = codeRate;
        this.result = result;
    }
}
