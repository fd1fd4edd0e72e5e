/*
 * Shows a user's personal page as a popup at the bottom of the screen, with two optional switches
 * for dimming and chat. The newInstance overloads write uid and the flags into the arguments, and
 * onCreate reads them back with defaults. onCreateView embeds a PersonalPageComponent built from
 * uid and haveChat, and onCreateDialog uses dimBehind to decide the window's dimming. The popup
 * closes itself through dismissPopup when the child reports a click, on a kick-off event, or when
 * the device turns to landscape while the popup is visible.
 */
package com.yy.mobile.ui.profile;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.auth.IAuthClient;
import com.garvato.liveapi.R;

public class PersonalPagePopupComponent extends BasePopupComponent {

    /**
     * The value equals PersonalPagePopupDialog.TAG. When show is called with this tag, it skips
     * adding if either class is already registered under it in that manager.
     */
    public static final String TAG = "Personal_PageTab_Popup_Dialog";

    public static final String EXTRA_UID = "extra_uid";
    public static final String FLAG_DIM_BEHIND = "flag_dim_behind";
    public static final String FLAG_HAVE_CHAT = "flag_have_chat";

    private View rootView = null;
    private long uid = 0L;
    private boolean dimBehind = false;
    private boolean haveChat = true;

    public static PersonalPagePopupComponent newInstance(long uid) {
        PersonalPagePopupComponent personalPagePopupDialog = new PersonalPagePopupComponent();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, uid);
        personalPagePopupDialog.setArguments(bundle);
        return personalPagePopupDialog;
    }

    /**
     * Keys left out fall back to defaults in onCreate, where haveChat defaults to true. So
     * newInstance(7L, true) yields uid 7, dimBehind true and haveChat true.
     */
    public static PersonalPagePopupComponent newInstance(long uid, boolean dimBehind) {
        PersonalPagePopupComponent personalPagePopupDialog = new PersonalPagePopupComponent();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, uid);
        bundle.putBoolean(FLAG_DIM_BEHIND, dimBehind);
        personalPagePopupDialog.setArguments(bundle);
        return personalPagePopupDialog;
    }

    public static PersonalPagePopupComponent newInstance(long uid, boolean dimBehind, boolean haveChat) {
        PersonalPagePopupComponent personalPagePopupDialog = new PersonalPagePopupComponent();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, uid);
        bundle.putBoolean(FLAG_DIM_BEHIND, dimBehind);
        bundle.putBoolean(FLAG_HAVE_CHAT, haveChat);
        personalPagePopupDialog.setArguments(bundle);
        return personalPagePopupDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Guards against adding the same popup twice under one tag.
        if (manager.findFragmentByTag(tag) == null) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                // This commit does not throw after the manager has saved state. Other exceptions
                // are only logged, so a failed show is silent apart from the log.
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
        // The dialog style comes from the liveapi R class, while the layout and animation below
        // come from the entlive R class.
        setStyle(STYLE_NORMAL, R.style.PersonalDialogStyle);

        // Arguments are preferred, and the saved bundle is consulted only without them. Missing
        // keys give uid 0, dimBehind false and haveChat true.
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
        // Only uid is written here, under the key the saved-state branch of onCreate reads.
        outState.putLong(EXTRA_UID, uid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity())
                .inflate(com.duowan.mobile.entlive.R.layout.fragment_personal_page_dialog, null);

        FragmentTransaction ft = getChildFragmentManager()
                .beginTransaction();

        // haveChat is handed to the page so it can decide whether to offer chat, and the child's
        // external click listener closes this popup.
        PersonalPageComponent personalPageComponent = PersonalPageComponent.newInstance(uid, haveChat);
        personalPageComponent.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // replace clears the container first, so re-creating the view leaves a single page
        // component in it.
        ft.replace(com.duowan.mobile.entlive.R.id.fl_personal_page_dialog, personalPageComponent,
                "Personal_Page_Fragment");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(com.duowan.mobile.entlive.R.style.DialogAnimation);
        // A true dimBehind clears FLAG_DIM_BEHIND, so the content behind is not darkened; false
        // keeps the dialog's default dimming.
        if (dimBehind) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Full width with content height, gravity bottom: the popup rises from the bottom edge
        // instead of centring.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
          dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to landscape matters here. If the popup is currently visible it closes,
        // and in any other state the change is ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isVisible()) {
                dismissPopup();
            }
        }
    }

    /**
     * Uses the state-loss-tolerant dismiss, so closing from a callback after the host saved state
     * does not throw.
     */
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
