/*
 * Keeps channel-mode and audience state for the mic UI and broadcasts some changes to registered
 * clients through IHandlerCore. It holds two separate audience lists: audiences, which
 * setAudienceList appends to and getAudienceList and getAudienceListSize read, and audienceList,
 * which addAudienceList replaces and getAudienceQueue returns. clearAudienceList empties both
 * lists and zeroes the virtual audience count. The channel modes and the mic image loader are
 * stored as given and handed back by their getters.
 */
package com.yy.mobile.ui.mic.uicore;

import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.audience.AudienceInfo;
import com.garvato.core.mic.uicore.IChannelModeClient;
import com.garvato.core.mic.uicore.IMicImageLoader;
import com.garvato.core.mic.uicore.IMicUiCore;
import com.garvato.core.mic.uicore.IVirtualAudienceClient;
import com.garvato.core.utils.IHandlerCore;

import java.util.ArrayList;

public class VirtualAudienceCore extends AbstractBaseCore implements IMicUiCore {
    private ArrayList<ChannelInfo.ChannelMode> channelModes;
    private ArrayList<AudienceInfo> audiences;
    private long virtualAudienceCount;
    private ArrayList<AudienceInfo> audienceList;
    private IMicImageLoader listener;

    /**
     * Registers the instance with ICoreManagerBase; both lists start empty and non-null, so later
     * methods can call into them directly.
     */
    public VirtualAudienceCore() {
        ICoreManagerBase.addClient(this);
        if (audiences == null)
            audiences = new ArrayList<>();
        if (audienceList == null)
            audienceList = new ArrayList<>();
    }

    @Override
    public void setAudienceList(ArrayList<AudienceInfo> audiences) {
        if (!StringUtils.isEmpty(audiences)) {
            this.audiences.addAll(audiences);
        }
    }

    @Override
    public long getAudienceListSize() {
        return !StringUtils.isEmpty(audiences) ? audiences.size() : 0;
    }

    @Override
    public void setChannelModes(ArrayList<ChannelInfo.ChannelMode> arrayList) {
        channelModes = arrayList;
        if (channelModes != null && channelModes.size() > 0) {
            IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
            handlerCore.notifyClients(IChannelModeClient.class, "notifyCurrentChannelMode", arrayList);
        }
    }

    @Override
    public ArrayList<ChannelInfo.ChannelMode> getChannelModes() {
        return channelModes;
    }

    @Override
    public void resetMicList() {
        // Clears in place, which also empties the list the caller passed to setChannelModes, since
        // the same object is held.
        if (channelModes != null) {
            channelModes.clear();
        }
    }

    @Override
    public void setVirtualAudienceCount(long virtualAudienceCount) {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "MobileLiveCoreImpl -> virtualAudienceCount = " + virtualAudienceCount, new Object[0]);
        if (virtualAudienceCount > 0) {
            this.virtualAudienceCount = virtualAudienceCount;
            IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
            handlerCore.notifyClients(IVirtualAudienceClient.class, "virtualAudienceCount", this.virtualAudienceCount);
        } else {
            IHandlerCore handlerCore = ICoreManagerBase.getCore(IHandlerCore.class);
            handlerCore.notifyClients(IVirtualAudienceClient.class, "virtualAudienceCount", this.virtualAudienceCount);
        }
    }

    @Override
    public long getVirtualAudienceCount() {
        return virtualAudienceCount;
    }

    @Override
    public ArrayList<AudienceInfo> getAudienceList() {
        return !StringUtils.isEmpty(audiences) ? this.audiences : null;
    }

    @Override
    public void clearAudienceList() {
        if (audiences != null) {
            audiences.clear();
        }
        if (audienceList != null) {
            audienceList.clear();
        }
        virtualAudienceCount = 0;
    }


    @Override
    public void addAudienceList(ArrayList<AudienceInfo> audienceList) {
        this.audienceList.clear();
        if (this.audienceList != null && audienceList != null) {
            this.audienceList.addAll(audienceList);
        }
    }

    @Override
    public ArrayList<AudienceInfo> getAudienceQueue() {
        return audienceList;
    }

    @Override
    public void setMicImageLoader(IMicImageLoader listener) {
        this.listener = listener;
    }

    @Override
    public IMicImageLoader getMicImageLoader() {
        return listener;
    }
}
