package com.garvato.core.mobilelive;

public class MobileLiveAuthRequest {
    public boolean recordMode;
}
