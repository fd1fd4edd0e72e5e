/*
 * Fragment page that lets a user pick uids gathered from the current top mic list and submit them
 * as the OW user list. The confirm button merges the adapter's selection with the plugin core's
 * current OW ids, sends it through AuthorityHelper, and sets pending so repeated taps do nothing
 * until a success or error event clears it. refreshMicList switches between a mic tip layout and
 * the user list layout, and runs only in MicQueue mode. It runs when the view is created, when mic
 * info arrives and after the OW users are fetched.
 */
package com.yy.mobile.ui.plugincenter.authority;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.PagerFragment;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.micinfo.IChannelMicClient;
import com.garvato.core.channel.micinfo.IChannelMicCore;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.plugincenter.AuthorityHelper;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.core.plugincenter.PluginCenterCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.List;

public class AddUserFragment extends PagerFragment {
    private ListView listView;
    private UserListAdapter adapter;
    private TextView howAddText;
    private Button confirmButton;
    private RelativeLayout addAuthorityLayout;
    private RelativeLayout micTipLayout;
    // 当前是否等待结果
    private boolean pending = false;

    /**
     * Fetched in onViewCreated; getChannelMode reads it on every refreshMicList call.
     */
    private IChannelLinkCore channelLinkCore;

    public static AddUserFragment newInstance() {
        return new AddUserFragment();
    }

    public AddUserFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list, both layouts and the buttons are looked up here; showMicTip and
        // showAddUserLayout rely on the two layouts found below.
        View view = inflater.inflate(R.layout.plugincenter_add_authrity, container, false);
        listView = (ListView) view.findViewById(R.id.lv_mic_user_list);
        adapter = new UserListAdapter(getActivity());
        listView.setAdapter(adapter);

        howAddText = (TextView) view.findViewById(R.id.tv_mic_how_add);
        confirmButton = (Button) view.findViewById(R.id.btn_authority_ok);
        addAuthorityLayout = (RelativeLayout) view.findViewById(R.id.relate_add_authority);
        micTipLayout = (RelativeLayout) view.findViewById(R.id.relate_add_mic_tip);

        // default show
        showMicTip();

        // Submits only when at least one user is selected and no earlier request is still pending.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add user
                if (adapter != null) {
                    List<Long> selectedUsers = adapter.getSelectedUsers();
                    if (selectedUsers.size() > 0 && !pending) {
                        // Sends a statistics event with fixed ids for the confirm tap.
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51710", "0012");
                        PluginCenterCore pluginCenterCore = ICoreManagerBase.getCore(PluginCenterCore.class);
                        // add handler ids
                        List<Long> curAdmin = pluginCenterCore.getOwUserIds();
                        // Current OW ids are appended so the request carries the existing list
                        // plus the new picks; no de-duplication is done here.
                        for (Long id: curAdmin) {
                            selectedUsers.add(id);
                        }
                        // pending is cleared by getOwUserSuccess, onGetOwUserError,
                        // onSetOwUsersError, or onSetOwUsers with a nonzero result.
                        pending = true;
                        AuthorityHelper.requestSetOwUserList(selectedUsers);
                    }
                }
            }
        });

        howAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared static flag in AuthorityController before switching back to
                // the tip layout.
                AuthorityController.addUserTabShown = false;
                showMicTip();
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51710", "0013");
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        IChannelMicCore channelMicCore = ICoreManagerBase.getCore(IChannelMicCore.class);
        // Initial fill uses the top mic list the mic core already holds, not a new query.
        refreshMicList(channelMicCore.getTopMicInfoList());
    }


    // 显示麦序提示
    public void showMicTip() {
        // INVISIBLE keeps the hidden layout's space, so both layouts keep their positions when
        // swapped.
        micTipLayout.setVisibility(View.VISIBLE);
        addAuthorityLayout.setVisibility(View.INVISIBLE);
    }

    // 显示用户管理
    public void showAddUserLayout() {
        micTipLayout.setVisibility(View.INVISIBLE);
        addAuthorityLayout.setVisibility(View.VISIBLE);
    }


    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void refreshUI() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @CoreEvent(coreClientClass = IChannelMicClient.class)
    public void onAudienceQueryTopMicInfo(List<MicTopInfo> micTopInfoList) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug("Authority", "Mic change");
        }
        refreshMicList(micTopInfoList);
    }


    /**
     * A missing channel info or channel mode is treated as MicQueue_Mode, so refreshMicList still
     * proceeds.
     */
    private ChannelInfo.ChannelMode getChannelMode() {
        if (channelLinkCore.getCurrentChannelInfo() == null || channelLinkCore.getCurrentChannelInfo().channelMode == null) {
            return ChannelInfo.ChannelMode.MicQueue_Mode;
        } else {
            return channelLinkCore.getCurrentChannelInfo().channelMode;
        }
    }


    /**
     * 刷新当前显示
     */
    public void refreshMicList(List<MicTopInfo> curList) {
        // Outside MicQueue mode, or with no adapter or list, neither the list nor the visible
        // layout changes.
        if (getChannelMode() != ChannelInfo.ChannelMode.MicQueue_Mode || adapter == null || curList == null) {
            return;
        }

        // A nonempty mic list from which collectAdminUids returns no uids still shows the tip, the
        // same as an empty list.
        if (curList.size() > 0) {
            List<Long> users = AuthorityHelper.collectAdminUids(curList);
            if (users.size() > 0) {
                adapter.setUsers(users);
                showAddUserLayout();
            } else {
                showMicTip();
            }
        } else {
            showMicTip();
        }
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void getOwUserSuccess() {
        // After the OW users load, the list is rebuilt from the mic core's current top mic list.
        pending = false;
        IChannelMicCore channelMicCore = ICoreManagerBase.getCore(IChannelMicCore.class);
        refreshMicList(channelMicCore.getTopMicInfoList());
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onGetOwUserError(Object e) {
       pending = false;
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onSetOwUsers(int res, String msg, long subsid, long topsid, long talkerid) {
        // A result of 0 leaves pending set until getOwUserSuccess or an error callback clears it.
        if (res != 0) {
            pending = false;
        }
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onSetOwUsersError(Object e) {
        pending = false;
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void goToAddUserTab() {
        showAddUserLayout();
    }
}
