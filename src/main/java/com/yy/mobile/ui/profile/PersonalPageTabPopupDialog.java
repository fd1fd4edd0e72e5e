/*
 * Hosts a PersonalPageTabComponent for one uid inside a full-screen, transparent popup dialog.
 * show adds the dialog only when no fragment already holds the given tag, and logs failures
 * instead of throwing. Each onCreateView commits a new tab component whose external click listener
 * dismisses the dialog. The dialog also closes when the screen turns to portrait while it is
 * visible, and on an IAuthClient kick-off event.
 */
package com.yy.mobile.ui.profile;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.auth.IAuthClient;

public class PersonalPageTabPopupDialog extends BasePopupComponent {
    public static final String DIALOG_TAG = "Personal_PageTab_Popup_Dialog";
    public static final String EXTRA_UID = "extra_uid";
    private View rootView = null;
    private long uid = 0;

    public static PersonalPageTabPopupDialog newInstance(long uid) {
        PersonalPageTabPopupDialog dialog = new PersonalPageTabPopupDialog();
        Bundle b = new Bundle();
        b.putLong(EXTRA_UID, uid);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // The tag check keeps repeated show calls with the same tag from stacking a second dialog.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(this, tag);
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger2.error(this, "checkFragmentManager IllegalStateException " + e);
            } catch (Exception e) {
                Logger2.error(this, "checkFragmentManager Exception " + e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments win over saved state; if both are missing, uid stays 0.
        if (getArguments() != null) {
            uid = getArguments().getLong(EXTRA_UID, uid);
        } else if (savedInstanceState != null) {
            uid = savedInstanceState.getLong(EXTRA_UID, uid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across calls, but each call commits a new tab component that
        // replaces the previous one under FRAGMENT_TAG and adds an entry to the child back stack.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_personal_page_tab_dialog, container, false);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        PersonalPageTabComponent component = PersonalPageTabComponent.newInstance(uid);
        component.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        transaction.replace(R.id.rl_personal_page_tab_dialog, component, PersonalPageTabComponent.FRAGMENT_TAG);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title, dismissal on outside touch, a transparent background with no dimming behind
        // it, and full-screen flags.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_UID, uid);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to portrait while the dialog is visible dismisses it; landscape leaves it
        // open.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.isVisible()) {
                dismissDialog();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    /**
     * Uses the state-loss-tolerant dismiss so it does not throw if called after state has been
     * saved.
     */
    public void dismissDialog() {
        this.dismissAllowingStateLoss();
    }

    /**
     * Dismisses on any kick-off, whatever the reason or user type.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] reason, int userType) {
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
