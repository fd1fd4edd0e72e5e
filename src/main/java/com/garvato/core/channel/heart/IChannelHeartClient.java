/*
 * Callback interface, extending ICoreClient, for heart and fans results. Its methods take either a
 * decoded holder, as onQueryInfo does with InfoM, or reply fields unpacked into separate values.
 * onHeartFailure receives only the result code.
 */
package com.garvato.core.channel.heart;

import com.garvato.core.ICoreClient;

import java.util.Map;

public interface IChannelHeartClient extends ICoreClient {

    void onHeartFailure(long result);

    void onSendHeartSucceed(long fansUid, long idolUid, int fansHeartNum, int fansHeartConsumeNum, int idolFansNum, int idolHeartNum);

    void onQueryInfo(ChannelHeartProtocol.infoRes.InfoM info);

    void onQueryIntimacyInfoSucceed(int result, int heartNum, int fansLevel, int intimacyLevel, int totalTask, int finishTask, int fansExp, int distance, int leaderPct);

    void onQueryAnchorPriceSucceed(int result, long medals, String anchorUid, String price, String fansLevel, String heartNum, String tips, String tasks);

    void onQueryIntimacySucceed(int result, int uid, int ballot, int quota, int grade, int experience, int expToUpgrade);

    void onQueryAnchorInfo(long result, long medals, long anchorUid, long price, Map<String, String> appData);

}
