/*
 * Shows a user's personal page as a full-screen, transparent popup dialog over the replay screen.
 * newInstance puts the uid in the arguments, and onCreate reads it back. onCreateView then places
 * a PersonalPageComponent for that uid into the dialog's layout through the child fragment
 * manager. Taps on that component's external area, or a rotation to portrait while visible, close
 * the dialog.
 */
package com.yy.mobile.ui.mobilelive;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.profile.PersonalPageComponent;
import com.garvato.core.ICoreManagerBase;

public class PersonalPagePopupDialog extends PopupComponent {
	private View contentView = null;
	public static final String PAGE_TAB_POPUP_TAG = "Replay_Personal_PageTab_Popup_Dialog";
	public static final String EXTRA_UID = "extra_uid";
	private long userUid = 0L;

	public static PersonalPagePopupDialog newInstance(long userUid) {
		PersonalPagePopupDialog pageTabComponent = new PersonalPagePopupDialog();
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_UID, userUid);
		pageTabComponent.setArguments(bundle);
		return pageTabComponent;
	}

	/**
	 * Shows nothing when a fragment with the same tag is already present, so repeated taps do not
	 * stack dialogs.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		Fragment existing = manager.findFragmentByTag(tag);
		if (existing == null) {
			super.show(manager, tag);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ICoreManagerBase.addClient(this);

		// Arguments take precedence; saved state is read only when there are no arguments, and the
		// uid stays 0 if neither has it.
		if (getArguments() != null) {
			userUid = getArguments().getLong(EXTRA_UID, userUid);
		} else if (savedInstanceState != null) {
			userUid = savedInstanceState.getLong(EXTRA_UID, userUid);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_personal_page_dialog, null);
		// The nested component lives in the child fragment manager, so it shares this dialog's
		// lifecycle.
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		PersonalPageComponent personalPageComponent = PersonalPageComponent
				.newInstance(userUid, false);
		personalPageComponent
				.setExternalClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismissDialog();

					}
				});
		// 回放页个人信息界面移除私聊功能
		personalPageComponent.showPrivateChatBtn(false);
		fragmentTransaction.replace(R.id.fl_personal_page_dialog,
				personalPageComponent, "Personal_Page_Fragment");
		// commitAllowingStateLoss lets the transaction go through even after the host's state has
		// been saved, accepting that it may not be restored.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
		return contentView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Touch outside cancels, the title bar is removed and the window is full-screen over a
		// transparent background, so only the inflated layout shows.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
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
		// Turning to portrait closes a visible dialog; landscape does nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (isVisible()) {
				dismissDialog();
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	/**
	 * Used by both the external click and rotation paths; the state-loss variant keeps dismissal
	 * from failing after state is saved.
	 */
	public void dismissDialog() {
		this.dismissAllowingStateLoss();
	}

}
