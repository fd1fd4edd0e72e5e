/*
 * Shows a pop-up that asks the user to confirm forwarding an anchor's wish. newInstance packs the
 * arguments, onCreate reads them back, onCreateView inflates the layout, and onViewCreated binds
 * the buttons and fills the detail text. Send asks the wish-task core to forward the wish, using
 * the channel's anchor uid, the logged-in YY id and a message id from the IM core. The dialog
 * closes on cancel or when the IWishsTaskClient event onReceiveWishForward arrives.
 */
package com.yy.live.module.paosao;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.im.IImCore;
import com.garvato.core.paosao.IWishsTaskClient;
import com.garvato.core.paosao.PaoSaoCore;
import com.garvato.core.paosao.IWishsTask;

public class ForwardWishDialogFragment extends BasePopupComponent implements View.OnClickListener {
    private View rootView;
    private TextView detailText;
    private Button cancelButton;
    private Button sendButton;
    private long teamId;
    private String wishMessage;
    private String anchorNickName;

    /**
     * Creates the fragment with no arguments, so onCreate skips reading them. teamId stays 0 and
     * both strings stay null.
     */
    @Deprecated
    public static ForwardWishDialogFragment newEmptyInstance() {
        return new ForwardWishDialogFragment();
    }

    /**
     * The values travel in a Bundle so they survive the system recreating the fragment. These keys
     * must match the ones read in onCreate.
     */
    public static ForwardWishDialogFragment newInstance(long teamId, String wishMessage, String anchorNickName) {
        ForwardWishDialogFragment fragment = new ForwardWishDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("teamId", teamId);
        bundle.putString("wishMessage", wishMessage);
        bundle.putString("anchorNickName", anchorNickName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Bundle that lacks a key still yields a value: 0 for the id and an empty string for
        // each text.
        if (getArguments() != null) {
            teamId = getArguments().getLong("teamId", 0);
            wishMessage = getArguments().getString("wishMessage", "");
            anchorNickName = getArguments().getString("anchorNickName", "");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside closes this dialog. requestWindowFeature has to run before the dialog
        // gets its content view, which is why it is called here. The transparent background leaves
        // only the inflated layout visible.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_dialog_wish_forward, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onBindViews();
    }

    /**
     * Depends on rootView, which onCreateView sets, so it must run after that. The text is a fixed
     * wish prefix, then the anchor nickname, then the wish message.
     */
    public void onBindViews() {
        detailText = (TextView) rootView.findViewById(R.id.wish_detail_tv);
        cancelButton = (Button) rootView.findViewById(R.id.forward_cancel_bt);
        sendButton = (Button) rootView.findViewById(R.id.forward_send_bt);

        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        detailText.setText("[心愿]主播 " + anchorNickName + " ：" + wishMessage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forward_cancel_bt:
                dismiss();
                break;
            // Send does not dismiss the dialog. It stays open until the result event below
            // arrives.
            case R.id.forward_send_bt:
                long anchorUid = ICoreManagerBase.getChannelCore().getAnchorUid();
                long yyid = LoginUtil.getYyId();
                long msgId = ICoreManagerBase.getCore(IImCore.class).getMsgId();
                ICoreManagerBase.getCore(IWishsTask.class)
                        .forwardWish(anchorUid, teamId, yyid, msgId);
                break;
        }
    }

    /**
     * Receives the forward result through the core event system. Any result code, zero or not,
     * dismisses the dialog, and the channel and author ids go unused.
     */
    @CoreEvent(value = IWishsTaskClient.class)
    public void onReceiveWishForward(int result, long topCid, long subCid, long wishAuthorUid) {
        if (result == 0) {
            dismiss();
        } else {
            dismiss();
        }
    }


}
