/*
 * Lists cast devices below a header row that stands for the phone itself. Devices arrive through
 * updateDevices or, if none have arrived when the view is created, from the shared device holder,
 * and are handed to a DeviceAdapter together with selectedIndex. notifyConnectState forwards
 * connection state to that adapter. The callback and the self-selected flag are static, so every
 * instance shares them; setDeviceCallback sets them and onDestroy clears them. Clicks are passed
 * to HeaderClickListener and VideoItemClickListener, which receive this fragment.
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
import com.hpplay.callback.DeviceListListener;
import com.hpplay.util.CastDeviceHolder;
import com.hpplay.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class HpplayVideoFragment extends Fragment {
   /**
    * Static, so it outlives any one fragment instance until onDestroy clears it.
    */
   static DeviceListListener deviceCallback;
   /**
    * When true, onViewCreated shows the header's phone icon in its selected state.
    */
   private static boolean selfSelected;
   private ListView listView;
   DeviceAdapter adapter;
   ImageView phoneImageView;
   List<CastDevice> devices = new ArrayList<CastDevice>();
	/**
	 * Position passed to the adapter on every refresh; -1 marks no row.
	 */
	int selectedIndex = -1;

   public void setDeviceCallback(DeviceListListener callback, boolean wifiChanged) {
      deviceCallback = callback;
      Logger2.logD("HpplayVideoFragment", (deviceCallback == null) + "---setHpplayDeviceCallBack---");
      selfSelected=wifiChanged;
   }

   /**
    * Has no effect before onViewCreated creates the adapter or after onDestroy clears it.
    */
   public void notifyConnectState(int state) {
      Logger2.logD("HpplayVideoFragment", "---setNotifyConnectState---");
      if (adapter != null)
    	  adapter.setConnectState(state);
   }

   /**
    * If called before the view exists, the list is kept and onViewCreated uses it instead of the
    * holder's list.
    */
   public void updateDevices(List<CastDevice> list, boolean isConnected) {
	   devices.clear();
	   devices.addAll(list);
	   // The phone mark is only ever hidden here; this method never shows it again.
	   if(isConnected && phoneImageView!=null && CastDeviceHolder.type==1) {
		   phoneImageView.setVisibility(View.GONE);
	   }
	   Logger2.logD("HpplayVideoFragment", (adapter != null) + "--setnotifyDataSetChanged---" + (phoneImageView != null));
	   if(adapter != null) {
		   // the selection is only kept while a device is connected and the phone itself is not the target
		   if(LinkManager.getInstance().getConnectStatus()!= 1 || CastDeviceHolder.type==1)
			   selectedIndex = -1;
		   adapter.setDevices(devices, selectedIndex);
	   }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Logger2.logD("HpplayVideoFragment", "--onActivityResult---");
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      return View.inflate(getActivity(), R.layout.hpplay_deivce_list_layout, null);
   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      Logger2.logD("HpplayVideoFragment", devices.size() + "---onViewCreated---" );
      listView = view.findViewById(R.id.hpplay_fragment_listview);
      adapter = new DeviceAdapter(getActivity());
      listView.setAdapter(adapter);
      // Falls back to the holder only when updateDevices has supplied nothing.
      if(devices.size()==0){
    	  devices.addAll(CastDeviceHolder.getInstance().getDevices());
      }
      Logger2.logD("HpplayVideoFragment", devices.size() + "--1-onViewCreated---" + (deviceCallback == null));
      adapter.setDevices(devices, selectedIndex);
      // The header reuses the device row layout: its spinner is hidden and its icon becomes the
      // phone's selection mark.
      View headerView = View.inflate(getActivity(), R.layout.hpplay_list_item_layout, null);
      TextView textView = headerView.findViewById(R.id.item_textview);
      ImageView typeView = headerView.findViewById(R.id.item_type_progresbar);
      typeView.setImageResource(R.drawable.hpplay_phone_icon);
      textView.setText(Build.MODEL+"");
      headerView.findViewById(R.id.item_progresbar).setVisibility(View.GONE);
      phoneImageView = headerView.findViewById(R.id.item_imageview);
      headerView.setOnClickListener(new HeaderClickListener(this));
      if(selfSelected){
    	  phoneImageView.setSelected(true);
    	  phoneImageView.setVisibility(View.VISIBLE);
      }
      // As a ListView header this row takes position 0, so positions given to the item click
      // listener are one higher than adapter positions.
      listView.addHeaderView(headerView);
      listView.setOnItemClickListener(new VideoItemClickListener(this));
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      Logger2.logD("HpplayVideoFragment", "-----onDestroy---");
      // Clearing the static fields keeps a later fragment from picking up this one's callback or
      // selection flag.
      adapter = null;
      listView = null;
      deviceCallback = null;
      selfSelected = false;
   }
}
