/*
 * A popup that asks the user to enable notifications and shows a nickname in bold, dark text.
 * newInstance stores the nickname and uid as arguments, and onCreate reads them back and registers
 * with CoreManager so that the @CoreEvent methods receive kick-off and user-info events until
 * onDestroy unregisters. onCreateView wires two buttons that each report a statistics event and
 * then hide the popup; the confirm button also opens system settings. When detailed user info for
 * the same uid arrives, the shown name may be replaced, depending on a plugin property. Rotating
 * to portrait dismisses the popup while it is visible.
 */
package com.yy.mobile.ui.openpush;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.utils.StringCutUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.LogUtil;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreManager;
import com.garvato.core.CoreServiceLocator;
import com.garvato.core.auth.IAuthCore;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.pluginsconfig.PluginPropertyKey;
import com.garvato.core.statistic.StatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

public class OpenPushPermissionPopupDialog extends BasePopupComponent  {

    public static final String TAG = "OpenPushPermissionPopupDialog";

    //昵称
    public static final String EXTRA_NIKENAME = "extra_nikename";
    //uid
    public static final String EXTRA_UID = "extra_uid";


    private View rootView = null;

    //昵称
    private String nickname = "";

    //uid
    private long uid;

    /**
     * prefixText ends with an opening quote and suffixText begins with the closing one, and
     * showNickname's span range is sized to cover both quotes.
     */
    private String prefixText = "启用通知权限，\n以免错过“";
    private String suffixText = "”的直播";

    private TextView messageView;

    public static OpenPushPermissionPopupDialog newInstance(String nickname, long uid) {
        OpenPushPermissionPopupDialog openPushPermissionPopupDialog = new OpenPushPermissionPopupDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_NIKENAME, nickname);
        args.putLong(EXTRA_UID, uid);
        openPushPermissionPopupDialog.setArguments(args);
        return openPushPermissionPopupDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft;
        // Adds only when no fragment has this tag, so repeated calls do not stack copies.
        // commitAllowingStateLoss permits a call after state is saved, and exceptions are logged
        // instead of thrown.
        if (manager.findFragmentByTag(tag) == null) {
            try {
                ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                LogUtil.error(this, "checkFragmentManager IllegalStateException " + e);
            } catch (Exception e) {
                LogUtil.error(this, "checkFragmentManager Exception " + e);
            }
        } else {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // Keeps "" when the key is missing, and uid becomes 0 if absent.
            nickname = getArguments().getString(EXTRA_NIKENAME, nickname);
            uid = getArguments().getLong(EXTRA_UID);
        }

        // Registration is what routes onKickOff and onRequestDetailUserInfo here; it is paired
        // with removeClient in onDestroy.
        CoreManager.addClient(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused if onCreateView runs again, but listeners and the message
        // text are set on every call.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_open_push_tip_dialog, container, false);

        }
        rootView.findViewById(R.id.tv_open_push_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计
                CoreServiceLocator.getCore(StatisticCore.class)
                        .reportEvent(CoreServiceLocator.getCore(IAuthCore.class).getUserId(), "51204", "0002");

                Intent intent = new Intent("android.settings.SETTINGS");
                getContext().startActivity(intent);
                hideSelf();
            }
        });
        rootView.findViewById(R.id.tv_cancel_open_push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计
                CoreServiceLocator.getCore(StatisticCore.class)
                        .reportEvent(CoreServiceLocator.getCore(IAuthCore.class).getUserId(), "51204", "0003");

                hideSelf();
            }
        });

        messageView = (TextView) rootView.findViewById(com.garvato.liveapi.R.id.tv_message);
        // The name shown on each view creation is the one from the arguments, since later updates
        // do not change the nickname field.
        showNickname(nickname);
        return rootView;
    }

    private void showNickname(String nick) {
        // Worked example: prefixText is 13 chars, so the opening quote is at index 12. For the
        // nick "Alice", the span runs from 12 to 13+5+1=19, which covers the quote, the name and
        // the closing quote at index 18.
        nick = StringCutUtils.cutString(nick, 8);
        SpannableStringBuilder message = new SpannableStringBuilder(prefixText + nick + suffixText);
        message.setSpan(new StyleSpan(Typeface.BOLD), prefixText.length()-1, prefixText.length() + nick.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1D1D1D"));
        message.setSpan(colorSpan, prefixText.length()-1, prefixText.length() + nick.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Strips the title bar, closes on an outside tap, and shows over a transparent, undimmed
        // background.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);// 动画
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is handled by the empty branch, so only a change to portrait closes the popup.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isVisible()) {
                dismissDialog();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] body, int errorCode) {
        dismissDialog();
    }

    @Override
    public void onDestroy() {
		CoreManager.removeClient(this);
        super.onDestroy();
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo info, boolean fromRespDetail, CoreError error) {
        // Events that arrive before onCreateView has run are ignored.
        if (messageView==null){
            return;
        }
        if (uid==this.uid){
            String name = "";
            // With the property true (default true), reserve1 is preferred and nickName is the
            // fallback even if empty. With it false, nickName is used only when non-empty.
            if((Boolean) CoreManager.getCore(PluginConfigCore.class).getPluginProperty(PluginPropertyKey.UserInfoCardUseReserve.getKey(), true)){
                if (StringUtils.isEmpty(info.reserve1)) {
                    name = info.nickName;
                } else {
                    name = info.reserve1;
                }
            } else if (!StringUtils.isEmpty(info.nickName)) {
                name = info.nickName;
            }
            // Redraws only for a non-empty name that differs from the argument nickname. Since
            // that field is never updated, each later event is compared with the original value.
            if (!StringUtil.isNullOrEmpty(name) && !StringUtil.isEqual(name, nickname)) {
                showNickname(name);
            }
        }

    }
}
