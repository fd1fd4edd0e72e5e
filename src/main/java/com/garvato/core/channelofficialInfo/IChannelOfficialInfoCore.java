/*
 * Contract for official channel info, anchor and preview-list requests, preview state, and program
 * reservations; request methods return nothing, and their results arrive later through client
 * callbacks.
 */
package com.garvato.core.channelofficialInfo;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.IBaseCore;

import java.util.List;

/**
 * 官方/一般 频道信息
 *
 */
public interface IChannelOfficialInfoCore extends IBaseCore {

    void requestAnchorList(long topSid, long subSid);

    void requestOfficialProgramInfo();

    OfficialInfo getOfficialProgramInfo(long sid);

    boolean hasOfficialProgramInfo(long sid);

	void releaseResources();

    void requestProgramPreList();

    int getPreviewState();

    void setPreviewState(int v);

    String getReservationUrl();

    void queryReserveProgramPreState(List<Integer> list);

    void reserveProgramPre(int v, Uint32 u);
}
