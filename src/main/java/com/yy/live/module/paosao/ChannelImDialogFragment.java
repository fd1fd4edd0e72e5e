package com.yy.live.module.paosao;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * The fan group's chat, opened from the room. The chat itself is the host's IM; this dialog names
 * the group the user belongs to.
 */
public class ChannelImDialogFragment extends DialogFragment {

    private static final String KEY_GROUP_ID = "group_id";

    public static ChannelImDialogFragment newInstance(long groupId) {
        ChannelImDialogFragment dialog = new ChannelImDialogFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_GROUP_ID, groupId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long groupId = getArguments() != null ? getArguments().getLong(KEY_GROUP_ID) : 0;
        return new AlertDialog.Builder(getActivity())
                .setTitle("跑骚团群聊")
                .setMessage("群号 " + groupId)
                .setPositiveButton("知道了", null)
                .create();
    }
}
