/*
 * Hosts MobileLivePersonalReplayFragment for the uid from the launching intent. When that uid is
 * the logged-in user, it also adds a title-bar control that switches the fragment in and out of
 * delete mode. The fragment reports state changes through onDeleteStateChanged and the title-bar
 * click calls enterDeleteMode or exitDeleteMode; both paths end in updateDeleteState, which keeps
 * deleteState and the icon and cancel visibility in step. For the user's own page it also calls
 * queryFindLiveRecordWhite and, when the reply's uid matches the logged-in user, passes the show
 * flag on to IReplayShowTipsClient listeners.
 */
package com.yy.mobile.ui.mobilelive;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;

import java.util.Map;

public class MobileLivePersonalReplayActivity extends LiveBaseActivity implements MobileLivePersonalReplayFragment.DeleteStateListener {

    private SimpleTitleBar titleBar;
    private TextView cancelText;
    private RecycleImageView deleteIcon;
    private State deleteState;
    private long uid;
    private MobileLivePersonalReplayFragment replayFragment;
    private boolean isSelf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_live_personal_replay);
        // A missing extra gives uid 0, and isSelf is true only when the uid equals
        // LoginUtil.getUid().
        uid=getIntent().getLongExtra("mobile_live_personal_replay_uid",0);
        isSelf = LoginUtil.getUid()==uid;
        replayFragment = MobileLivePersonalReplayFragment.newInstance(uid);
        // The listener is attached before the fragment is committed, so the fragment can report
        // state changes from its start.
        replayFragment.setDeleteStateListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.mobile_live_personal_replay_list,replayFragment).commit();
        // initTitleBar must run before updateDeleteState, because it creates deleteIcon and
        // cancelText, which updateDeleteState uses; the initial HideState leaves both hidden.
        initTitleBar();
        updateDeleteState(State.HideState);
        if(isSelf){
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("replaydev", "activity query", new Object[0]);
            }
            IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
            mobileLiveCore.queryFindLiveRecordWhite(uid,0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void updateDeleteState(State state){
        // Skipped for other users, whose title bar never created these views. Both views are
        // hidden first and at most one is shown again; HideState, or any other state, leaves both
        // hidden.
        if(isSelf){
            cancelText.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            switch (state){
                case ShowCancelState:
                    cancelText.setVisibility(View.VISIBLE);
                    break;
                case ShowDeleteState:
                    deleteIcon.setVisibility(View.VISIBLE);
                    break;
            }
            deleteState=state;
        }
    }

    private void initTitleBar() {
        titleBar=(SimpleTitleBar)findViewById(R.id.title_bar);
        titleBar.setTitlte(isSelf?getString(R.string.my_live_replay):getString(R.string.ta_live_replay));
        titleBar.setLeftImageBtn(com.garvato.liveapi.R.drawable.icon_nav_back,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if(isSelf){
            View view = getLayoutInflater().inflate(R.layout.xianchang_title_rightview,null);
            titleBar.setRightView(view);
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Each click flips between the two states, while a click in HideState does
                    // nothing.
                    if(deleteState==State.ShowCancelState){
                        replayFragment.exitDeleteMode();
                        updateDeleteState(State.ShowDeleteState);
                    }else if(deleteState==State.ShowDeleteState){
                        replayFragment.enterDeleteMode();
                        updateDeleteState(State.ShowCancelState);
                    }
                }
            });
            deleteIcon=(RecycleImageView)view.findViewById(R.id.title_rightView_imgdel);
            cancelText=(TextView)view.findViewById(R.id.title_rightView_textdel);
        }
    }

    @Override
    public void onDeleteStateChanged(State state) {

        updateDeleteState(state);
    }


    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetFindLiveRecordWhiteResp4MobileRsp(long topSid,long showFlag,Map<String,String> selection){
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("replaydev", "activity received", new Object[0]);
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("replaydev", ""+uid, new Object[0]);
        }
        // A "UID" entry in the reply overrides the requested uid; it is trimmed and parsed with
        // Long.parseLong, which throws NumberFormatException for non-numeric text.
        long userUid = uid;
        if(selection!=null && selection.containsKey("UID")){
            userUid = Long.parseLong(selection.get("UID").trim());
        }
        if(userUid == LoginUtil.getUid()){
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("replaydev", " notifyClients  userUid = "+userUid, new Object[0]);
            }
            // Broadcast only for the logged-in user's own uid: a showFlag of 1 sends true, and any
            // other value sends false.
            ICoreManagerBase.notifyClients(IReplayShowTipsClient.class, "showReplayShowTips",showFlag == 1);
        }
    }
}
