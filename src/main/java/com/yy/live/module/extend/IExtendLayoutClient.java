package com.yy.live.module.extend;

import com.garvato.core.ICoreClient;

/**
 * 扩展布局切换消息
 *
 */
public interface IExtendLayoutClient extends ICoreClient {
    /**
     * 切换扩展布局
     *
     * @param toggleOn
     */
    void onToggleExtendLayout(boolean toggleOn);
}
