package com.garvato.core.mic.uicore;

import android.support.v4.app.Fragment;

public interface IMicOrderClient {
    default Fragment getMicOrderFragment() { return null; }
}
