/*
 * Fragment base that places status sub-fragments into the view with id status_layout under the tag
 * "STATUS_TAG". showPersonalReplayData swaps an empty-replay fragment into that container. After a
 * restore, onViewStateRestored finds the recreated child by the same tag and sets its load
 * listener again, because recreated fragment instances do not keep listener fields. The other show
 * and check methods run the same guards: a valid activity, a non-null view and a status layout
 * with a positive id.
 */
package com.yy.mobile.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.yy.mobile.ui.common.IStatusFragment;
import com.yy.mobile.ui.common.NoMobileLiveFragment;
import com.yy.mobile.ui.mobilelive.NoMobileLivePersonalReplayDataFragment;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.log.Logger2;
import com.garvato.liveapi.R;

public class PagerFragment extends BaseLinkFragment {

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a restore needs re-wiring; the tag looked up here must match the one used in
        // showPersonalReplayData.
        if(savedInstanceState!=null){
            Fragment statusFragment = getChildFragmentManager().findFragmentByTag("STATUS_TAG");
            // The specific no-data types are tested before the generic IStatusFragment branch and
            // get the no-data listener; moving the generic branch first would give them
            // getLoadListener instead if they also implemented IStatusFragment.
            if (statusFragment != null && statusFragment instanceof NoMobileLiveFragment) {
                NoMobileLiveFragment noMobileLiveFragment = (NoMobileLiveFragment) statusFragment;
                noMobileLiveFragment.setLoadListener(getNoMobileLiveDataListener());
            } else if (statusFragment !=null && statusFragment instanceof  NoMobileLivePersonalReplayDataFragment) {
                NoMobileLivePersonalReplayDataFragment noMobileLivePersonalReplayDataFragment = (NoMobileLivePersonalReplayDataFragment)statusFragment;
                noMobileLivePersonalReplayDataFragment.setLoadListener(getNoMobileLiveDataListener());
            }else if(statusFragment!=null&&statusFragment instanceof IStatusFragment) {
                if(!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this,"tparker, onViewStateRestored re-set listener");
                IStatusFragment iStatusFragment = (IStatusFragment) statusFragment;
                iStatusFragment.setLoadListener(getLoadListener());
            }
        }
    }

    /**
     * 展示录播个人中心没有录播视频列表
     */
    public void showPersonalReplayData(long uid, boolean isFollow) {
        if (!checkActivityValid()) {
            return;
        }
        // getView is null before the view is created or after it is destroyed; in that case
        // nothing is shown.
        if (getView() == null) {
            Logger2.warn(this, "lmorgan, showNoMobileLivePersonalReplayData view is NULL");
            return;
        }
        View statusLayout = getView().findViewById(R.id.status_layout);
        // A non-positive id gives the transaction no container to target, so the replace is
        // skipped.
        if (statusLayout.getId() <= 0){
            Logger2.warn(this, "lmorgan, had not set layout id");
            return;
        }
        NoMobileLivePersonalReplayDataFragment noDataFragment =
                NoMobileLivePersonalReplayDataFragment.newInstance(uid, isFollow);
        noDataFragment.setLoadListener(getNoMobileLiveDataListener());
        // replace removes whatever status fragment is in the container. commitAllowingStateLoss
        // lets this run after state was saved, but the change is lost if the activity is then
        // recreated.
        getChildFragmentManager().beginTransaction().replace(statusLayout.getId(), noDataFragment, "STATUS_TAG")
                .commitAllowingStateLoss();
    }

    /**
     * 私播的个人回播的数据更新
     */
    public void onPersonalReplayUpdate(long replayid, long uid) {
        // override
    }

    /**
     * 展示附近没有数据分页的
     */
    public void showNoNearByData(int reason, int pageType) {
        // nearByReason defaults to 0.
        showNoNearByDataWithMode(reason, pageType, 0);
    }

    /**
     * 展示附近没有数据分页的
     */
    public void showNoNearByDataWithMode(int reason, int pageType, int nearByReason) {
        if (!checkActivityValid()) {
            return;
        }

        if (getView() == null) {
            Logger2.warn(this, "showNoNearByData getView is NULL");
            return;
        }
        View statusLayout = getView().findViewById(R.id.status_layout);
        if (statusLayout == null || statusLayout.getId() <= 0) {
            Logger2.warn(this, "had not set layout id");
            return;
        }
    }

    /**
     * Returns a new DialogLinkManager built from getContext() on every call, whether or not an
     * activity is attached, so callers should keep the instance they receive.
     */
    public DialogLinkManager getLinkDialogManager() {
        if (getActivity() == null) {
            return new DialogLinkManager(getContext());
        } else {
            return new DialogLinkManager(getContext());
        }
    }

    public void checkStatusLayoutWithText(String message) {
        if (!checkActivityValid()) {
            return;
        }
        if (getView() == null) {
            Logger2.warn(this, "lmorgan, showNoMobileLivePersonalReplayData view is NULL");
            return;
        }
        View statusLayout = getView().findViewById(R.id.status_layout);
        if (statusLayout.getId() <= 0) {
            Logger2.warn(this, "lmorgan, had not set layout id");
            return;
        }
    }

    /**
     * Runs the same guards against a view supplied by the caller instead of getView().
     */
    public void checkStatusLayout(View view) {
        if (!checkActivityValid()) {
            return;
        }


        if (view == null) {
            Logger2.warn(this, "lmorgan, showNoMobileLivePersonalReplayData view is NULL");
            return;
        }
        View statusLayout = view.findViewById(R.id.status_layout);
        if (statusLayout.getId() <= 0) {
            Logger2.warn(this, "lmorgan, had not set layout id");
            return;
        }
    }

    /**
     * The host activity is cast to LiveBaseActivity; any other host type makes this throw
     * ClassCastException.
     */
    public void ensureLiveActivity(){
        if(getActivity()!=null){
            LiveBaseActivity activity = (LiveBaseActivity)getActivity();
            if(activity!=null){
            }
        }
    }
}
