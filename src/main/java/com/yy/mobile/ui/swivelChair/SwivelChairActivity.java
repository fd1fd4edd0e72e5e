/*
 * Full-screen page that hosts one SwivelChairView in a layout container under a title bar whose
 * back button finishes the activity. The static isVisible flag is set at creation and cleared
 * after destruction, and it is shared by every instance. Resume, pause and destroy are forwarded
 * to the view before the superclass call, with release on destroy.
 */
package com.yy.mobile.ui.swivelChair;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.widget.SimpleTitleBar;

public class SwivelChairActivity extends LiveBaseActivity {
    public static boolean isVisible;
    private SimpleTitleBar titleBar;
    private RelativeLayout viewContainer;
    private SwivelChairView swivelChairView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isVisible = true;
        setContentView(R.layout.layout_swivelchair_main);
        initTitleBar();
        this.viewContainer = (RelativeLayout) findViewById(R.id.view_container_rl);
        this.swivelChairView = new SwivelChairView(this);
        this.viewContainer.addView(this.swivelChairView);
        // SwivelChairManager is told the page was entered only after the view is attached.
        SwivelChairManager.onEnterPage();
    }

    private void initTitleBar() {
        this.titleBar = (SimpleTitleBar) findViewById(R.id.title_bar_swivelchair);
        this.titleBar.setTitlte("欢乐转椅");
        this.titleBar.setLeftImageBtn(com.garvato.liveapi.R.drawable.icon_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwivelChairActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (this.swivelChairView != null) {
            this.swivelChairView.release();
        }
        super.onDestroy();
        // Cleared after super.onDestroy, so the flag stays true throughout the superclass
        // teardown.
        isVisible = false;
    }

    @Override
    protected void onResume() {
        if (this.swivelChairView != null) {
            this.swivelChairView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (this.swivelChairView != null) {
            this.swivelChairView.onPause();
        }
        super.onPause();
    }
}
