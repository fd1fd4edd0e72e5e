package com.yy.mobile.ui.likelamp.core;

import android.support.v4.util.ArrayMap;

import com.garvato.core.IBaseCore;

import java.util.List;
import java.util.Map;

/**
 * The like lamps of a channel: the lamp config (pay lamps, the quick bar, default and hot lamp), the user's member
 * and trial state, and the reports and requests sent to the server. Replies reach ILikeLampClient.
 */
public interface LikeLampCore extends IBaseCore {

    /** Reports a batch of the user's taps. */
    void sendFanReport(long fansUid, String fansNick, boolean isFirst, int times, String lampConfVer,
            boolean isMonthPayLamp, String sourceStr, String source, boolean isHighChanceUser, String extInfo);

    /** The id of the lamp whose match word occurs in the content, or null. */
    String matchLampId(String content);

    void recordHit(String lampId, Long uid);

    /** Reports the number of lamps lit for an anchor. */
    void sendLampReport(long uid, long no);

    void requestMonthState(long uid);

    void requestLampConfig(long sid);

    List<LampConfigInfo> getLampConfigs();

    /** Image url by lamp id. */
    Map<String, String> getLampImageUrls();

    List<LampConfigInfo> getPayLamps();

    LampConfigInfo getDefaultLamp();

    LampConfigInfo getHotLamp();

    boolean hasHotLampFlag();

    /** The quick bar: slot 0..3 -> lamp. */
    ArrayMap<Integer, LampConfigInfo> getQuickLamps();

    List<LampConfigInfo> getOtherLamps();

    void requestRenew(long sid, String renew);

    void requestUserInfo(long sid);

    boolean isMonthPay();

    /** Whether the user has ever paid for the month lamps. */
    boolean hadMonthPay();

    boolean isTryActive();

    /** Asks for the trial state; answered by onLikeLampTryRsp. */
    void requestTry(long uid);

    /** Starts the trial; answered by onLikeLampTryUploadRsp. */
    void requestTryUpload(long uid);

    void requestNewUpdate(long uid);

    void requestBuy(long uid, String price);

    boolean isLampEnabled();

    void setLampEnabled(boolean lampEnabled);
}
