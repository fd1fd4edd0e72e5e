package com.yy.live.module.paosao.wishtask;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;

/**
 * The rules of the fan group's wish task, closed by its "I know" button.
 */
public class WishIntroductionDialog extends DialogFragment {

    private static final String KEY_LANDSCAPE = "landscape";

    public static WishIntroductionDialog newInstance(boolean landscape) {
        WishIntroductionDialog dialog = new WishIntroductionDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_LANDSCAPE, landscape);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean landscape = getArguments() != null && getArguments().getBoolean(KEY_LANDSCAPE);
        View view = inflater.inflate(landscape ? R.layout.layout_wish_intruction_landscape : R.layout.layout_wish_instruction, container, false);
        view.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
