package com.yy.mobile.ui.plugincenter.authority;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yy.mobile.ui.PagerFragment;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.plugincenter.AuthorityHelper;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.core.plugincenter.PluginCenterCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab of the users who hold plug-in authority. Each can be ticked; the controller's cancel bar, shown while the list
 * is not empty, takes the authority of the ticked users away by setting the list without them.
 */
public class AuthorityFragment extends PagerFragment {

    private UserListAdapter adapter;

    public static AuthorityFragment newInstance() {
        return new AuthorityFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new UserListAdapter(getActivity());
        listView.setAdapter(adapter);
        refreshOwUsers();
        return listView;
    }

    private void refreshOwUsers() {
        List<Long> owUserIds = new ArrayList<>(ICoreManagerBase.getCore(PluginCenterCore.class).getOwUserIds());
        adapter.setUsers(owUserIds);
        adapter.setSelectState(0);
        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "setCancelViewState",
                owUserIds.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void getOwUserSuccess() {
        if (adapter != null) {
            refreshOwUsers();
        }
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void refreshUI() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onCancelClick() {
        if (adapter == null) {
            return;
        }
        List<Long> selectedUsers = adapter.getSelectedUsers();
        if (selectedUsers.isEmpty()) {
            ICoreManagerBase.notifyClients(IPluginCenterClient.class, "setCancelViewState", View.VISIBLE);
            return;
        }
        List<Long> keptUsers = new ArrayList<>(adapter.getUsers());
        keptUsers.removeAll(selectedUsers);
        AuthorityHelper.requestSetOwUserList(keptUsers);
    }
}
