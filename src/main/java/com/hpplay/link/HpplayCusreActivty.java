/*
 * Shows an inflated dialog-style layout and sizes its content panel to the screen minus a fixed
 * pixel margin chosen by orientation. Two views in the layout get click listeners that are built
 * with this activity.
 */
package com.hpplay.link;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.happly.link.R;

public class HpplayCusreActivty extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View windowView = View.inflate(this, R.layout.hpplay_cuser_dialog_layout, null);
        LinearLayout contentView = windowView.findViewById(R.id.hpplay_cusre_view);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Configuration conf = getResources().getConfiguration();
        // Leave a fixed margin around the dialog, depending on orientation
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // A 1080x1920 portrait screen gives an 870x1470 panel. The margins are raw pixels, not
            // scaled by density, so they take up a different share of the screen on each device.
            width = width - 210;
            height = height - 450;
        } else {
            // Any non-portrait orientation takes this branch. A 1920x1080 screen gives a 1120x920
            // panel.
            width = width - 800;
            height = height - 160;
        }
        // The cast requires the panel's parent in the layout to be a RelativeLayout, otherwise a
        // ClassCastException is thrown.
        RelativeLayout.LayoutParams contentViewParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        contentViewParams.width = width;
        contentViewParams.height = height;
        contentView.setLayoutParams(contentViewParams);
        setContentView(windowView);
        windowView.findViewById(R.id.hpplay_cusre_cal).setOnClickListener(new CloseClickListener(this));
        windowView.findViewById(R.id.hpplay_cusre_view_back).setOnClickListener(new BackClickListener(this));

    }
}
