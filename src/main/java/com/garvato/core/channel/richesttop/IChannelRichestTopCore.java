package com.garvato.core.channel.richesttop;

import com.garvato.core.IBaseCore;
import java.util.List;

public interface IChannelRichestTopCore extends IBaseCore {

    void queryChannelRichestTop(long topCid, long subCid, long uid);

    void queryChannelRichestGift(long topCid, long subCid, long uid);

    void reset();

    List<ChannelRichestInfo> getRichestList();

    List<ChannelRichGiftInfo> getRichestGiftList();

    boolean isTopLoaded();

    boolean isGiftLoaded();

    void setTopLoaded(boolean isLoaded);

    void setGiftLoaded(boolean isLoaded);
}
