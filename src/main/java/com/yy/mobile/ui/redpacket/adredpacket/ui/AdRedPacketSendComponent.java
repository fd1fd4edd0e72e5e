/*
 * Shows a popup dialog that lists the ad red packet configs from the controller's preset info and
 * sends the one the user checks. The send button reads the checked row and calls RedPacketCore.
 * The result comes back through onSendAdRedPacketRsp or onRedPacketReqError. isSending and
 * sendingConfig link the click to those callbacks. They block a second request while one is
 * pending and mark the sent config disabled on success. A disabled config makes its row
 * non-selectable, greyed out and shown with the sent icon.
 */
package com.yy.mobile.ui.redpacket.adredpacket.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.redpacket.ListenerProvider;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.redpacket.PageCategory;
import com.yy.mobile.ui.redpacket.PageStat;
import com.yy.mobile.ui.redpacket.RedPacketController;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.widget.AdapterBase;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.redpacket.AdConfigInfo;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.redpacket.PreRedPacketInfo;
import com.garvato.core.redpacket.RedPacketCore;

import java.util.Map;

public class AdRedPacketSendComponent extends BasePopupComponent implements ListenerProvider {
    public static final String TAG = "AdRedPacketSendComponent";

    /**
     * Reads adRedPacketInfo live on every call rather than holding its own copy of the config
     * list.
     */
    SendListAdapter adapter;
    ListView listView;
    Button sendButton;

    /**
     * Set when a request goes out; cleared by either response callback. While it is true, send
     * clicks only show a toast.
     */
    boolean isSending = false;

    /**
     * Config of the request in flight; the success response consumes it and sets it back to null.
     */
    AdConfigInfo sendingConfig;

    PreRedPacketInfo adRedPacketInfo;
    View rootView;

    private PageStat pageStat = new PageStat();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);

        // Taken once at creation. If it is null, the adapter reports zero rows.
        adRedPacketInfo = RedPacketController.getInstance().getPresetInfo();
        pageStat.category = PageCategory.S;
        pageStat.enabled = false;
        pageStat.pageName = this.getClass().getCanonicalName();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        // The dialog closes on an outside touch and is drawn without title, background or dimming.
        // Its size is fixed at 209 by 260 dp, converted to pixels for the current screen.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.slide_shake_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        float width = 209f;
        float height = 260f;
        dialog.getWindow().setLayout(DensityUtil.dip2px(getContext(), width), DensityUtil
                .dip2px(getContext(), height));
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.adredpacket_send_layout, container, false);
        rootView.findViewById(com.garvato.liveapi.R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSending) {
                    YLog.info(TAG, "-> send click isLoading");
                    showToast("正在发送红包!");
                } else {
                    // ListView returns INVALID_POSITION (-1) when nothing is checked, and
                    // getAdConfigInfo maps that to null, which leads to the toast branch.
                    AdConfigInfo selected = adapter.getAdConfigInfo(listView.getCheckedItemPosition());
                    YLog.info(TAG, "-> send click selected " + selected);
                    if (selected != null) {
                        // Popularity stays 0 when there is no preset info.
                        long popularity = 0;
                        if (adRedPacketInfo != null) {
                            popularity = adRedPacketInfo.getRealPopularity();
                        }
                        isSending = true;
                        sendingConfig = selected;
                        // With exactly one config the dialog closes as soon as the request goes
                        // out. With more it stays open so the response can mark the sent row.
                        if (adapter.getCount() == 1) {
                            dismissAllowingStateLoss();
                        }
                        // Sends the logged-in uid, the popularity and the config id; the reply
                        // arrives through the two core-event methods below.
                        ICoreManagerBase.getCore(RedPacketCore.class)
                                .sendAdRedPacketReq(LoginUtil.getUid(), popularity, selected.id);
                    } else {
                        isSending = false;
                        showToast("请选择要发放的红包");
                    }
                }
            }
        });
        listView = (ListView) rootView.findViewById(R.id.list);
        adapter = new SendListAdapter() ;
        listView.setAdapter(adapter);
        return rootView;
    }

    @CoreEvent(IRedPacketClient.class)
    public void onSendAdRedPacketRsp(int result, long redPacketId, Map<String, String> data) {
        // Cleared first, whatever the result, so the button works again after success or failure.
        isSending = false;
        YLog.info(TAG, "->onSendRedPacketRsp result=%d", result);
        if (result == 0) {
            // The row marked as sent is the one that was sent, not whichever one is checked now.
            AdConfigInfo selected = sendingConfig != null ? sendingConfig : adapter.getAdConfigInfo(listView.getCheckedItemPosition());
            sendingConfig = null;
            YLog.info(TAG, "-> send click " + selected);
            if (selected != null) {
                // A false enable makes isEnabled false and bindView grey the row. Unchecking the
                // row means the next click with no new choice gets the selection toast.
                selected.enable = false;
                if (listView != null && adapter != null) {
                    adapter.notifyDataSetChanged();
                    listView.setItemChecked(listView.getCheckedItemPosition(), false);
                }
            }
        } else {
            // Shows the server's "errmsg" when the data map carries one; otherwise it falls back
            // to the generic failure string.
            if (null == data || data.get("errmsg") == null) {
                showToast(R.string.red_packet_send_fail);
            } else {
                showToast(data.get("errmsg"));
            }
        }
    }


    @CoreEvent(IRedPacketClient.class)
    public void onRedPacketReqError() {
        // Timeout path: it only clears the flag and shows a toast. Nothing in the list changes.
        isSending = false;
        YLog.info(TAG, "->onRedPacketReqError timeout!");
        showToast("发送超时了");
    }

    @Override
    public PageStat getPageStat() {
        return pageStat;
    }

    /**
     * Adapter over adRedPacketInfo's config list; the row position equals the list index.
     */
    private class SendListAdapter extends AdapterBase {
        @Override
        public Object getItem(int position) {
            return getAdConfigInfo(position);
        }

        @Override
        public int getCount() {
            return adRedPacketInfo != null && adRedPacketInfo.getAdConfigInfos() != null ? adRedPacketInfo.getAdConfigInfos().size() : 0;
        }

        public AdConfigInfo getAdConfigInfo(int position) {
            // Returns null for a position outside 0 to size-1 or for an empty or null list; for
            // example, -1 or a position equal to the size both give null.
            return position >= 0 && adRedPacketInfo != null && !CollectionUtil.isEmpty(adRedPacketInfo.getAdConfigInfos())
                    && position < adRedPacketInfo.getAdConfigInfos().size() ? adRedPacketInfo.getAdConfigInfos().get(position) : null;
        }

        @Override
        public boolean isEnabled(int position) {
            AdConfigInfo adConfigInfo = getAdConfigInfo(position);
            // ListView will not click or check a disabled row; positions with no config count as
            // enabled.
            return adConfigInfo != null ? adConfigInfo.enable : true;
        }

        @Override
        public View newView(ViewGroup parent, int position) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.adrepacket_send_list_item, parent, false);
        }

        @Override
        public void bindView(ViewHolder holder, int position) {
            CheckedTextView checkedTextView = (CheckedTextView) holder.findView(R.id.ct);
            TextView textView = (TextView) holder.findView(R.id.tv_name);
            ImageView sendView = (ImageView) holder.findView(R.id.iv_send);
            // Reset to GONE on every bind because row views are recycled; only disabled configs
            // turn it back on.
            sendView.setVisibility(View.GONE);
            AdConfigInfo adConfigInfo = getAdConfigInfo(position);
            if (adConfigInfo != null) {
                if (adConfigInfo.name != null) {
                    textView.setText(adConfigInfo.name);
                }
                if (adConfigInfo.enable) {
                    checkedTextView.setEnabled(true);
                    textView.setTextColor(0xff630d16);
                } else {
                    checkedTextView.setEnabled(false);
                    textView.setTextColor(0xffede3e3);
                    sendView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
