/*
 * Shows the mirror page's device list: a ListView backed by DeviceAdapter, with a header row for
 * this phone. The activity creates the fragment, calls setDeviceCallback before it is shown, then
 * feeds it devices through updateDevices and connect states through onConnectStateChanged. The
 * callback and the phone-selected flag are static, so every instance shares them and the onDestroy
 * of any instance clears them. Calls that arrive before onViewCreated only fill devices; the
 * adapter is built and given the list in onViewCreated.
 */
package com.hpplay.link;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.happly.link.R;
import com.hpplay.device.CastDevice;
import com.hpplay.util.CastDeviceHolder;
import com.hpplay.util.Logger2;
import com.hpplay.callback.DeviceListListener;

import java.util.ArrayList;
import java.util.List;

public class HpplayMirrorFragment extends Fragment {

    DeviceAdapter deviceAdapter;
    ImageView selectedIcon;
    List<CastDevice> devices = new ArrayList<CastDevice>();
    /**
     * Static: a later setDeviceCallback or the onDestroy of any instance replaces it for all
     * instances.
     */
    static DeviceListListener deviceCallback;
    private static boolean selfSelected;
    /**
     * Starts at -1 and is passed with each list to the adapter; updateDevices resets it to -1
     * unless the push type is 2 and connectState is not 2.
     */
    int selectedIndex = -1;
    private ListView listView;

    /**
     * wifiChanged is the network-changed flag from the activity. When it is true, the phone header is
     * shown as selected.
     */
    public void setDeviceCallback(DeviceListListener callBack, boolean wifiChanged) {
        deviceCallback = callBack;
        Logger2.d("HpplayMirrorFragment", (deviceCallback == null) + "---setHpplayDeviceCallBack---");
        selfSelected = wifiChanged;
    }

    public void onConnectStateChanged(int state) {
        Logger2.d("HpplayMirrorFragment", "---setNotifyConnectState---");
        // Before onViewCreated the adapter is null and the state is dropped.
        if (deviceAdapter != null)
            deviceAdapter.setConnectState(state);
    }

    public void updateDevices(List<CastDevice> devices, boolean status) {
        this.devices.clear();
        this.devices.addAll(devices);
        // When this page becomes the visible one (status true) while connectState is 2, the phone
        // header's selected icon is hidden.
        if (status && selectedIcon != null && CastDeviceHolder.connectState == 2)
            selectedIcon.setVisibility(View.GONE);
        Logger2.d("HpplayMirrorFragment", this.devices.size() + "--setnotifyDataSetChanged---" + LinkManager.getInstance().getPushType());
        if (deviceAdapter != null) {
            // Mirror selection survives only while the push type is 2 and no connection (state 2)
            // exists; otherwise it is cleared before the list is set.
            if (LinkManager.getInstance().getPushType() != 2 || CastDeviceHolder.connectState == 2)
                selectedIndex = -1;
            deviceAdapter.setDevices(this.devices, selectedIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.d("HpplayMirrorFragment", "--onActivityResult---");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.hpplay_deivce_list_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.d("HpplayMirrorFragment", this.devices.size() + "---onViewCreated---");
        listView = (ListView) view.findViewById(R.id.hpplay_fragment_listview);
        deviceAdapter = new DeviceAdapter(getActivity());
        listView.setAdapter(deviceAdapter);
        // Devices passed in earlier through updateDevices take precedence; only an empty list is
        // seeded from the CastDeviceHolder cache.
        if (devices.size() == 0)
            this.devices.addAll(CastDeviceHolder.getInstance().getDevices());
        Logger2.d("HpplayMirrorFragment", this.devices.size() + "--1-onViewCreated---" + (deviceCallback == null));
        deviceAdapter.setDevices(devices, selectedIndex);
        // header row representing this phone itself
        view = View.inflate(getActivity(), R.layout.hpplay_list_item_layout, null);
        TextView itemText = (TextView) view.findViewById(R.id.item_textview);
        ImageView item_type = (ImageView) view.findViewById(R.id.item_type_progresbar);
        item_type.setImageResource(R.drawable.hpplay_phone_icon);
        // The header is labeled with the device model and has no progress indicator.
        itemText.setText("" + Build.MODEL);
        view.findViewById(R.id.item_progresbar).setVisibility(View.GONE);
        selectedIcon = (ImageView) view.findViewById(R.id.item_imageview);
        view.setOnClickListener(new HeaderClickListener(this));
        // The wifi-changed flag from setDeviceCallback marks this header as selected.
        if (selfSelected) {
            selectedIcon.setSelected(true);
            selectedIcon.setVisibility(View.VISIBLE);
        }
        // With a header added, the ListView counts the header as position 0, so device rows
        // reported to the item click listener start at 1.
        listView.addHeaderView(view);
        listView.setOnItemClickListener(new MirrorItemClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.d("HpplayMirrorFragment", "-----onDestroy---");
        deviceAdapter = null;
        listView = null;
        // Clearing these static fields here also clears them for every other instance.
        deviceCallback = null;
        selfSelected = false;
    }


}
