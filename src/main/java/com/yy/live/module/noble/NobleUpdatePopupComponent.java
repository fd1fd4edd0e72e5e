/*
 * Shows a bottom-anchored, full-screen dialog fragment that announces a noble rank change and
 * offers an upgrade action. Callers start it through launch or launchWithLevels, which pass a
 * Bundle to ViewUtils.showPopupFragment under the tag "noble_update". The window is styled in
 * onCreate and onCreateDialog, and the layout is inflated in onCreateView. onActivityCreated then
 * looks up the child views into fields, reads four ints from the arguments and passes them to
 * bindData. bindData uses those fields, so it must run only after onActivityCreated has assigned
 * them.
 */
package com.yy.live.module.noble;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.memoryrecycle.views.YYButton;
import com.yy.mobile.memoryrecycle.views.YYImageView;
import com.yy.mobile.memoryrecycle.views.YYTextView;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreFactory;
import com.garvato.core.noble.NobleUtil;
import com.garvato.core.statistic.IHiidoStatisticCore;

/**
 * 升级弹窗
 */
public class NobleUpdatePopupComponent extends BasePopupComponent {
    /**
     * Holds the inflated layout so onActivityCreated can find child views in it; it stays null
     * until onCreateView runs.
     */
    private View rootView;
    /**
     * View references assigned in onActivityCreated and restyled by the bind methods; they are
     * null before that.
     */
    private YYImageView titleImage;
    private YYTextView contentText;
    private YYTextView subContentText;
    private YYImageView oldNobleImage;
    private YYImageView newNobleImage;
    private YYImageView arrowImage;
    private YYButton actionButton;
    private RecycleImageView closeButton;

    /**
     * The Bundle should carry the int keys oldType, oldLevel, newType and newLevel that
     * onActivityCreated reads; any missing key reads as 0.
     */
    public static void launch(FragmentActivity activity, Bundle args) {
        ViewUtils.showPopupFragment(activity, activity.getSupportFragmentManager(),
                args, NobleUpdatePopupComponent.class, "noble_update");
    }

    /**
     * Stores the four values under the same keys onActivityCreated reads back. For example,
     * launchWithLevels(a, 2, 1, 3, 1) gives oldType 2 and newType 3, which shows the old icon, the
     * arrow and the new icon.
     */
    public static void launchWithLevels(FragmentActivity activity, int oldType, int oldLevel, int newType, int newLevel){
        Bundle data = new Bundle();
        data.putInt("oldType", oldType);
        data.putInt("oldLevel", oldLevel);
        data.putInt("newType", newType);
        data.putInt("newLevel", newLevel);
        ViewUtils.showPopupFragment(activity, activity.getSupportFragmentManager(),
                data, NobleUpdatePopupComponent.class, "noble_update");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        // This changes the host activity's window, not the dialog's: the keyboard starts hidden
        // and the activity layout resizes for input.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view into its dialog
        // itself.
        rootView = inflater.inflate(R.layout.noble_update_dialog, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each cast throws ClassCastException if the layout uses a different view type for that
        // id, and rootView must already be set by onCreateView.
        titleImage = (YYImageView) rootView.findViewById(R.id.noble_update_title);

        contentText = (YYTextView) rootView.findViewById(R.id.noble_update_content);

        subContentText = (YYTextView) rootView.findViewById(R.id.noble_update_sub_content);

        oldNobleImage = (YYImageView) rootView.findViewById(R.id.noble_old);

        newNobleImage = (YYImageView) rootView.findViewById(R.id.noble_new);

        arrowImage = (YYImageView) rootView.findViewById(R.id.noble_to);

        actionButton = (YYButton) rootView.findViewById(R.id.noble_update_btn);

        closeButton = (RecycleImageView) rootView.findViewById(R.id.noble_update_close);
        // Closing only dismisses the dialog; unlike the action button, it reports no statistic.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Without arguments, bindData is skipped, so the layout keeps its defaults and the action
        // button gets no click listener.
        Bundle args = getArguments();
        if(args != null){
            // Bundle.getInt returns 0 for a missing key, so an absent oldType hides the old icon
            // and the arrow in bindCongratulateView.
            int oldType = args.getInt("oldType");
            int oldLevel = args.getInt("oldLevel");
            int newType = args.getInt("newType");
            int newLevel = args.getInt("newLevel");

            bindData(oldType, oldLevel, newType, newLevel);
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.slide_shake_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Fullscreen is applied only in landscape, which hides the status bar there; in portrait
        // the status bar stays visible.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Dimming is cleared so the screen behind the transparent background is not darkened.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // MATCH_PARENT in both directions makes the window span the screen, with the transparent
        // background set above.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    private void bindRegretView(int oldType, int newType){
        titleImage.setImageResource(R.drawable.pop_noble_regret_bg1);

        contentText.setText("您已降级为“" + NobleUtil.getNobleName(newType) + "”");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                contentText.getLayoutParams());
        layoutParams.setMargins(0, (int)DensityUtil.dipToPx(75f, getActivity()), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        contentText.setLayoutParams(layoutParams);
        contentText.setTextColor(getResources().getColor(R.color.noble_context_gray));

        subContentText.setVisibility(View.VISIBLE);

        oldNobleImage.setImageResource(NobleResources.getNobleIconBySize(oldType, 120));
        newNobleImage.setImageResource(NobleResources.getNobleIconBySize(newType, 120));

        actionButton.setText("知道了");
        actionButton.setBackgroundResource(R.drawable.pop_noble_regret_btn);

        arrowImage.setImageResource(R.drawable.pop_noble_regret_right);

    }

    private void bindCongratulateView(int oldType, int newType){
        titleImage.setImageResource(R.drawable.pop_noble_congratulate_bg1);

        contentText.setText("可以晋升" + NobleUtil.getNobleName(newType));
        contentText.setTextColor(getResources().getColor(R.color.noble_context));

        // The sub-content line is hidden in the upgrade layout.
        subContentText.setVisibility(View.GONE);

        // oldType 0 means there is no previous rank, so only the new icon shows. Any non-zero
        // value, such as 2, shows the old icon, the arrow and the new icon.
        if(oldType != 0){
            oldNobleImage.setVisibility(View.VISIBLE);
            // Icons are requested from NobleResources at size 120, the same size used for the new
            // icon below.
            oldNobleImage.setImageResource(NobleResources.getNobleIconBySize(oldType, 120));
            arrowImage.setVisibility(View.VISIBLE);
        }else{
            oldNobleImage.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        }

        newNobleImage.setImageResource(NobleResources.getNobleIconBySize(newType, 120));

        actionButton.setText("去升级");
        actionButton.setBackgroundResource(R.drawable.pop_noble_congratulate_btn);

        // The arrow image is set even when the arrow is hidden, so it already has the right image
        // if it is made visible.
        arrowImage.setImageResource(R.drawable.pop_noble_congratulate_right);
    }

    // Always shows the upgrade layout; the level values are not used here.
    public void bindData(int oldType, int oldLevel, int newType, int newLevel){
        // bindCongratulateView runs first, so the button's text and background are set before the
        // listener is attached; calling bindData again replaces the earlier listener.
        bindCongratulateView(oldType, newType);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is reported with the current uid before navigation starts, so it is
                // logged even if the page does not open.
                CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51716", "0007");
                // Opens the rank page in a JavaScript-capable web view from the hosting activity.
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getActivity(), "https://web.livehost.example/noble/user.html");
                // dismissAllowingStateLoss avoids the exception a plain dismiss would throw if the
                // activity has already saved its state once navigation begins.
                dismissAllowingStateLoss();
            }
        });
    }

}
