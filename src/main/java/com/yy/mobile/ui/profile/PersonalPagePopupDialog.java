/*
 * Shows a user's personal page in a full-screen, title-less dialog with a transparent background,
 * built from uid, dimBehind and haveChat. newInstance writes these values into the arguments,
 * onCreate reads them back with defaults, and onCreateView embeds a PersonalPageComponent for that
 * uid. Unlike the bottom popup, this class sets no dialog style and no window size or gravity, so
 * its size and position come from the dialog's defaults. It closes through dismissPopup on a child
 * click, on a kick-off event, or when the device turns to portrait while it is visible.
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

public class PersonalPagePopupDialog extends BasePopupComponent {

    /**
     * Shares its value with PersonalPagePopupComponent.TAG, so show with this tag treats either
     * class already registered under it as present.
     */
    public static final String TAG = "Personal_PageTab_Popup_Dialog";

    public static final String EXTRA_UID = "extra_uid";
    public static final String FLAG_DIM_BEHIND = "flag_dim_behind";
    public static final String FLAG_HAVE_CHAT = "flag_have_chat";

    private View rootView = null;
    private long uid = 0L;
    private boolean dimBehind = false;
    private boolean haveChat = true;

    public static PersonalPagePopupDialog newInstance(long uid) {
        PersonalPagePopupDialog personalPagePopupDialog = new PersonalPagePopupDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, uid);

        personalPagePopupDialog.setArguments(bundle);

        return personalPagePopupDialog;
    }

    public static PersonalPagePopupDialog newInstance(long uid, boolean dimBehind) {
        PersonalPagePopupDialog personalPagePopupDialog = new PersonalPagePopupDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, uid);
        bundle.putBoolean(FLAG_DIM_BEHIND, dimBehind);
        personalPagePopupDialog.setArguments(bundle);

        return personalPagePopupDialog;
    }

    /**
     * Every overload sets extra_uid, and the flags they leave out default in onCreate. For
     * example, newInstance(42L) yields dimBehind false and haveChat true.
     */
    public static PersonalPagePopupDialog newInstance(long uid, boolean dimBehind, boolean haveChat) {
        PersonalPagePopupDialog personalPagePopupDialog = new PersonalPagePopupDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, uid);
        bundle.putBoolean(FLAG_DIM_BEHIND, dimBehind);
        bundle.putBoolean(FLAG_HAVE_CHAT, haveChat);
        personalPagePopupDialog.setArguments(bundle);

        return personalPagePopupDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds nothing when a fragment with this tag already exists, which avoids a second copy of
        // the dialog.
        if (manager.findFragmentByTag(tag) == null) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                // A commit that tolerates state loss cannot fail because state was saved. Anything
                // else that goes wrong is logged and swallowed.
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
        // Arguments override saved state, and only uid is ever written back in
        // onSaveInstanceState. On the saved-state path, dimBehind and haveChat take their defaults
        // of false and true.
        if (getArguments() != null) {
            uid = getArguments().getLong(EXTRA_UID, uid);
            dimBehind = getArguments().getBoolean(FLAG_DIM_BEHIND, false);
            haveChat = getArguments().getBoolean(FLAG_HAVE_CHAT, true);
        } else if (savedInstanceState != null) {
            uid = savedInstanceState.getLong(EXTRA_UID, uid);
            dimBehind = savedInstanceState.getBoolean(FLAG_DIM_BEHIND, false);
            haveChat = savedInstanceState.getBoolean(FLAG_HAVE_CHAT, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps uid under the key that the fallback branch of onCreate reads.
        outState.putLong(EXTRA_UID, uid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_personal_page_dialog, null);

        FragmentTransaction ft = getChildFragmentManager()
                .beginTransaction();

        // The page gets uid and haveChat, and its external click listener closes this dialog.
        PersonalPageComponent personalPageComponent = PersonalPageComponent.newInstance(uid, haveChat);
        personalPageComponent.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // replace empties the container before adding, so re-creating the view keeps one page
        // component.
        ft.replace(R.id.fl_personal_page_dialog, personalPageComponent,
                "Personal_Page_Fragment");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        // The no-title feature is requested here, before the fragment sets the dialog's content
        // view, which is when a window still accepts features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // The transparent background lets the inflated layout define what is visible.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // A true dimBehind removes dimming of the content behind; false keeps the dialog's default
        // dim.
        if (dimBehind) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to portrait closes the dialog, and only while it is visible. A switch to
        // landscape does nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isVisible()) {
                dismissPopup();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    /**
     * Uses the state-loss-tolerant dismiss, so it can be called from callbacks after state is
     * saved without throwing.
     */
    public void dismissPopup() {
        dismissAllowingStateLoss();
    }

    /**
     * Closes the dialog on an IAuthClient kick-off event, whatever the reason or client type.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] reason, int clientType) {
        dismissPopup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
