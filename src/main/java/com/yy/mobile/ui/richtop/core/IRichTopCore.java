/*
 * Core interface that adds the hourly rank query by user id to IBaseCore.
 */
package com.yy.mobile.ui.richtop.core;

import com.garvato.core.IBaseCore;

public interface IRichTopCore extends IBaseCore {
    void queryHourRank(long rankUid);
}
