/*
 * Contract for a core that holds mic-panel UI data: the audience list and queue, virtual and total
 * audience counts, remembered channel modes, and the image loader used for mic slots.
 */
package com.garvato.core.mic.uicore;

import com.garvato.core.IBaseCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.audience.AudienceInfo;

import java.util.ArrayList;

public interface IMicUiCore extends IBaseCore {

    void setAudienceList(ArrayList<AudienceInfo> list);

    /**
     * 记住模式
     * @param modeList
     */
    void setChannelModes(ArrayList<ChannelInfo.ChannelMode> modeList);

    ArrayList<ChannelInfo.ChannelMode> getChannelModes();

    /** 清除所有数据 */
    void resetMicList();

    /**
     * 设置当前uid
     */
    void setVirtualAudienceCount(long virtualAudienceCount);

    long getVirtualAudienceCount();

    ArrayList<AudienceInfo> getAudienceList();

    void clearAudienceList();

    void addAudienceList(ArrayList<AudienceInfo> list) ;


    ArrayList<AudienceInfo> getAudienceQueue();

    void setMicImageLoader(IMicImageLoader imageLoader);

    IMicImageLoader getMicImageLoader();

    long getAudienceListSize();

    /**
     * Does nothing by default, so implementers need not track a total count.
     */
    default void setTotalUserCount(long totalCount) { }
}
