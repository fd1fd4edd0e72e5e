package com.yy.mobile.ui.audience.uicore;

import android.view.View;

import com.garvato.core.IBaseCore;

/**
 * 轮播或者插麦模式，播放底层，UI接口定义。
 * 传递状态等
 */
public interface MicAudienceUiCore extends IBaseCore {

    /**
     * 显示底层自己的ui界面
     */
    void show();

    /**
     * 显示view
     * @param view
     */
    void showView(View view);

    /**
     * 隐藏view
     * @param view
     */
    void addAudienceListView(View view);

    /**
     * 是不是显示中
     * @return
     */
    boolean isShowing();

    /**
     * 是否进行互动
     */
    void setInteractive(boolean isInteractive);

    /**
     * 离开频道点击
     */
    void onLeaveChannelClick();

    /**
     * 设置上层是否需要响应滑动手势事件
     */
    void setTouchEnabled(boolean enabled);

    /**
     * Counterpart of setTouchEnabled: tells whether the upper layer should currently respond to
     * swipe gestures.
     */
    boolean isTouchEnabled();

}
