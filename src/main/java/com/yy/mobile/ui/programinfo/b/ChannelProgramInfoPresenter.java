package com.yy.mobile.ui.programinfo.b;

import com.garvato.core.ICoreManagerBase;

/**
 * The program info presenter of a live channel. In a channel the program info fragment follows
 * the channel's cores itself (ProgramInfoFragment.isChannelMode), so this presenter only fetches
 * the anchor's profile and does nothing on the other requests.
 */
public class ChannelProgramInfoPresenter implements IProgramInfoPresenter {

    private IProgramInfoView host;

    public ChannelProgramInfoPresenter(IProgramInfoView host) {
        this.host = host;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        host = null;
    }

    @Override
    public void requestAnchorProfile(long anchorUid) {
        if (anchorUid > 0) {
            ICoreManagerBase.getUserCore().requestDetailUserInfo(anchorUid, false);
        }
    }

    @Override
    public void requestAuthV(long anchorUid) {
    }

    @Override
    public void requestNextLiveBroadcast() {
    }

    @Override
    public void requestSecondVideo(long secondAnchorUid) {
    }

    @Override
    public void onFollowClick(long anchorUid) {
    }

    @Override
    public void requestProgramUid(long anchorUid) {
        if (host != null) {
            host.setProgramUid(anchorUid);
        }
    }
}
