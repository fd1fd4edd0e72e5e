// Stand-in for the host app's report dialog: a list of report reasons; picking one asks the before-report listener,
// then reports (itself, when built with the report's parameters) and tells the item listener.
package com.yy.mobile.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class ReportPopupDialog extends Dialog {

    public interface OnReportItemClickListener {
        void onReportItemClick(int reportId, String content);
    }

    /** Asked before a report goes ahead: true stops it. The callers name the callback either way. */
    public interface BeforeReportListener {
        default boolean beforeReport(int reportId) {
            return false;
        }

        default boolean onBeforeReport(int reportId) {
            return beforeReport(reportId);
        }
    }

    /** The reasons offered, by id. */
    private static final int[] REASON_IDS = {1, 2, 3, 4, 5};
    private static final String[] REASONS = {"Pornography", "Politics", "Violence", "Fraud", "Other"};

    private final boolean atBottom;
    private final boolean reportsItself;
    private int type;
    private int child;
    private long reportedUid;
    private String content;
    private String userExtParam;
    private String videoParam;
    private String title;
    private String reportContext;
    private OnReportItemClickListener onReportItemClickListener;
    private BeforeReportListener beforeReportListener;

    public ReportPopupDialog(Context context) {
        this(context, false);
    }

    /** @param atBottom true shows the reasons as a sheet along the bottom of the screen, false in the middle. */
    public ReportPopupDialog(Context context, boolean atBottom) {
        super(context);
        this.atBottom = atBottom;
        this.reportsItself = false;
        build();
    }

    /** A dialog that sends the report itself, with these parameters and the picked reason as its column. */
    public ReportPopupDialog(Context context, int type, int child, long reportedUid, String content,
                             String userExtParam, String videoParam, String title, String reportContext,
                             boolean atBottom) {
        super(context);
        this.atBottom = atBottom;
        this.reportsItself = true;
        this.type = type;
        this.child = child;
        this.reportedUid = reportedUid;
        this.content = content;
        this.userExtParam = userExtParam;
        this.videoParam = videoParam;
        this.title = title;
        this.reportContext = reportContext;
        build();
    }

    public void setOnReportItemClickListener(OnReportItemClickListener listener) {
        onReportItemClickListener = listener;
    }

    public void setBeforeReportListener(BeforeReportListener listener) {
        beforeReportListener = listener;
    }

    public void setReportedUid(long reportedUid) {
        this.reportedUid = reportedUid;
    }

    public void setUserExtParam(String userExtParam) {
        this.userExtParam = userExtParam;
    }

    private void build() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < REASONS.length; i++) {
            final int reportId = REASON_IDS[i];
            final String reason = REASONS[i];
            list.addView(row(reason, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report(reportId, reason);
                }
            }));
        }
        list.addView(row(context.getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(list);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(atBottom ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(atBottom ? Gravity.BOTTOM : Gravity.CENTER);
        }
    }

    private TextView row(String text, View.OnClickListener listener) {
        TextView row = new TextView(getContext());
        int padding = DensityUtil.dpToPx(getContext(), 14);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.BLACK);
        row.setText(text);
        row.setOnClickListener(listener);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void report(int reportId, String reason) {
        dismiss();
        if (beforeReportListener != null && beforeReportListener.onBeforeReport(reportId)) {
            return;
        }
        if (reportsItself) {
            Map<String, String> values = new HashMap<>();
            if (title != null) {
                values.put("title", title);
            }
            if (reportContext != null) {
                values.put("ReportContext", reportContext);
            }
            IBasicFunctionCore core = ICoreManagerBase.getCore(IBasicFunctionCore.class);
            if (core != null) {
                core.reportEvent(type, child, reportId, reportedUid, content, userExtParam, videoParam, values);
            }
        }
        if (onReportItemClickListener != null) {
            onReportItemClickListener.onReportItemClick(reportId, reason);
        }
    }
}
