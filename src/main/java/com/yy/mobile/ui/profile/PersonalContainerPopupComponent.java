/*
 * Shows a user's personal tab page as a popup that spans the width of the screen and sits at the
 * bottom. newInstance packs the uid into the arguments, onCreate reads it back, and onCreateView
 * hosts a PersonalPageTabComponent for that uid inside a child fragment transaction.
 * onCreateDialog shapes the window. dismissPopup is the single close path, used by the child's
 * click listener and by the kick-off event. show and dismissPopup both use calls that tolerate
 * state loss, so they do not throw after the host has saved its state.
 */
package com.yy.mobile.ui.profile;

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
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.auth.IAuthClient;

public class PersonalContainerPopupComponent extends BasePopupComponent {

    public static final String TAG = "Personal_Container_Popup_Component";

    public static final String EXTRA_UID = "extra_uid";

    private View rootView = null;
    private long uid = 0L;

    /**
     * The uid travels in the arguments bundle so the framework can restore it on re-creation. For
     * example, newInstance(12345L) stores extra_uid=12345, which onCreate later reads back.
     */
    public static PersonalContainerPopupComponent newInstance(long uid) {
        PersonalContainerPopupComponent personalContainerPopupDialog = new PersonalContainerPopupComponent();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, uid);
        personalContainerPopupDialog.setArguments(bundle);
        return personalContainerPopupDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A fragment already registered under this tag means the popup is showing or pending, so a
        // second call adds nothing.
        if (manager.findFragmentByTag(tag) == null) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                // A plain commit throws IllegalStateException once the manager has saved state,
                // and commitAllowingStateLoss avoids that. Any other failure is only logged, so
                // show can return without displaying anything.
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger2.log(this, "checkFragmentManager IllegalStateException " + e);
            } catch (Exception e) {
                Logger2.log(this, "checkFragmentManager Exception " + e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // Arguments take priority over saved state, and the saved bundle is read only when no
        // arguments were set. If neither source holds extra_uid, uid stays 0.
        if (getArguments() != null) {
            uid = getArguments().getLong(EXTRA_UID, uid);
        } else if (savedInstanceState != null) {
            uid = savedInstanceState.getLong(EXTRA_UID, uid);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes uid under the same key that the saved-state branch of onCreate reads.
        outState.putLong(EXTRA_UID, uid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_personal_container, null);

        FragmentTransaction ft = getChildFragmentManager()
                .beginTransaction();
        PersonalPageTabComponent personalPageTabFragment = PersonalPageTabComponent.newInstance(uid);
        personalPageTabFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // replace removes whatever the container already holds before adding the tab page, so a
        // re-created view does not stack copies. A click in the child closes the whole popup.
        ft.replace(R.id.fl_personal_container, personalPageTabFragment,
                "Personal_Page_Tab_Fragment");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();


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

        // Touching outside the window cancels the popup.
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // These window settings apply a full-screen flag, remove dimming, set full width with
        // content height, and pin the window to the bottom. The popup covers the lower part of the
        // screen without darkening what is above it.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void dismissPopup() {
        dismissAllowingStateLoss();
    }

    /**
     * Closes the popup on an IAuthClient kick-off event; reason and clientType are ignored.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] reason, int clientType) {
        dismissPopup();
    }
}
