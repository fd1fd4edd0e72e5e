package com.hpplay.link;

import android.view.View;
import android.widget.ImageView;

/**
 * The phone's own row of a device list: picking it ends the cast and marks the phone as the
 * target.
 */
class HeaderClickListener implements View.OnClickListener {
    final ImageView selectedIcon;
    final DeviceAdapter adapter;

    HeaderClickListener(HpplayVideoFragment fragment) {
        this(fragment.phoneImageView, fragment.adapter);
    }

    HeaderClickListener(HpplayMirrorFragment fragment) {
        this(fragment.selectedIcon, fragment.deviceAdapter);
    }

    private HeaderClickListener(ImageView selectedIcon, DeviceAdapter adapter) {
        this.selectedIcon = selectedIcon;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.selectItem(-1);
        selectedIcon.setSelected(true);
        selectedIcon.setVisibility(View.VISIBLE);
        LinkManager.getInstance().disconnect();
    }
}
