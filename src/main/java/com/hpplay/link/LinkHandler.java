/*
 * Maps message codes to UI work on the HpplayLinkActivity it was built with: passing connection
 * state to the mirror view, switching search-result layouts, showing a dialog or dismissing the
 * popup, refreshing both device lists, and starting a video push through the activity's
 * pushManager. Each case only reads and writes fields of that activity, and exceptions in the
 * popup, device-list and push cases are printed rather than thrown.
 */
package com.hpplay.link;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.hpplay.device.CastDevice;
import com.hpplay.util.Logger2;

import java.util.Iterator;

class LinkHandler extends Handler {
	final HpplayLinkActivity activity;

	LinkHandler(HpplayLinkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Iterator<CastDevice> iterator;
		switch (msg.what) {
		// -3 forwards the activity's stored mirrorState to the mirror fragment.
		case -3:
			if (activity.mirrorFragment != null) {
				activity.mirrorFragment.onConnectStateChanged(activity.mirrorState);
			}
			break;
		// -4: the search found nothing, so the searching layout is hidden and the no-device layout
		// shown, only when both views exist.
		case -4:
			Log.d("HpplayLinkActivity", "Message,fuck fuck fuck fuck,Seach device failed!!");
			if (activity.seacherDeviceLayout != null && activity.notSearchDeviceLayout != null) {
				activity.seacherDeviceLayout.setVisibility(View.GONE);
				activity.notSearchDeviceLayout.setVisibility(View.VISIBLE);
			}
			break;
		case -5:
			activity.showDialog();
			break;
		case -6:
			try {
				if (activity.popupWindow != null) {
					// Nulling the field after dismiss makes a repeated -6 do nothing.
					activity.popupWindow.dismiss();
					activity.popupWindow = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 9:
			try {
				Log.d("HpplayLinkActivity", "receive message:search_push device pop window!!");
				if (activity.searchingDeviceLayout == null || activity.deviceLayout == null) {
					Log.d("HpplayLinkActivity", "search_push device pop window,conditon check failed!!");
				} else {
					Logger2.info("HpplayLinkActivity", "------SEARCH_PUSH_DEVICE_POPWINDOW-------" + LinkManager.getInstance().getDevices().size());
					activity.deviceLayout.setVisibility(View.VISIBLE);
					activity.searchingDeviceLayout.setVisibility(View.GONE);
				}

				// 9 means a new device list: both fragments get the activity's devices list, then
				// the pager adapter redraws.
				if (activity.videoFragment != null && activity.mirrorFragment != null) {
					activity.videoFragment.updateDevices(activity.devices, false);
					activity.mirrorFragment.updateDevices(activity.devices, false);
				}
				if (activity.pagerAdapter != null) {
					activity.pagerAdapter.notifyDataSetChanged();
				}
				// The flag is cleared before the scan, so this runs once even when no device
				// matches; on a match with currentDevice's IP, setPushResource is called once and
				// the scan stops. A null currentDevice throws here and is only printed.
				if (activity.unusedFlag) {
					activity.unusedFlag = false;
					iterator = activity.devices.iterator();
					while (iterator.hasNext()) {

						if (iterator.next().getIp().equals(activity.currentDevice.getIp())) {
							activity.setPushResource();
							break;
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 7:
			Logger2.info("HpplayLinkActivity", "----PUSH_VIDEO_TV----" + LinkManager.getInstance().getConnectStatus());
			try {
				// The link to the device is made sure of before the video push. A positive start
				// position is passed on; otherwise the push starts at 0.
				LinkManager.getInstance().setRemote(activity.currentDevice, activity.mirrorListener);
				if (activity.startPosition > 0) {
					activity.pushManager.pushVideo(new ResultCallback(this), 0, activity.playUrl, activity.startPosition, activity.mediaType);
				} else {
					activity.pushManager.pushVideo(new ResultCallback(this), 0, activity.playUrl, 0, activity.mediaType);
				}

			} catch (Exception e) {
				
				e.printStackTrace();
			}
			break;
		case 8:
			// 8 shows a toast saying the pushed video address was wrong.
			activity.showToast("推送视频地址错误");
			break;
		default:
			break;
		}
	}

}
