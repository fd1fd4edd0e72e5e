/*
 * Shows a full-screen, transparent popup holding a small camera menu. One item toggles dual-camera
 * mode and the other flips the camera. The toggle's label and icon follow the media core's current
 * LiveConfig type. Each click sends a named event to IMobileLiveClient clients, reports a
 * statistic and usually hides the popup. Two one-time guides are driven by SharedPrefHelper flags
 * that default to true: the dual-mode guide appears the first time the view is created, and the
 * switch-camera guide appears the first time the user enters dual mode. Each flag is written false
 * once its guide is shown.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.pref.SharedPrefHelper;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreManager;
import com.garvato.core.CoreServiceLocator;
import com.garvato.core.auth.IAuthCore;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.statistic.StatisticCore;

public class MobileLiveDualCameraMenu extends PopupComponent
        implements View.OnClickListener {
    public static final String MENU_TAG = "MOBILE_LIVE_DUAL_CAMERA_MENU";
    /**
     * For both keys, a stored value of true or no value at all means the guide has not been shown
     * yet. Each is set to false right after its guide appears.
     */
    public static final String KEY_FIRST_SHOW_DUAL_CAMERA_MENU = "is_first_show_dual_camera_menu";
    public static final String KEY_FIRST_ENTER_DUAL_CAMERA_MODE = "is_first_enter_dual_camera_mode";
    /**
     * Chooses which images showGuide loads and whether the hand and camera hints are shown.
     */
    private enum GuideType {DUAL_MODE, SWITCH_CAMERA}

    private View rootView;

    private View containerView;
    private LinearLayout dualMenuLayout;
    private TextView dualCameraText;
    private TextView flipCameraText;

    private View guideContainer;
    private ImageView guideImage;
    private ImageView guideHandImage;
    private ImageView guideCameraImage;

    public static MobileLiveDualCameraMenu newInstance() {
        return new MobileLiveDualCameraMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so it is already in place when onCreateDialog
        // builds the dialog.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mobilelive_dual_camera_menu, container, false);

        containerView = rootView.findViewById(R.id.rl_dual_camera_menu_container);
        // A tap on the backdrop reaches the final else branch of onClick, which hides the popup.
        containerView.setOnClickListener(this);

        dualMenuLayout = (LinearLayout) rootView.findViewById(R.id.ll_dual_camera_menu);
        dualCameraText = (TextView) rootView.findViewById(R.id.tv_camera_dual);
        flipCameraText = (TextView) rootView.findViewById(R.id.tv_camera_flip);

        guideContainer = rootView.findViewById(R.id.v_dual_menu_guide_container);
        // A tap on the guide overlay goes to dismissGuide, which decides whether only the guide
        // closes or the whole popup does.
        guideContainer.setOnClickListener(this);
        guideImage = (ImageView) rootView.findViewById(R.id.img_dual_menu_guide);
        guideHandImage = (ImageView) rootView.findViewById(R.id.img_dual_menu_guide_hand);
        guideCameraImage = (ImageView) rootView.findViewById(R.id.img_dual_menu_guide_camera);

        // Type 2 shows the "exit" text with the single-camera icon while dual mode is on. Type 1
        // shows the "dual" text with the double-camera icon. The flip item passes 3, which falls
        // to the default branch.
        if (isDualCameraMode()) {
            bindMenuItem(dualCameraText, 2);
        } else {
            bindMenuItem(dualCameraText, 1);
        }

        bindMenuItem(flipCameraText, 3);

        // The position is worked out from the orientation at the moment the view is created.
        dualMenuLayout.setLayoutParams(createDualMenuLayoutParams());

        if (SharedPrefHelper.getInstance().getBoolean(KEY_FIRST_SHOW_DUAL_CAMERA_MENU, true)) {
            showGuide(GuideType.DUAL_MODE);
            SharedPrefHelper.getInstance().putBoolean(KEY_FIRST_SHOW_DUAL_CAMERA_MENU, false);
        }

        return rootView;
    }


    /**
     * Type 1 gives the enter-dual item, type 2 the exit-dual item, and any other value the flip
     * item. Bounds are set from the drawable's minimum size because setCompoundDrawables draws
     * nothing for a drawable without bounds.
     */
    private void bindMenuItem(TextView menuText, int type) {
        String menuStr;
        Drawable mDrawable;

        switch (type) {
            case 1:
                menuStr = getString(R.string.mobile_live_camera_dual);
                mDrawable = getResources().getDrawable(R.drawable.ico_camera_double);
                break;
            case 2:
                menuStr = getString(R.string.mobile_live_camera_exit);
                mDrawable = getResources().getDrawable(R.drawable.ico_camera_single);
                break;
            default:
                menuStr = getString(R.string.mobile_live_camera_flip);
                mDrawable = getResources().getDrawable(R.drawable.ico_camera_flip);
                break;
        }

        menuText.setText(menuStr);
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        menuText.setCompoundDrawables(mDrawable, null, null, null);
        // This padding is in raw pixels, unlike the dp-converted margins used elsewhere.
        menuText.setCompoundDrawablePadding(20);
        menuText.setOnClickListener(this);
    }

    /**
     * 动态设置LinearLayout布局参数
     */
    private RelativeLayout.LayoutParams createDualMenuLayoutParams() {
        final int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        RelativeLayout.LayoutParams dualLayoutParams;
        // The menu box is 100 by 96 dp and sits at the bottom. In landscape it is aligned right,
        // with 106 dp right and 47 dp bottom margins. In portrait it keeps RelativeLayout's
        // default left placement, with a 23 dp left margin and the same bottom margin.
        dualLayoutParams = new RelativeLayout.LayoutParams(
                DensityUtil.dp2px(getContext(), 100),
                DensityUtil.dp2px(getContext(), 96));

        dualLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (isLandscape) {
            dualLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            dualLayoutParams.setMargins(0, 0,
                    DensityUtil.dp2px(getContext(), 106),
                    DensityUtil.dp2px(getContext(), 47));
        } else {
            dualLayoutParams.setMargins(
                    DensityUtil.dp2px(getContext(), 23), 0, 0,
                    DensityUtil.dp2px(getContext(), 47));
        }

        return dualLayoutParams;
    }

    /**
     * 动态设置ImageView布局参数
     */
    private RelativeLayout.LayoutParams createGuideHandLayoutParams() {
        final int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        RelativeLayout.LayoutParams layoutParams;
        // The hand hint sits 110 dp above the bottom. In landscape it is 45 dp from the right; in
        // portrait it is 105 dp from the left.
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (isLandscape) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0,
                    DensityUtil.dp2px(getContext(), 45),
                    DensityUtil.dp2px(getContext(), 110));
        } else {
            layoutParams.setMargins(
                    DensityUtil.dp2px(getContext(), 105), 0, 0,
                    DensityUtil.dp2px(getContext(), 110));
        }

        return layoutParams;
    }

    /**
     * 动态设置ImageView布局参数
     */
    private RelativeLayout.LayoutParams createGuideCameraLayoutParams() {
        final int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        RelativeLayout.LayoutParams layoutParams;
        // The camera hint sits 8 dp above the bottom. In landscape it is 139 dp from the right; in
        // portrait it is 54 dp from the left.
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (isLandscape) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0,
                    DensityUtil.dp2px(getContext(), 139),
                    DensityUtil.dp2px(getContext(), 8));
        } else {
            layoutParams.setMargins(
                    DensityUtil.dp2px(getContext(), 54), 0, 0,
                    DensityUtil.dp2px(getContext(), 8));
        }

        return layoutParams;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Dimming is cleared so the content behind the popup stays undarkened.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The window fills the screen so containerView can catch taps anywhere outside the menu.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_camera_dual) {
            if (isDualCameraMode()) {
                // Leaving dual mode closes the popup at once, with no guide.
                CoreManager.notifyClients(IMobileLiveClient.class, "quitDualLiveModel");

                CoreServiceLocator.getCore(StatisticCore.class)
                        .reportEvent(
                                CoreServiceLocator.getCore(IAuthCore.class).getUserId(),
                                "51315",
                                "0008");
                hideSelf();
            } else {
                CoreManager.notifyClients(IMobileLiveClient.class, "joinDualLiveModel");

                CoreServiceLocator.getCore(StatisticCore.class)
                        .reportEvent(
                                CoreServiceLocator.getCore(IAuthCore.class).getUserId(),
                                "51315",
                                "0006");

                // On the first entry into dual mode, the menu is hidden and the switch guide is
                // shown in its place. The popup stays open until the guide is tapped.
                if (SharedPrefHelper.getInstance().getBoolean(KEY_FIRST_ENTER_DUAL_CAMERA_MODE, true)) {
                    dualMenuLayout.setVisibility(View.GONE);
                    showGuide(GuideType.SWITCH_CAMERA);
                    SharedPrefHelper.getInstance().putBoolean(KEY_FIRST_ENTER_DUAL_CAMERA_MODE, false);
                } else {
                    hideSelf();
                }
            }
        } else if (v.getId() == R.id.tv_camera_flip) {
            // The flip event is always sent. The statistic code differs by mode, and the popup
            // then hides.
            CoreManager.notifyClients(IMobileLiveClient.class, "onCameraFlip");
            if (isDualCameraMode()) {
                CoreServiceLocator.getCore(StatisticCore.class)
                        .reportEvent(
                                CoreServiceLocator.getCore(IAuthCore.class).getUserId(),
                                "51315",
                                "0009");
            } else {
                CoreServiceLocator.getCore(StatisticCore.class)
                        .reportEvent(
                                CoreServiceLocator.getCore(IAuthCore.class).getUserId(),
                                "51315",
                                "0005");
            }
            hideSelf();
        } else if (v.getId() == R.id.v_dual_menu_guide_container) {
            dismissGuide();
        } else {
            hideSelf();
        }
    }

    private void showGuide(GuideType type) {
        // Both views are null until onCreateView has run, so an earlier call does nothing.
        if (guideContainer == null || guideImage == null) {
            return;
        }

        RelativeLayout.LayoutParams guideImageLayoutParams;
        guideImageLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        guideContainer.setVisibility(View.VISIBLE);

        switch (type) {
            case DUAL_MODE:
                guideImage.setImageResource(R.drawable.btn_guide_double);

                guideHandImage.setImageResource(R.drawable.btn_guide_double_hand);
                guideHandImage.setLayoutParams(createGuideHandLayoutParams());

                guideCameraImage.setImageResource(R.drawable.ic_mobile_live_switch_camera);
                guideCameraImage.setLayoutParams(createGuideCameraLayoutParams());
                break;
            case SWITCH_CAMERA:
                guideImage.setImageResource(R.drawable.btn_guide_switch);

                // Only the switch guide hides the hand and camera hints. The dual-mode guide
                // instead positions them for the current orientation.
                guideHandImage.setVisibility(View.GONE);
                guideCameraImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The guide image is centred and pinned to the top, with a top margin of 100 dp in
        // landscape and 200 dp in portrait.
        guideImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        guideImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (isLandscape) {
            guideImageLayoutParams.setMargins(0, DensityUtil.dp2px(getContext(), 100), 0, 0);
        } else {
            guideImageLayoutParams.setMargins(0, DensityUtil.dp2px(getContext(), 200), 0, 0);
        }

        guideImage.setLayoutParams(guideImageLayoutParams);
    }

    private boolean isDualCameraMode() {
        // Dual mode is read live from the media core's config, cast to LiveConfig, and is on only
        // when its type is DOUBLE.
        return ((LiveConfig) CoreManager.getMediaCore().getConfig()).type
                == LiveConfig.Type.DOUBLE;
    }

    /**
     * Lets other components close the guide through an IMobileLiveClient event, using the same
     * logic as tapping it.
     */
    @CoreEvent(apsw = IMobileLiveClient.class)
    public void onHideDualCameraGuide() {
        dismissGuide();
    }

    private void dismissGuide() {
        // Worked case: on the first menu open, the dual guide shows while the enter flag is still
        // true, so a tap hides only the guide and leaves the menu usable. On the first entry to
        // dual mode, the flag is set false before the switch guide appears, so a tap closes the
        // whole popup, whose menu is already hidden.
        if (SharedPrefHelper.getInstance().getBoolean(KEY_FIRST_ENTER_DUAL_CAMERA_MODE, true)) {
            guideContainer.setVisibility(View.GONE);
        } else {
            hideSelf();
        }
    }
}
