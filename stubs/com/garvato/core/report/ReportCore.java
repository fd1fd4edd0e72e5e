// Stand-in for the host's report service: takes every report, and "uploads" a screenshot that exists as a file URL.
package com.garvato.core.report;

import com.garvato.core.AbstractBaseCore;

import java.io.File;
import java.util.Map;

public class ReportCore extends AbstractBaseCore implements IReportCore {

    @Override
    public void sendReport(int type, long child, int styleId, long uid, String content, String extParam,
            String extProductParam, Map<String, String> extendInfo) {
        notifyClients(IReportClient.class, "onReport", 0, extendInfo);
    }

    @Override
    public void uploadScreenshot(String path, int styleId, String title, String context) {
        if (path != null && new File(path).isFile()) {
            notifyClients(IReportUploadClient.class, "onUploadSuccess", new File(path).toURI().toString(), styleId, title, context);
        } else {
            notifyClients(IReportUploadClient.class, "onUploadFail", context);
        }
    }
}
