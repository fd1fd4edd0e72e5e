/*
 * Renders the shared device holder's devices as list rows and gives one selected row a connection
 * indicator. setDevices refreshes the rows and selection, setConnectState changes the selected
 * row's indicator, and selectItem moves the selection and puts that row into the spinner state.
 * Each of the three ends with notifyDataSetChanged so that getView redraws, and each prints and
 * swallows any exception.
 */
package com.hpplay.link;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.happly.link.R;
import com.hpplay.device.CastDevice;
import com.hpplay.util.CastDeviceHolder;
import com.hpplay.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
   private List<CastDevice> devices;
   /**
    * Adapter position of the row that shows an indicator; -1 matches no row, since positions start
    * at 0.
    */
   private int selectedIndex;
   /**
    * Indicator for the selected row as read by getView; values other than 0, 1 and -1 hide both
    * the icon and the spinner.
    */
   private int connectState;
   private Activity activity;

   public DeviceAdapter(Activity activity) {
	  this.devices = new ArrayList<CastDevice>();
	  this.selectedIndex = -1;
	  this.connectState = -1;
      this.activity = activity;
      this.selectedIndex = -1;
   }

   /**
    * connectState is left untouched here, so a refresh keeps the current indicator on whichever
    * row is now selected.
    */
   public void setDevices(List<CastDevice> list, int selected) {
      try {
		selectedIndex = selected;
		devices.clear();
		// the shared device holder is the source of the list, not the argument
		devices.addAll(CastDeviceHolder.getInstance().getDevices());
		Logger2.logI("DeviceAdapter", selectedIndex + "-----setListNotify " + connectState);
         this.notifyDataSetChanged();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void setConnectState(int state) {
      Logger2.logD("DeviceAdapter", state + "---setNotifyConnectState---");
	  try {
		  this.connectState = state;
		  this.notifyDataSetChanged();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void selectItem(int index) {
	   try {
		   Logger2.logD("DeviceAdapter", "---setSelectItem---");
		   // Reset to -1 so the newly picked row shows the spinner until setConnectState reports
		   // the outcome.
		   connectState = -1;
		   selectedIndex = index;
		   this.notifyDataSetChanged();
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
   }

   @Override
   public int getCount() {
      return this.devices.size();
   }

   @Override
   public Object getItem(int position) {
      return this.devices.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Positions double as ids, so an id names a different device once setDevices reorders the
      // list.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      View view = convertView;
	  try {
		  // A recycled row carries the ViewHolder stored as its tag when it was first inflated, so
		  // the findViewById lookups run only once per row view.
		  if (convertView != null) {
	    	  holder = (ViewHolder) convertView.getTag();
	      } else {
	    	  view = View.inflate(activity, R.layout.hpplay_list_item_layout, null);
	         holder = new ViewHolder();
	         holder.titleView = view.findViewById(R.id.item_textview);
	         holder.progressBar = view.findViewById(R.id.item_progresbar);
	         holder.iconView = view.findViewById(R.id.item_imageview);
	         view.setTag(holder);
	      }
	      holder.titleView.setText((devices.get(position)).getName());
	      // connect state: 0 disconnected, 1 connected, -1 connecting
	      if(selectedIndex==position) {
		      if(connectState == 0){
		    	  holder.iconView.setSelected(false);
		    	  holder.progressBar.setVisibility(View.GONE);
		    	  holder.iconView.setVisibility(View.VISIBLE);
		      } else if(connectState == 1){
		    	  holder.iconView.setSelected(true);
		    	  holder.progressBar.setVisibility(View.GONE);
		    	  holder.iconView.setVisibility(View.VISIBLE);
		      } else if(connectState == -1) {
		    	  holder.iconView.setVisibility(View.GONE);
		    	  holder.progressBar.setVisibility(View.VISIBLE);
		      } else {
		    	  holder.iconView.setVisibility(View.GONE);
		    	  holder.progressBar.setVisibility(View.GONE);
		      }
	      }else {
	    	  // Rows are recycled, so both widgets are hidden explicitly; otherwise a reused view
	    	  // could keep the previous row's indicator.
	    	  holder.iconView.setVisibility(View.GONE);
	    	  holder.progressBar.setVisibility(View.GONE);
	      }
	      return view;
      } catch (Exception e) {
         e.printStackTrace();
         return view;
      }
   }

   private static class ViewHolder {
      TextView titleView;
      ProgressBar progressBar;
      ImageView iconView;
   }
}
