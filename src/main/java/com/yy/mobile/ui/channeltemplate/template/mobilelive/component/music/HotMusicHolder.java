/*
 * Holds the views of one downloadable track row and updates them from music-core events about that
 * row's download and playback. It registers itself as a core client on construction and stays
 * registered until release(), so its owner must call release() when the row is discarded. Each
 * event handler acts only when the event's id equals musicId, which the adapter rewrites every
 * time the row is rebound.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.widget.RoundProgressbarWithProgress;
import com.yy.mobile.util.log.MLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileliveMusicClient;

public class HotMusicHolder {

    ImageView downloadIcon;
    RelativeLayout layout;
    RelativeLayout progressLayout;
    RoundProgressbarWithProgress progressBar;
    TextView progressText;
    TextView titleView;
    TextView singerView;
    /**
     * String form of the bound track's server id. Events carrying any other id are ignored.
     */
    String musicId;
    Template template;

    public void release() {
        ICoreManagerBase.removeClient(this);
    }
    @CoreEvent(coreClientClass = IMobileliveMusicClient.class)
    public void onDownloadMusicProgress(String id,int progress){
        if(musicId.equals(id)){
            // Refresh at most once per second, but always show completion
            if(progress==100){
                updateProgress(progress);
            }else if(System.currentTimeMillis()-lastProgressTime>=1000){
                updateProgress(progress);
            }
        }
    }
    /**
     * Time of the last on-screen progress update. It starts at zero, so the first progress event
     * always passes the one-second check.
     */
    private long lastProgressTime;
    /**
     * Hides the download icon and shows the progress circle and text; for example, 42 shows "42%".
     * It also restarts the one-second throttle window.
     */
    public void updateProgress(int progress){
        lastProgressTime = System.currentTimeMillis();
        downloadIcon.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }
    @CoreEvent(coreClientClass = IMobileliveMusicClient.class)
    public void onDownloadMusicFailed(String id){
        // Puts the download icon back in place of the progress view.
        if(musicId.equals(id)){
            downloadIcon.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    @CoreEvent(coreClientClass = IMobileliveMusicClient.class)
    public void onMusicStop(String musicId){
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this,"onMusicStop called");
        }
        // Shows the icon again with the play image. The click listener stays as the adapter last
        // set it.
        if(this.musicId.equals(musicId)){
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.selector_anchor_play_music);
        }
    }

    public HotMusicHolder(Template template) {
        ICoreManagerBase.addClient(this);
        this.template = template;
    }

}
