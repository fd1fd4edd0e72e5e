package com.yy.live.module.extend;

import com.garvato.core.IBaseCore;

/**
 * 视频扩展布局核心
 *
 */
public interface IExtendLayoutCore extends IBaseCore {

    /**
     * 切换扩展布局
     *
     * @param toggleOn
     */
    public void toggleExtendLayout(boolean toggleOn);
}
