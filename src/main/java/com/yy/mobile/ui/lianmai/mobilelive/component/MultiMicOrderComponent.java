/*
 * Hosts the multi-mic queue list as a fragment and bridges ILianMaiCore into the base component's
 * state and auth hooks. It gives MultiMicOrderAdapter itself as the tip target. When the view is
 * created, the core resumes with the current mic queue; later channel queue events pass the queue
 * on through updateQueue. Lianmai response events rebind the list through micOrderAdapter.
 */
package com.yy.mobile.ui.lianmai.mobilelive.component;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.mic.AbstractMicOrderComponent;
import com.yy.mobile.ui.mic.MicOrderAdapter;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.micinfo.IChannelMicCore;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.mic.uicore.IMicOrderClient;
import com.garvato.core.mic.uicore.MicOrderUiCore;
import com.garvato.core.utils.IConnectivityCore;

import java.util.List;

public class MultiMicOrderComponent extends AbstractMicOrderComponent implements IMicOrderClient, MicOrderUiCore {
    public static MultiMicOrderComponent newInstance() {
        return new MultiMicOrderComponent();
    }

    @Override
    public MicOrderAdapter getAdapter() {
        // Passing this as the third argument gives the adapter its popup target for refusal tips.
        return new MultiMicOrderAdapter(MultiMicOrderComponent.this.getChildFragmentManager(), MultiMicOrderComponent.this.getActivity(), MultiMicOrderComponent.this);
    }

    @Override
    public void onConnectivityChange(IConnectivityCore.ConnectivityState preState, IConnectivityCore.ConnectivityState nowState) {

    }

    @Override
    public DialogFragment getAudienceListFragment() {
        // The component is itself the dialog fragment returned to callers.
        return this;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLianMaiState() {
        return ICoreManagerBase.getCore(ILianMaiCore.class).getState();
    }

    @Override
    protected boolean hasLianMaiAuth() {
        return ICoreManagerBase.getCore(ILianMaiCore.class).hasAuth();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resumes only when lianmai is on and the queue is non-empty; a null or empty queue skips
        // the resume.
        List<Long> queue = ICoreManagerBase.getCore(IChannelMicCore.class).getMicQueue();
        if(ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiOn() && queue!=null&&queue.size()>0){
            ICoreManagerBase.getCore(ILianMaiCore.class).resumeLianMai(queue);
        }
    }

    @Override
    public void release() {

    }

    @Override
    protected void stopLianMai() {
        Logger2.info(this, "cancelLianMaiByInviter");
        ICoreManagerBase.getCore(ILianMaiCore.class).cancelLianMai();
    }

    @Override
    @CoreEvent(library = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> queue, long topSid, long subSid, boolean isFullQueue) {
        // Base handling runs first; the core gets the queue only when lianmai is on, the user is
        // logged in and the queue is non-empty.
        super.updateCurrentChannelMicQueue(queue,topSid,subSid, isFullQueue);
        LoginUtil.getUid();
        if(ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiOn() && LoginUtil.isLogin() && queue!=null&&queue.size()>0){
            ICoreManagerBase.getCore(ILianMaiCore.class).updateQueue(queue);
        }
    }

    @CoreEvent(library = ILianMaiClient.class)
    public void onInviteeRespondLianMai(long inviterUid, long inviteeUid, long topSid, long subSid, long ret, String reason) {
        // Rebinds all rows so lianmai buttons reflect the invitee's response; the event's
        // parameters are not used.
        micOrderAdapter.notifyDataSetChanged();
    }

}
