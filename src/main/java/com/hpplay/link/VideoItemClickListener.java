/*
 * Handles taps on the video device list: position n selects devices entry n-1 and passes it with 1
 * to deviceCallback; position 0 is ignored, and unlike the mirror list an already connected device
 * is not skipped.
 */
package com.hpplay.link;

import android.view.View;
import android.widget.AdapterView;

import com.hpplay.util.Logger2;

class VideoItemClickListener implements AdapterView.OnItemClickListener {

	final HpplayVideoFragment fragment;
	
	VideoItemClickListener(HpplayVideoFragment frag) {
		fragment = frag;
	}
	
	@Override
	public void onItemClick(AdapterView<?> view, View v, int pos, long id) {
		if (pos > 0) {
			try {
				fragment.selectedIndex = pos - 1;
				fragment.phoneImageView.setVisibility(View.GONE);
				Logger2.info("HpplayVideoFragment", fragment.devices.size() + "---setOnItemClickListener---" + (HpplayVideoFragment.deviceCallback == null));
				fragment.adapter.selectItem(fragment.selectedIndex);
				HpplayVideoFragment.deviceCallback.onDeviceItemChanged(fragment.devices.get(pos - 1), 1);
			} catch (Exception e) {
	
				e.printStackTrace();
			}
		}
	}

}
