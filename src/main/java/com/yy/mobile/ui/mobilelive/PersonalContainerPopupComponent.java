/*
 * Shows a user's personal page in a dialog anchored to the bottom of the screen. newInstance
 * stores the uid in the arguments, and onCreate reads it back, falling back to saved state.
 * onCreateView embeds a PersonalPageComponent for that uid as a child fragment whose external
 * clicks dismiss the dialog. onCreateDialog sets the window's size, position, animation and
 * transparency.
 */
package com.yy.mobile.ui.mobilelive;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.profile.PersonalPageComponent;

public class PersonalContainerPopupComponent extends PopupComponent {

    public static final String EXTRA_UID = "extra_uid";

    public static final String TAG = "Personal_Container_Popup_Component";

    private View rootView = null;

    private long userId = 0;

    public static PersonalContainerPopupComponent newInstance(long uid) {
        PersonalContainerPopupComponent instance = new PersonalContainerPopupComponent();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, uid);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Shows nothing if a fragment with the same tag is already in the manager, so repeated
        // requests do not stack duplicate popups.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(PopupComponent.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // Arguments take priority over saved state. newInstance always sets them, so the
        // saved-state branch applies only to instances created another way; a missing key keeps
        // the default 0.
        if (getArguments() != null) {
            userId = getArguments().getLong(EXTRA_UID, userId);
        } else if (savedInstanceState != null) {
            userId = savedInstanceState.getLong(EXTRA_UID, userId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the uid so the saved-state branch in onCreate can restore it.
        outState.putLong(EXTRA_UID, userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personal_container, null);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        PersonalPageComponent fragment = PersonalPageComponent.newInstance(userId, false);
        fragment.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
        // The embedded page hides its private chat button, and its external clicks close this
        // popup through dismissPopup.
        fragment.showPrivateChatBtn(false);
        transaction.replace(R.id.fl_personal_container, fragment, "Personal_Page_Tab_Fragment");
        transaction.addToBackStack(null);
        // The commit tolerates state loss, so the embed proceeds even if the host state was
        // already saved.
        transaction.commitAllowingStateLoss();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside cancels; the window is full-screen-flagged, undimmed, full width,
        // wrapped in height and pinned to the bottom over a transparent background.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    public void dismissPopup() {
        // Dismisses with state loss allowed, matching the state-loss commit used for the embedded
        // page.
        dismissAllowingStateLoss();
    }
}
