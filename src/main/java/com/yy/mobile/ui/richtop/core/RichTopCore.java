package com.yy.mobile.ui.richtop.core;

import com.garvato.core.IBaseCore;

import java.util.List;

/**
 * The channel's contribution lists (week rank, live rank, the user's gifts, the live gift record) and the queries
 * that fill them; the replies reach IRichTopClient.
 */
public interface RichTopCore extends IBaseCore {
    List<RichTopInfo> getRichTopList();

    List<RichTopInfo> getRichTopLiveList();

    List<RichTopGiftInfo> getRichTopGiftList();

    List<RichTopLiveGiftInfo> getRichTopLiveGiftList();

    boolean isPending();

    void setPending(boolean pending);

    /** Whether the channel shows its live contribution (rather than the week's). */
    boolean isRichTopEnabled();

    void setRichTopEnabled(boolean enabled);

    void clearData();

    /** The week rank (onQueryRichTop). */
    void queryRichTop(int offset, int limit);

    /** The week total (onQueryWeekTotalRsp). */
    void queryWeekTotal();

    /** The live gift record (onQueryRichTopLiveGift). */
    void queryRichTopLiveGift(int offset, int limit);

    /** The live total (onQueryLiveTotalRsp). */
    void queryLiveTotal();

    /** The user's gifts (onQueryRichTopGift). */
    void queryRichTopGift(int offset, int limit);

    /** The live rank (onQueryRichTopLive). */
    void queryRichTopLive(long top, long sub, long uid);

    /** Whether the channel has a live contribution and its total (onQueryLiveCountRsp). */
    void queryLiveCount(long top, long sub, long uid);
}
