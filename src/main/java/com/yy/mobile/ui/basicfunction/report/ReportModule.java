/*
 * Lets the viewer report a live channel or a co-hosting (lianmai) user. A screenshot is captured
 * and saved on a background task. The report dialog then opens on the main thread through the
 * handler. When the user confirms, the screenshot is uploaded with TAG as its context. A matching
 * upload success submits a report event with JSON payloads, and onReport or onUploadFail then
 * sends a statistics request carrying a result code. topSid, anchorUid, reportTitle,
 * selectedReportContent and the screenshot path and name are shared by these callbacks, so each
 * step reads what an earlier step stored.
 */
package com.yy.mobile.ui.basicfunction.report;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.ui.basicchanneltemplate.IBasicComponentInitializerCore;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.widget.dialog.ReportPopupDialog;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.FileExistUtils;
import com.yy.mobile.util.BitmapUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.mic.uicore.IMicUiCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.report.IReportClient;
import com.garvato.core.report.IReportCore;
import com.garvato.core.report.IReportUploadClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;
import com.garvato.core.utils.CommonParamUtil;
import com.garvato.liveapi.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one activity; its dialog fields are created lazily and reused across calls.
 */
public class ReportModule extends BaseModule {


    /**
     * Also serves as the upload context: the upload callbacks ignore any context not equal to this
     * string, and it is the value stored under REPORT_CONTEXT.
     */
    private static final String TAG = ReportModule.class.getSimpleName();

    /**
     * top sid
     */
    private long topSid;

    /**
     * anchor uid
     */
    private long anchorUid;

    /**
     * 举报选择项
     */
    private String selectedReportContent;

    /**
     * 举报主播的弹出框
     */
    private ReportPopupDialog reportDialog;

    /**
     * 举报视频的弹出框
     */
    private ReportPopupDialog videoReportDialog;

    /**
     * 举报的对象，根据不同的channel，主播或游戏名称等
     */
    private String reportTitle = "";

    /**
     * 举报的频道类型
     */
    private String channelType = "";

    /**
     * Written on the background task just before MSG_SAVE_DONE is sent; the handler reads it on
     * the main thread to open the dialog.
     */
    private String screenshotPath = "";

    /**
     * The bare file name, with no directory; uploadReportResult sends it and does nothing while it
     * is blank.
     */
    private String screenshotFileName = "";

    private static final int MSG_SAVE_DONE = 1;

    private static final float REFERENCE_WIDTH = 720f;
    private static final int MAX_FILE_SIZE = 1024 * 1024;
    /**
     * Key that onReport looks for in extendInfo; only its presence is checked, not its value.
     */
    private static final String REPORT_CONTEXT = "ReportContext";


    // 截图保存结束后弹出举报对话框
    private UiHandler handler = new UiHandler(Looper.getMainLooper()) {
        // Runs on the main looper, so the dialog is shown on the UI thread even though the save
        // ran in the background.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SAVE_DONE) {
                showReportDialog(getActivity(), screenshotPath, 0);
            }
        }
    };

    /**
     * channelType stays "" when the template core reports no type, and showReportDialog then keeps
     * whatever reportTitle already holds.
     */
    public ReportModule(Activity activity) {
        super(activity);
        IBasicComponentInitializerCore channelTemplateCore = CoreFactory.getCore(IBasicComponentInitializerCore.class);
        if (channelTemplateCore.isChannelTypeAvailable())
            channelType = channelTemplateCore.getChannelType();
    }

    /**
     * 展示举报对话框
     */
    public void showReportDialog(final Activity context, final String captureUrl, final int type) {
        // 对不同类型的channel，弹出不同的提示
        if (channelType != null && !channelType.isEmpty()) {
            // Only "mobilelive", "general" and "entertainment" change the title; any other type
            // keeps the previous reportTitle.
            if (channelType.equals("mobilelive")) {
                //移动直播
                IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
                reportTitle = mobileLiveCore.getCurrentLive().title;
            } else if (channelType.equals("general") || channelType.equals("entertainment")) {
                long channelUid = ICoreManagerBase.getChannelCore().getUid();
                UserInfo userInfo = ICoreManagerBase.getCore(IUserCore.class).getUserInfo(channelUid);
                // A missing user keeps the previous title rather than clearing it.
                if (userInfo != null) {
                    reportTitle = userInfo.nickName;
                }
            }
        }
        // Created with the context of the first call only; later calls reuse the same dialog.
        if (reportDialog == null) {
            reportDialog = new ReportPopupDialog(context, true);
        }

        // Cleared so a choice from an earlier dialog is not sent as extraData in
        // buildProductParam.
        selectedReportContent = "";

        if (reportDialog != null) {
            // Listeners are replaced on each call, so the callbacks capture this call's
            // captureUrl.
            reportDialog.setOnReportItemClickListener(new ReportPopupDialog.OnReportItemClickListener() {
                @Override
                public void onReportItemClick(int tagId, String content) {
                    Toast.makeText(getActivity(), R.string.str_report_success_new, Toast.LENGTH_SHORT).show();
                    // Kept for submitScreenshotReport, which passes it to buildProductParam.
                    selectedReportContent = content;
                }
            });

            reportDialog.setBeforeReportListener(new ReportPopupDialog.BeforeReportListener() {

                @Override
                public boolean onBeforeReport(final int reportType) {
                    // Starts the upload of the saved screenshot, passing the chosen reportType and
                    // the current title. TAG lets onUploadSuccess and onUploadFail recognise the
                    // reply. Returns false in every case.
                    if (getActivity() != null) {
                        IReportCore iReportCore = CoreFactory.getCore(IReportCore.class);
                        iReportCore.uploadScreenshot(captureUrl, reportType, reportTitle, TAG);

                    } else {
                        Logger2.info(this, "Activity = " + getActivity());
                    }
                    return false;
                }
            });
        }

        // 设置点击dialog外部是否消失
        reportDialog.setCancelable(true);
        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.show();
    }

    /**
     * 展示默认的举报对话框
     */
    public void showDefaultReportDialog() {
        // Shows the same dialog with no screenshot. Its before-report listener uploads nothing, so
        // no report event or statistics request follows.
        if (getActivity() == null) {
            Logger2.info(this, "Activity = " + getActivity());
            return;
        }


        if (reportDialog == null) {
            reportDialog = new ReportPopupDialog(getActivity());
        }

        if (reportDialog != null) {
            // Replaces any listeners installed by showReportDialog on the shared dialog; a later
            // showReportDialog installs its own again.
            reportDialog.setOnReportItemClickListener(new ReportPopupDialog.OnReportItemClickListener() {
                @Override
                public void onReportItemClick(int tagId, String content) {
                    Toast.makeText(getActivity(), R.string.str_report_success_new, Toast.LENGTH_SHORT).show();
                }
            });

            reportDialog.setBeforeReportListener(new ReportPopupDialog.BeforeReportListener() {
                @Override
                public boolean onBeforeReport(int type) {
                    return false;
                }
            });
        }

        // 设置点击dialog外部是否消失
        reportDialog.setCancelable(true);
        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.show();
    }

    /**
     * Only captures and saves the image; the upload starts later from the dialog's before-report
     * listener.
     */
    public void captureAndUploadScreenshot() {
        // Failure is reported directly here because the call runs on the caller's thread; failures
        // inside the task go through postReportFail.
        if (!isActivityAlive()) {
            Logger2.info(this, "Activity = " + getActivity());
            if (getActivity() != null) {
                Toast.makeText(getActivity(), com.duowan.mobile.entlive.R.string.str_report_fail, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The delay argument is 0, so the task is queued to run as soon as the scheduler can.
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap captureBmp = ScreenShotHelper.captureScreenShot(getActivity());

                long uid = ICoreManagerBase.getChannelCore().getUid();
                // The file is written only when both a bitmap and a channel uid above 0 exist;
                // otherwise the report stops and no dialog is shown.
                if (captureBmp != null && uid > 0) {
                    // Screenshots go to the "reported" folder under the app cache directory.
                    File savePath = new File(AppConfig.getInstance().getCacheDir().getAbsolutePath() + "/reported");
                    if (!savePath.exists()) {
                        // If the folder cannot be created, the task shows the failure toast and
                        // stops, and no dialog is shown.
                        if (!savePath.mkdirs()) {
                            postReportFail();
                            return;
                        }
                    }

                    // For example, network name N, time 123 and login uid 42 give
                    // yy_report_N_123_42_android_mobileyy.jpg.
                    screenshotFileName = "yy_report_" + buildScreenshotFileName();
                    screenshotPath = savePath.getAbsolutePath() + "/" + screenshotFileName;

                    try {
                        // The bitmap is scaled by 0.5 and written as JPEG at quality 80. A null
                        // result or an exception is only logged, and the dialog below is still
                        // shown with this path.
                        Bitmap bitmap = BitmapUtil.resizeBitmap(captureBmp, 0.5f);
                        if (bitmap != null) {
                            FileExistUtils.saveBitmap(bitmap, screenshotPath, Bitmap.CompressFormat.JPEG, 80);
                        } else {
                            Logger2.info(TAG, "compress faild resizeBitmap = " + bitmap);
                        }
                    } catch (Exception e) {
                        Logger2.info(TAG, "compress faild " + e.toString());
                    }
                } else {
                    Logger2.info(TAG, "capture faild captureBmp = " + captureBmp + " uid = " + uid);
                    postReportFail();
                    return;
                }

                // Posted once this capture was taken, so the dialog opens with the screenshotPath
                // of this capture. The capture and mkdirs failures above return without posting.
                Message msg = Message.obtain();
                msg.what = MSG_SAVE_DONE;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    /**
     * 展示举报视频的对话框
     *
     * @param reportedUid
     */
    public void showUserReportDialog(long reportedUid) {
        // Shows the video report dialog for reportedUid. The dialog is created with that uid and
        // with JSON built from the current channel, the login user and the lianmai state.
        if (!isActivityAlive()) {
            Logger2.info(this, "Activity = " + getActivity());
            if (getActivity() != null) {
                Toast.makeText(getActivity(), com.duowan.mobile.entlive.R.string.str_report_fail, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // 自己连麦提交截图
        if (reportedUid != 0 &&
                (ICoreManagerBase.getMicCore().getFirstLianmaiUid() == reportedUid
                        || ICoreManagerBase.getMicCore().getSecondLianmaiUid() == reportedUid)) {
            // A nonzero uid equal to either lianmai uid takes the screenshot flow instead. A uid
            // of 0 never does, even if a lianmai slot holds 0.
            captureAndUploadScreenshot();
            return;
        }


        // Refreshed before the builders below run, because buildReportContentJson and
        // buildReportedVideoParam read these fields.
        topSid = ICoreManagerBase.getChannelCore().getChannelInfo().topSid;
        anchorUid = ICoreManagerBase.getChannelCore().getUid();


        // Only a null or empty title is filled from the login user's nickname; a title left from
        // an earlier dialog is kept.
        if (StringUtil.isEmpty(reportTitle)) {
            UserInfo userInfo = ICoreManagerBase.getCore(IUserCore.class).getUserInfo(LoginUtil.getLoginUid());
            if (userInfo != null) {
                reportTitle = userInfo.nickName;
            }
        }

        selectedReportContent = "";

        // Built once. On later calls only the reported uid and the user ext param are updated, so
        // the content JSON and the video param keep their values from the first build.
        if (videoReportDialog == null) {
            videoReportDialog = new ReportPopupDialog(
                    getActivity(),
                    1, 31,
                    reportedUid,
                    buildReportContentJson(null),
                    buildUserExtParam(reportedUid),
                    buildReportedVideoParam(null),
                    null,
                    null,
                    true
            );
        } else {
            videoReportDialog.setReportedUid(reportedUid);
            videoReportDialog.setUserExtParam(buildUserExtParam(reportedUid));
        }


        // 设置点击dialog外部是否消失
        videoReportDialog.setCancelable(true);
        videoReportDialog.setCanceledOnTouchOutside(true);


        videoReportDialog.show();

    }

    /**
     * Posted through the main-looper handler because it is called from the background task and the
     * toast must be shown on the UI thread.
     */
    private void postReportFail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), com.duowan.mobile.entlive.R.string.str_report_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A missing activity leaves the network part empty, which gives a name starting with "_".
     */
    private String buildScreenshotFileName() {
        String networkType = "";
        if (getActivity() != null)
            networkType = NetworkUtil.getNetworkName(getActivity());
        String currentTime = "" + System.currentTimeMillis();
        String reportUid = "" + LoginUtil.getLoginUid();
        return networkType + "_" + currentTime + "_" + reportUid + "_android_mobileyy.jpg";
    }

    /**
     * Adds the virtual audience count to the online count of the current subSid; for example, 100
     * virtual and 25 online give 125. A missing mic UI core adds nothing.
     */
    public long getReportedOnlineNum() {
        long channelUserNum = 0;
        if (ICoreManagerBase.getCore(IMicUiCore.class) != null) {
            channelUserNum = ICoreManagerBase.getCore(IMicUiCore.class).getVirtualAudienceCount();
        }

        if (ICoreManagerBase.getChannelCore() != null) {
            long radioSid = ICoreManagerBase.getChannelCore().getChannelInfo().subSid;
            channelUserNum += ICoreManagerBase.getChannelCore().getOnlineNum(radioSid);
        }

        return channelUserNum;
    }

    /**
     * Acts only on events that carry REPORT_CONTEXT. A result of 0 sends statistics code 0; any
     * other result sends nothing.
     */
    @CoreEvent(value = IReportClient.class)
    public void onReport(int result, Map<String, String> extendInfo) {
        if (extendInfo == null || extendInfo.size() <= 0 || !extendInfo.containsKey(REPORT_CONTEXT)) {
            Logger2.info(TAG, "onReport extendInfo =" + extendInfo);
            return;
        }

        if (result == 0) {
            uploadReportResult(0);
        }
    }


    @CoreEvent(value = IReportUploadClient.class)
    public void onUploadFail(String context) {
        // Replies for other contexts, or with an empty context, are logged and dropped; a match
        // sends statistics code 1.
        if (StringUtil.isEmpty(context) || !context.equals(TAG)) {
            Logger2.info(TAG, "onUploadFail context = " + context);
            return;
        }
        uploadReportResult(1);
    }

    @CoreEvent(value = IReportUploadClient.class)
    public void onUploadSuccess(String uploadUrl, int styleId, String productId, String context) {
        // Only uploads started by this module continue on to the report submission.
        if (StringUtil.isEmpty(context) || !context.equals(TAG)) {
            Logger2.info(TAG, "onUploadSuccess context = " + context);
            return;
        }
        submitScreenshotReport(uploadUrl, styleId, productId);
    }

    /**
     * Submits the uploaded screenshot as a report event. reportTitle is replaced by productId and
     * keeps that value afterwards, so a later showUserReportDialog will not refill it. Nothing is
     * sent while the channel uid is 0 or less, and onReport then never fires.
     */
    private void submitScreenshotReport(String uploadUrl, int styleId, String productId) {
        topSid = ICoreManagerBase.getChannelCore().getChannelInfo().topSid;
        anchorUid = ICoreManagerBase.getChannelCore().getUid();
        reportTitle = productId;

        // The fields are set first because these builders read topSid, anchorUid and reportTitle.
        String content = buildReportContentJson(uploadUrl);
        String extPar = buildAnchorExtParam();
        String extProductParam = buildProductParam(uploadUrl, selectedReportContent);

        Logger2.info(TAG, "type=2" +
                "child=18" +
                "style=" + styleId +
                "anchoruid=" + anchorUid +
                "content=" + content +
                "extParUrlEncoder=" + extPar +
                "extProductParam" + extProductParam +
                "title=" + productId);

        if (anchorUid > 0) {
            Map<String, String> msg = new HashMap<>();
            // The marker onReport needs before it will send the success statistics.
            msg.put(REPORT_CONTEXT, TAG);
            // 举报截图
            ICoreManagerBase.getCore(IBasicFunctionCore.class)
                    .reportEvent(2,
                            18,
                            styleId,
                            anchorUid, content, extPar, extProductParam, msg);
        }
    }

    /**
     * Builds the report content JSON. With anchorUid 7 and topSid 9 the id is
     * "default_report_7_9", and "contents" holds a type-1 entry with the title and a type-2 entry
     * with the capture URL. org.json drops a key that is put with a null value, so a null
     * captureUrl leaves the type-2 entry with only "type".
     */
    private String buildReportContentJson(String captureUrl) {
        JSONObject obj = new JSONObject();
        try {
            Date date = new Date();
            // The time is kept to the minute, in the device's default time zone.
            String createTime = DateFormats.getDateFormat("yyyy-MM-dd HH:mm").format(date);
            obj.put("id", "default_report_" + anchorUid + "_" + topSid);
            obj.put("title", reportTitle);
            obj.put("type", 4);
            obj.put("createTime", createTime);

            JSONArray jsonArray = new JSONArray();
            JSONObject target = new JSONObject();
            target.put("type", 1);
            target.put("value", reportTitle);
            jsonArray.put(target);

            target = new JSONObject();
            target.put("type", 2);
            target.put("value", captureUrl);
            jsonArray.put(target);

            obj.put("contents", jsonArray);
        } catch (JSONException e) {
            // On a JSON error the keys added so far are still returned.
            Logger2.error(TAG, e);
        }

        return obj.toString();
    }

    /**
     * Uses the anchorUid and topSid fields, so it must run after they are refreshed.
     */
    private String buildAnchorExtParam() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", anchorUid);
            obj.put("sid", topSid);
            obj.put("appId", 15013);

        } catch (JSONException e) {
            Log.e("ReportModule", "Empty Catch on buildAnchorExtParUrlEncoder", e);
        }

        return obj.toString();
    }

    /**
     * Channel uid and topSid are read live, while suid is the uid passed in.
     */
    private String buildUserExtParam(long reportUid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("chid", 31);
            obj.put("uid", ICoreManagerBase.getChannelCore().getUid());
            obj.put("ruid", LoginUtil.getLoginUid());
            obj.put("suid", reportUid);
            obj.put("sid", ICoreManagerBase.getChannelCore().getChannelInfo().topSid);
        } catch (JSONException e) {
            Log.e("ReportModule", "Empty Catch on buildUserExtParUrlEncoder", e);
        }
        return obj.toString();
    }


    /**
     * Builds the product JSON for the screenshot report. extraData carries the dialog choice, and
     * "lianmaiUid" lists the first then the second lianmai uid. "reportedCaptureUrl" holds the one
     * uploaded URL.
     */
    private String buildProductParam(String uploadUrl, String selectContent) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("submitPhoneNum", "");
            obj.put("reportedLocation", "");
            obj.put("reportedPhoneNum", "");
            obj.put("extraData", selectContent);

            long videoId;
            long ssid;
            long reportedUid;
            long reportUid;
            int appId = 15013;
            JSONArray jsonArray = new JSONArray();
            // Without a mic core the lianmai array stays empty, the video id is 0 and the app id
            // keeps its default.
            if (ICoreManagerBase.getMicCore() != null) {
                videoId = ICoreManagerBase.getMicCore().getVideoId();

                reportUid = ICoreManagerBase.getMicCore().getFirstLianmaiUid();
                reportedUid = ICoreManagerBase.getMicCore().getSecondLianmaiUid();

                JSONObject target = new JSONObject();
                target.put("uid", reportUid);
                jsonArray.put(target);

                target = new JSONObject();
                target.put("uid", reportedUid);
                jsonArray.put(target);

                appId = ICoreManagerBase.getMicCore().getVideoAppId();
            } else {
                videoId = 0l;

            }

            obj.put("lianmaiUid", jsonArray);

            ssid = 0;

            // reportedSsid stays 0 when the channel core or its info is missing.
            if (ICoreManagerBase.getChannelCore() != null && ICoreManagerBase.getChannelCore().getChannelInfo() != null) {
                ssid = ICoreManagerBase.getChannelCore().getChannelInfo().subSid;
            }

            obj.put("reportedSid", topSid);
            obj.put("reportedSsid", ssid);
            obj.put("reportedVideoId", videoId);
            obj.put("reportedVideoAppid", appId);
            obj.put("reportedVideoTitle", reportTitle);
            obj.put("reportedVideoOnlineNum", getReportedOnlineNum());

            jsonArray = new JSONArray();

            JSONObject target = new JSONObject();
            target.put("url", uploadUrl);
            jsonArray.put(target);

            obj.put("reportedCaptureUrl", jsonArray);


        } catch (JSONException e1) {
            Logger2.error(TAG, e1);
        }
        return obj.toString();
    }

    /**
     * Same fields as buildProductParam but without extraData, and the URL comes from captureUrl.
     * showUserReportDialog passes null, so its single URL entry has no "url" key.
     */
    private String buildReportedVideoParam(String captureUrl) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("submitPhoneNum", "");
            obj.put("reportedLocation", "");
            obj.put("reportedPhoneNum", "");

            long videoId;
            long ssid;
            long reportedUid, reportUid;
            int appId = 15013;
            JSONArray jsonArray = new JSONArray();
            if (ICoreManagerBase.getMicCore() != null) {
                videoId = ICoreManagerBase.getMicCore().getVideoId();

                reportUid = ICoreManagerBase.getMicCore().getFirstLianmaiUid();
                reportedUid = ICoreManagerBase.getMicCore().getSecondLianmaiUid();

                JSONObject target = new JSONObject();
                target.put("uid", reportUid);
                jsonArray.put(target);

                target = new JSONObject();
                target.put("uid", reportedUid);
                jsonArray.put(target);

                appId = ICoreManagerBase.getMicCore().getVideoAppId();
            } else {
                videoId = 0l;

            }

            obj.put("lianmaiUid", jsonArray);

            ssid = 0;

            if (ICoreManagerBase.getChannelCore() != null && ICoreManagerBase.getChannelCore().getChannelInfo() != null) {
                ssid = ICoreManagerBase.getChannelCore().getChannelInfo().subSid;
            }

            obj.put("reportedSid", topSid);
            obj.put("reportedSsid", ssid);
            obj.put("reportedVideoId", videoId);
            obj.put("reportedVideoAppid", appId);
            obj.put("reportedVideoTitle", reportTitle);
            obj.put("reportedVideoOnlineNum", getReportedOnlineNum());

            jsonArray = new JSONArray();

            JSONObject target = new JSONObject();
            target.put("url", captureUrl);
            jsonArray.put(target);

            obj.put("reportedCaptureUrl", jsonArray);


        } catch (JSONException e1) {
            Logger2.error(TAG, e1);
        }
        return obj.toString();
    }


    /**
     * 统计举报截图的请求
     *
     * @param code 上传截图请求的结果
     *             0成功
     *             1失败
     */
    public void uploadReportResult(int code) {
        // Sends the statistics request only when anchorUid and the login uid are both above 0 and
        // a screenshot name exists. Code 0 sends "0", and any other code sends "1".
        long loginUid = LoginUtil.getLoginUid();
        if (anchorUid > 0 && loginUid > 0 && (!StringUtil.isBlank(screenshotFileName))) {
            HttpRequestParams requestParam = CommonParamUtil.getCommonParams();
            requestParam.put("uri", "UploadScreenshot");
            if (code == 0) {
                requestParam.put("code", "0");
            } else {
                requestParam.put("code", "1");
            }
            requestParam.put("uid", String.valueOf(loginUid));
            requestParam.put("pUid", String.valueOf(anchorUid));
            requestParam.put("topSid", ICoreManagerBase.getChannelCore().getChannelInfo().topSid + "");
            requestParam.put("subSid", ICoreManagerBase.getChannelCore().getChannelInfo().subSid + "");
            requestParam.put("fileName", screenshotFileName);
            // The full parameter map is logged only when debug logging is enabled.
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "requestParam = " + requestParam);

            // Replies are only logged, whether the request succeeds or fails; nothing is retried
            // and the user sees nothing.
            HttpRequestManager.getInstance().request(LinkUriProvider.SUPERVISION_STATISTICS_URL, requestParam, new ResponseListener<String>() {
                @Override
                public void onResponse(String str) {
                    Logger2.info(this, "report success");

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {
                    Logger2.info(this, "report failed");

                }
            });
        }
    }

    @Override
    public void detach() {
        // Only reportDialog is cleared, so the next showReportDialog or showDefaultReportDialog
        // builds a new one; videoReportDialog is kept.
        super.detach();
        if(reportDialog != null)
            reportDialog = null;
    }
}
