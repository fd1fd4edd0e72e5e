/*
 * Handles taps on the mirror device list: list position n selects devices entry n-1, position 0
 * does nothing, and a tap on the currently connected device is ignored.
 */
package com.hpplay.link;

import android.view.View;
import android.widget.AdapterView;

import com.hpplay.util.Logger2;

class MirrorItemClickListener implements AdapterView.OnItemClickListener {
	final HpplayMirrorFragment fragment;
	
	MirrorItemClickListener(HpplayMirrorFragment frag) {
		fragment = frag;
	}
	
	@Override
	public void onItemClick(AdapterView<?> view, View v, int pos, long id) {
		try {
			if (pos > 0) {
				// selectedIndex is stored even when the click is then skipped as the connected
				// device.
				fragment.selectedIndex = pos - 1;
				// skip the device that is already connected
				if(!LinkManager.getInstance().isConnected() ||
						!fragment.devices.get(fragment.selectedIndex).getIp().equals(LinkManager.getInstance().getConnectedDevice().getIp()))
				{	
					fragment.selectedIcon.setVisibility(View.GONE);
					Logger2.info("HpplayMirrorFragment", fragment.devices.size() + "---setOnItemClickListener---" + (HpplayMirrorFragment.deviceCallback == null));
					fragment.deviceAdapter.selectItem(fragment.selectedIndex);
					// Passes 0 here where the video list passes 1.
					HpplayMirrorFragment.deviceCallback.onDeviceItemChanged(fragment.devices.get(pos - 1), 0);
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
}
