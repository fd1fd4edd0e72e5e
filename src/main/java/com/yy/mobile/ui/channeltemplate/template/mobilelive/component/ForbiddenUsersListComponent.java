/*
 * Shows a popup dialog that lists the users barred from text chat in the current channel and lets
 * the viewer bar or unbar each one. On every resume it sizes its window and asks the channel core
 * for the barred uid list. The reply arrives in onReqForbidUsersListRsp, which fills
 * forbiddenUsers from the user-info cache and requests details for each uncached uid, tracking
 * those in pendingUids. onRequestDetailUserInfo drains pendingUids, and once it is empty
 * refreshList updates the count, switches between the empty and list layouts, and binds the
 * adapter. onForbiddenUserText drops a user from the list when their text ban is lifted in this
 * channel, and the adapter reads forbiddenUsers by position to build each row.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.home.BasicFaceHelper;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;
import com.garvato.liveapi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Popup component whose two list fields, pendingUids and forbiddenUsers, are shared between the
 * core event callbacks and the list adapter.
 */
public class ForbiddenUsersListComponent extends BasePopupComponent {
    public static final String TAG = "ForbiddenUsersListComponent";
    private TextView numberText = null;
    private ListView listView = null;
    private View listLayout = null;
    private View emptyLayout = null;
    private int width;
    private int height;
    private ForbiddenUsersAdapter adapter = null;
    /**
     * Holds the uids whose detail lookup is still outstanding, and refreshList waits until it is
     * empty. contains and remove receive a long, which cannot narrow to remove(int), so it is
     * boxed to Long and removed by value rather than by index.
     */
    private ArrayList<Long> pendingUids = new ArrayList<Long>();
    /**
     * The adapter reads this list directly by position, so any change must be followed by
     * refreshList to keep the ListView in step.
     */
    private List<UserInfo> forbiddenUsers = Collections.synchronizedList(new ArrayList<UserInfo>());

    /**
     * Attaches an empty arguments Bundle so the fragment always has one.
     */
    public static ForbiddenUsersListComponent newInstance() {
        ForbiddenUsersListComponent component = new ForbiddenUsersListComponent();
        component.setArguments(new Bundle());
        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window size depends on orientation: 95% of screen height and 47.5% of width in
        // landscape, or 60% and 84% in portrait. For a 1080x1920 portrait screen that gives
        // (int)(1920*0.6)=1152 high and (int)(1080*0.84)=907 wide, since the cast truncates.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fullscreen_dialog);
            height = (int) (DensityUtil.getScreenHeight(com.yy.mobile.config.AppConfig.getInstance().getAppContext()) * 0.95f);
            width = (int) (DensityUtil.getScreenWidth(com.yy.mobile.config.AppConfig.getInstance().getAppContext()) * 0.475f);
        } else {
            height = (int) (DensityUtil.getScreenHeight(com.yy.mobile.config.AppConfig.getInstance().getAppContext()) * 0.6f);
            width = (int) (DensityUtil.getScreenWidth(com.yy.mobile.config.AppConfig.getInstance().getAppContext()) * 0.84f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window exists by resume time, so sizing happens here. The list is requested
        // again on every resume, so returning to the popup reloads it.
        initWindowSize();
        requestForbiddenUsers();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside dismisses the popup, and the transparent window background leaves only
        // the inflated layout visible.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = null;
        try {
            // If inflation throws, or memory runs out, the error is logged and null is returned as
            // the view.
            view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(com.duowan.mobile.entlive.R.layout.fragment_forbidden_users_list, null);
        }catch(InflateException e) {
            Logger2.error(this, "onCreateView ", e);
            return null;
        } catch(OutOfMemoryError error) {
            Logger2.error(this, "onCreateView ", error);
            return null;
        }
        // This runs before the view lookups. It only changes layout params, and only in landscape.
        adjustLandscapeLayout(view);
        numberText = (TextView) view.findViewById(com.duowan.mobile.entlive.R.id.fragment_forbidden_users_num);
        listView = (ListView) view.findViewById(com.duowan.mobile.entlive.R.id.fragment_forbidden_users_list_view);
        emptyLayout = view.findViewById(com.duowan.mobile.entlive.R.id.fragment_forbidden_users_list_none_layout);
        listLayout = view.findViewById(com.duowan.mobile.entlive.R.id.fragment_forbidden_users_list_view_layout);
        View closeView = view.findViewById(com.duowan.mobile.entlive.R.id.fragment_forbidden_users_list_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }

        });
        return view;
    }

    /**
     * In landscape, replaces the title bar height and the top margin of the empty-state image with
     * landscape dimension resources. The casts assume the title bar's parent is a LinearLayout and
     * the image's parent is a RelativeLayout.
     */
    public void adjustLandscapeLayout(View view) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout titleLayout = (RelativeLayout) view.findViewById(com.duowan.mobile.entlive.R.id.forbidden_title_bar);
            LinearLayout.LayoutParams titleParam = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
            titleParam.height = getResources().getDimensionPixelSize(R.dimen.bg_start_live_forbidden_title_landscape_height);
            titleLayout.setLayoutParams(titleParam);

            RecycleImageView tipsImgview = (RecycleImageView) view.findViewById(com.duowan.mobile.entlive.R.id.fragment_forbidden_users_list_none_img);
            RelativeLayout.LayoutParams tipsParam = (RelativeLayout.LayoutParams) tipsImgview.getLayoutParams();
            tipsParam.topMargin = getResources().getDimensionPixelSize(R.dimen.bg_start_live_forbidden_tips_top_height);
            tipsImgview.setLayoutParams(tipsParam);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The fragment is added only when none with this tag exists, so repeated calls do not
        // stack duplicate popups. commitAllowingStateLoss lets the add go through after the
        // activity has saved its state, and any exception is logged and swallowed.
        if(manager.findFragmentByTag(tag) == null) {
            try {
                FragmentTransaction tx = manager.beginTransaction();
                tx.add(this, tag);
                tx.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger2.warn(this, "checkFragmentManager IllegalStateException " + e);
            } catch (Exception e) {
                Logger2.warn(this, "checkFragmentManager Exception " + e);
            }
        }
    }

    public void closeDialog() {
        // Allows state loss so that closing still works after the host activity has saved its
        // state.
        dismissAllowingStateLoss();
    }

    private void initWindowSize() {
        try {
            final Window dialogWindow = getDialog().getWindow();
            // The layout is set only when the size differs from the computed one. Catching
            // Throwable also covers a missing dialog or window.
            if (dialogWindow.getAttributes().width != width || dialogWindow.getAttributes().height != height) {
                dialogWindow.setLayout(width, height);
                dialogWindow.setGravity(Gravity.CENTER);
            }
        } catch (Throwable e) {
            Logger2.warn(this, "initWindowSize error! " + e);
        }
    }

    private void requestForbiddenUsers() {
        // The request targets the current channel's top and sub sid. The answer arrives later
        // through onReqForbidUsersListRsp.
        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        ICoreManagerBase.getChannelLinkCore().requestForbiddenUsersList(channelInfo.topSid, channelInfo.subSid);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onReqForbidUsersListRsp(long subSid, List<Long> uids) {
        // Only a non-null, empty list takes this branch. It skips the subSid check and leaves the
        // count text unchanged.
        if (uids != null && uids.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            Logger2.info(this, "onReqForbidUsersListRsp subSid = " + subSid);
            // A reply for a subchannel other than the current one is ignored, and the previous
            // list is left untouched.
            if (subSid != ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid) {
                return;
            }

            // Both lists are cleared so that this reply replaces, rather than adds to, earlier
            // results.
            pendingUids.clear();
            forbiddenUsers.clear();
            for (Long uid: uids) {
                long longUid = uid.longValue();
                // Cached users go straight into the list. Each uncached uid is requested and
                // recorded as pending. For uids [1,2,3] with only 2 cached, forbiddenUsers becomes
                // [user 2], pendingUids becomes [1,3], and the refresh waits for both lookups.
                UserInfo userInfo = ICoreManagerBase.getCore(IUserCore.class).getCacheUserInfoByUid(longUid);
                if (userInfo == null) {
                    pendingUids.add(longUid);
                    ICoreManagerBase.getUserCore().requestDetailUserInfo(longUid, true);
                } else {
                    forbiddenUsers.add(userInfo);
                }
            }
            // When every uid was already cached, nothing is pending, so the list is shown right
            // away.
            if (pendingUids.size() == 0) {
                refreshList();
            }
        }
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long userId, UserInfo userInfo, boolean userNotInterest, CoreError coreError) {
        Logger2.info(this, "onRequestDetailUserInfo userId=%d,info.uid=%d", userId,
                userInfo == null ? null : userInfo.userId);
        // Only answers for pending uids are used. A null userInfo still clears its uid, so one
        // failed lookup does not hold back the list. Users fetched this way are appended in the
        // order their answers arrive.
        if (pendingUids.contains(userId)) {
            if (userInfo != null) forbiddenUsers.add(userInfo);
            pendingUids.remove(userId);
        }
        // This check runs for every detail reply, including ones unrelated to this list, so
        // refreshList can run again while nothing is pending.
        if (pendingUids.size() == 0) {
            Logger2.info(this, "onRequestDetailUserInfo all uid checked ");
            refreshList();
        }
    }

    /**
     * Synchronized on the component. The adapter is created on the first non-empty list; after
     * that, notifyDataSetChanged is enough because the adapter reads forbiddenUsers live.
     */
    private synchronized void refreshList() {
        if (forbiddenUsers.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            numberText.setText("共0人");
        } else {
            // The count text embeds forbiddenUsers.size(), so three users give "共3人".
            numberText.setText("共" + forbiddenUsers.size() + "人");
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new ForbiddenUsersAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onForbiddenUserText(final long topSid, final long subSid, final long forbiddenUid, final boolean disable, final int type, long forbiddenExpireTime) {
        // The string is built and logged only when the log level is not above verbose.
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "onDisableText topSid = " + topSid + "; subSid = " + subSid + "; uid = " + forbiddenUid + "; disable = " + disable + "; type = " + type);
        }
        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();

        // Only type 1 events for the current top and sub channel are handled. Banning a user only
        // shows a toast and leaves the list unchanged.
        if (type == 1 && topSid == channelInfo.topSid && subSid == channelInfo.subSid) {
            if (disable) {
                ToastUtils.showToast(getActivity().getBaseContext(), "Ta已被禁止文字发言", 1500L);
            } else {
                // The removal and refresh are posted through getHandler(), so they run from that
                // handler rather than inside the event callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes only the first entry with the matching uid, then stops.
                        for (Iterator<UserInfo> iter = forbiddenUsers.iterator(); iter.hasNext();) {
                            UserInfo u =  iter.next();
                            if (u.userId == forbiddenUid) {
                                iter.remove();
                                break;
                            }
                        }
                        ToastUtils.showToast(getActivity().getBaseContext(), "Ta已被允许文字发言", 1500L);
                        refreshList();
                    }
                });
            }
        }
    }

    /**
     * Builds one row per entry of forbiddenUsers and uses each position as its item id.
     */
    private class ForbiddenUsersAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ForbiddenUsersAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return forbiddenUsers.size();
        }

        @Override
        public Object getItem(int position) { return forbiddenUsers.get(position); }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds a row's child views, stored in the row's tag, so recycled rows skip the
         * findViewById calls.
         */
        class ViewHolder {
            public CircleImageView portrait;
            public View portraitCover;
            public TextView nameText;
            public Button forbidButton;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(com.duowan.mobile.entlive.R.layout.forbidden_users_list_item, null);
                holder.portrait = (CircleImageView) convertView.findViewById(com.duowan.mobile.entlive.R.id.forbidden_users_list_portrait);
                holder.portraitCover = convertView.findViewById(com.duowan.mobile.entlive.R.id.forbidden_users_list_portrait_cover);
                holder.nameText = (TextView) convertView.findViewById(com.duowan.mobile.entlive.R.id.forbidden_users_list_name);
                holder.forbidButton = (Button) convertView.findViewById(com.duowan.mobile.entlive.R.id.forbidden_users_list_forbid_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The user and channel are captured per row, so the click listeners below act on this
            // row's user and on the channel that was current when the row was bound.
            final UserInfo userInfo = forbiddenUsers.get(position);
            final ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();

            holder.nameText.setText(userInfo.nickName);
            BasicFaceHelper.loadFace(userInfo.iconUrl_100_100, userInfo.iconIndex, FaceHelperFactory.FaceType.FriendFace, holder.portrait, ImageOptions.defaultOptions(), R.drawable.default_portrait);

            // The row's state comes from the channel core's barred id set, not from whether the
            // user is in forbiddenUsers. A barred user gets the cover, grey name and unbar button,
            // and every other user gets the bar button.
            if(ICoreManagerBase.getChannelLinkCore().getForbiddenUserIds().contains(new Long(userInfo.userId))) {
                holder.portraitCover.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(getResources().getColor(R.color.txt_color_four));
                holder.forbidButton.setText("解除");
                holder.forbidButton.setBackgroundResource(com.duowan.mobile.entlive.R.drawable.bg_cancel_forbid_btn_selector);
                // Listeners are reassigned on every bind because recycled rows would otherwise
                // keep the previous user's action. This one sends a statistic event carrying the
                // top sid, then asks the core to lift the text ban.
                holder.forbidButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Property property = new Property();
                        property.putString("key1", String.valueOf(channelInfo.topSid));
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                                "51305", "0008", property);
                        ICoreManagerBase.getChannelLinkCore().changeUserTextForbidden(channelInfo.topSid, channelInfo.subSid,
                                false, userInfo.userId, null);
                    }
                });

            } else {
                holder.portraitCover.setVisibility(View.INVISIBLE);
                holder.nameText.setTextColor(getResources().getColor(R.color.black));
                holder.forbidButton.setText("禁言");
                holder.forbidButton.setBackgroundResource(com.duowan.mobile.entlive.R.drawable.bg_forbid_btn_selector);
                // Mirrors the unbar path, with a different event code and a request that sets the
                // text ban.
                holder.forbidButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Property property = new Property();
                        property.putString("key1", String.valueOf(channelInfo.topSid));
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                                "51305", "0009", property);
                        ICoreManagerBase.getChannelLinkCore().changeUserTextForbidden(channelInfo.topSid, channelInfo.subSid,
                                true, userInfo.userId, null);
                    }
                });
            }

            // Tapping anywhere on the row opens that user's personal info popup, which is shown
            // only if newInstanceDimBehind returned one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalInfoPopupComponent popup = PersonalInfoPopupComponent.newInstanceDimBehind(userInfo.userId, true);
                    if(popup!=null) {
                        popup.show(getFragmentManager(), "Personal_Info_Popup_-Fragment");
                    }
                }
            });
            return convertView;
        }
    }

}
