package com.yy.mobile.ui.mobilelive;

import android.content.Context;
import android.os.Bundle;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.mobilelive.replay.uicore.ReplayTemplateInstaller;

/**
 * The screen a replay plays in: the replay layout, with the replay template (id 7) installed for the screen to
 * attach.
 */
public class BaseReplayActivity extends LiveBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_live_replay);
        ReplayTemplateInstaller.install();
    }

    public Context getContext() {
        return this;
    }

    public boolean checkActivityValid() {
        return isActivityValid();
    }

    /** Whether the screen is the one the user sees (between onResume and onPause). */
    public boolean isForeground() {
        return isActivityResumed();
    }

    public void toast(String text, int duration) {
        showToastWithDuration(text, duration);
    }
}
