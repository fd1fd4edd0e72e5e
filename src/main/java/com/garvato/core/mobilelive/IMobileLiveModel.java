package com.garvato.core.mobilelive;

public interface IMobileLiveModel {
    void stopMobileLiveAfterRequest(int reason);
    void stopMobileLiveImmediate(int reasonCode, String reason);
    void destroy();
}
