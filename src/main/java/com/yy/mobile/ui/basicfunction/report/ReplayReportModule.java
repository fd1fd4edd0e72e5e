/*
 * Lets a viewer report a replay. It shows a report dialog, shrinks and uploads a screenshot when a
 * reason is picked, then files the report with the uploaded URL and shows the outcome. Control
 * runs from showReportDialog to beforeReport (compress, then upload with context TAG), then
 * onUploadSuccess, reportReplay and reportEvent, and ends in onReport with a success or failure
 * toast. The upload and report callbacks carry a context, and each one filters on the TAG context
 * or the ReportContext key, acting only on this module's requests. Title, anchor uid and pid are
 * fixed at construction, while the playback position can be updated until the upload completes.
 */
package com.yy.mobile.ui.basicfunction.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.widget.dialog.ReportPopupDialog;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.FileExistUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.report.IReportClient;
import com.garvato.core.report.IReportCore;
import com.garvato.core.report.IReportUploadClient;
import com.garvato.liveapi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayReportModule extends BaseModule {
    private static final String TAG = "ReplayReportModule";

    private ReportPopupDialog reportDialog;
    private String title;
    /**
     * Playback position in milliseconds. It is read only when the report is built after upload
     * success, so the latest setPositionMs value at that moment is what gets reported.
     */
    private int positionMs;
    private long anchorUid;
    private String pid;
    private static final String REPORT_CONTEXT_KEY = "ReportContext";

    private Toast toast;

    public ReplayReportModule(Activity activity, String replayTitle, int positionMs, long anchorUid, String pid) {
        super(activity);
        title = replayTitle;
        this.positionMs = positionMs;
        this.anchorUid = anchorUid;
        this.pid = pid;
        toast = new Toast(activity);
    }

    public void setPositionMs(int positionMs) {
        this.positionMs = positionMs;
    }

    /**
     * The dialog is created once and reused, but its listeners are set again on each call. The
     * screenshot path in beforeReport is therefore the one from the most recent call.
     */
    public void showReportDialog(final String screenshotPath) {
        if (reportDialog == null) {
            reportDialog = new ReportPopupDialog(getActivity());
        }

        if (reportDialog != null) {
            reportDialog.setOnReportItemClickListener(new ReportPopupDialog.OnReportItemClickListener() {
                @Override
                public void onReportItemClick(int reportId, String reportContext) {
                }
            });
            reportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Tells the live core the dialog closed, whether it was dismissed by a report,
                    // cancel or outside touch.
                    ICoreManagerBase.getCore(IMobileLiveCore.class).onReportDialogDismiss();

                }
            });
            reportDialog.setBeforeReportListener(new ReportPopupDialog.BeforeReportListener() {
                @Override
                public boolean beforeReport(final int reportId) {
                    // Without an activity nothing is compressed or uploaded, so no report follows
                    // for that pick.
                    if (getActivity() == null) {
                        Logger2.info(this, "Activity = " + getActivity(), new Object[0]);
                    } else {
                        compressScreenshot(screenshotPath);
                        Logger2.info(TAG, "uploadScreenshot path=" + screenshotPath, new Object[0]);
                        // TAG is passed as the upload context, which is what onUploadSuccess and
                        // onUploadFail compare against.
                        CoreFactory.getCore(IReportCore.class).uploadScreenshot(screenshotPath, reportId, title, TAG);
                    }
                    return false;
                }
            });
        }
        reportDialog.setCancelable(true);
        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.show();
    }

    private static final float MAX_WIDTH = 720;

    /**
     * Overwrites the screenshot file in place as a PNG, after decoding it downscaled by an integer
     * factor. Any exception while decoding or saving is only logged, and the original file is then
     * uploaded as it is.
     */
    private void compressScreenshot(String screenshotPath) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 只解析bitmap信息到options里
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(screenshotPath, opts);

        opts.inJustDecodeBounds = false;
        int picWidth = opts.outWidth;
        int picHeight = opts.outHeight;

        int maxPreviewImageSize = (int) MAX_WIDTH;
        int ratio = 1;
        // The factor is the whole part of width/720 plus one. A width of 1080 gives 1 + 1 = 2 and
        // a width of 1440 gives 2 + 1 = 3, while 720 or less keeps 1.
        if (picWidth > maxPreviewImageSize) {
            ratio = (int) (picWidth / MAX_WIDTH) + 1;
        }
        opts.inSampleSize = ratio > 0 ? ratio : 1; // 设置缩放比例
        try {
            // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

            Bitmap bitmap = BitmapFactory.decodeFile(screenshotPath, opts);
            FileExistUtils.saveBitmap(bitmap, screenshotPath, Bitmap.CompressFormat.PNG, 100);
        } catch (Exception e) {
            Logger2.error(TAG, "compress faild " + e.toString(), new Object[0]);
        }
    }

    /**
     * 举报结果的回调
     *
     * @param code         - 0：as_ok 1：as_failure
     */
    @CoreEvent(coreClientClass = IReportClient.class)
    public void onReport(int code, Map<String, String> extendedInfo) {

        // Only reports sent by reportReplay carry the ReportContext key. Results without it are
        // logged and ignored, and the key's value is not checked.
        if (extendedInfo == null || extendedInfo.size() <= 0 || !extendedInfo.containsKey(REPORT_CONTEXT_KEY)) {
            Logger2.info(TAG, "onReport extendInfo =" + extendedInfo, new Object[0]);
            return;
        }
        Logger2.info(TAG, "onReport code =" + code, new Object[0]);
        // Code 0 counts as success and any other value as failure.
        if (code == 0) {
            Toast.makeText(getActivity(), R.string.str_report_success_new, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.str_report_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(coreClientClass = IReportUploadClient.class)
    public void onUploadFail(String context) {
        // Upload failures with any other context belong to other senders and are only logged.
        if (!StringUtil.isNullOrEmpty(context) && context.equals(TAG)) {
            Logger2.info(TAG, "onUploadFail", new Object[0]);
            Toast.makeText(getActivity(), R.string.str_report_failed, Toast.LENGTH_SHORT).show();
        } else {
            Logger2.info(TAG, "onUploadFail context = " + context, new Object[0]);
        }
    }

    @CoreEvent(coreClientClass = IReportUploadClient.class)
    public void onUploadSuccess(String url, int id, String title, String context) {
        if (!StringUtil.isNullOrEmpty(context) && context.equals(TAG)) {
            // The id returned with the upload is the reportId chosen in the dialog. It goes on as
            // the report's style/brief value.
            reportReplay(url, id, title);
        } else {
            Logger2.info(TAG, "onUploadSuccess context = " + context, new Object[0]);
        }
    }


    /**
     * Sends report type 2, child 19, with three JSON strings. The context map marks the result so
     * onReport can recognise it.
     */
    private void reportReplay(final String url, int brief, String title) {
        String contentJson = buildContentJson(url);
        String extParUrlEncoder = buildExtParJson();
        String extProductParam = buildExtProductJson(url);

        Logger2.info(TAG, "type=2" + "child=19" + "style=" + brief + "anchoruid=" + anchorUid + "content=" + contentJson + "extParUrlEncoder="
                + extParUrlEncoder + "extProductParam" + extProductParam + "title=" + title, new Object[0]);
        Map<String, String> reportContext = new HashMap<String, String>();
        reportContext.put(REPORT_CONTEXT_KEY, TAG);
        ICoreManagerBase.getCore(IBasicFunctionCore.class).reportEvent(2, 19, brief, anchorUid, contentJson, extParUrlEncoder, extProductParam, reportContext);
    }

    private String buildContentJson(final String url) {
        JSONObject jsonObj = new JSONObject();
        try {
            Date date = new Date();
            SimpleDateFormat sdf = DateFormats.getDateFormat("yyyy-MM-dd HH:mm");
            String createTime = sdf.format(date);
            // The id is "r_" plus the current epoch milliseconds. createTime uses minute
            // precision.
            jsonObj.put("id", "r_" + System.currentTimeMillis());
            jsonObj.put("title", title);
            jsonObj.put("type", 3);
            jsonObj.put("createTime", createTime);

            // Holds a single entry of type 2 whose value is the uploaded screenshot URL.
            JSONArray contentArray = new JSONArray();
            JSONObject picContent = new JSONObject();
            picContent.put("type", 2);
            picContent.put("value", url);
            contentArray.put(picContent);
            jsonObj.put("contents", contentArray);
        } catch (JSONException e) {
            Logger2.logException(TAG, e);
        }
        return jsonObj.toString();
    }

    private String buildExtParJson() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", anchorUid);
            jsonObj.put("pid", pid);
        } catch (JSONException e) {
            Log.e(TAG, "Empty Catch on buildExtParUrlEncoder", e);
        }
        return jsonObj.toString();
    }

    private String buildExtProductJson(String url) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Integer division drops the milliseconds, e.g. 3725400 ms becomes 3725 seconds, shown
            // as "62:05".
            String captureTime = formatTime(positionMs / 1000);
            jsonObj.put("captureTime", captureTime);
        } catch (JSONException e) {
            Logger2.logException(TAG, e);
        }
        return jsonObj.toString();
    }

    /**
     * Hours are folded into minutes instead of shown separately. For 3725 seconds, seconds = 3725
     * % 3600 % 60 = 5 and minutes = 125 / 60 + 1 * 60 = 62, giving "62:05".
     */
    public String formatTime(long time) {

        long secondsLong = (time % 3600) % 60;
        long minutesLong = (time % 3600) / 60;
        long hourtesLong = (time / 3600) * 60;

        int minutes = (int) minutesLong + (int) hourtesLong;
        int seconds = (int) secondsLong;
        return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    /**
     * Pads only one-character results, so 7 gives "07" while 62 or 123 stay unchanged.
     */
    public String padTwoDigits(int num) {
        String result = num + "";
        if (result.length() == 1) {
            result = "0" + result;
        }

        return result;
    }
}
