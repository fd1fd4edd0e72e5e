/*
 * Callbacks notified when the stream-light level changes or resets.
 */
package com.yy.mobile.ui.streamlight;

public interface StreamLightListener {

    // 流光等级发生变化
    void onLightLevelChanged(int lightLevel);

    // 流光重置
    void onLightReset();
}
