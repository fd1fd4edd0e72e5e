// Stand-in for the host core's report interface.
package com.garvato.core.report;

import com.garvato.core.IBaseCore;

import java.util.Map;

/**
 * Reports of users and rooms; answers IReportClient onReport and IReportUploadClient onUploadSuccess/onUploadFail.
 */
public interface IReportCore extends IBaseCore {

    /** Sends a report; the reply onReport(result, extendInfo) carries extendInfo back. */
    void sendReport(int type, long child, int styleId, long uid, String content, String extParam, String extProductParam,
            Map<String, String> extendInfo);

    /** Uploads a screenshot for the report styleId; the reply carries context back. */
    void uploadScreenshot(String path, int styleId, String title, String context);
}
