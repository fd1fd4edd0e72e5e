package com.yy.mobile.ui.yyconnector;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.duowan.mobile.entlive.R;

/**
 * The PC-connector QR scan page held in landscape.
 */
public class QRcodeScanActivityLandScape extends QRcodeScanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        initViews();
    }
}
