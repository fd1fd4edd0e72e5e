/*
 * Shows the current channel's sub-channels in an expandable list and switches the user to the one
 * they tap, then returns the chosen channel to the caller as the activity result. A tap goes
 * through onChannelSelected, an optional confirm dialog and findChannelType, which asks
 * DispenseChannelCore for the channel type; onRequestChannelType (or the 5 s fallback runnable)
 * picks templateId and changeSubChannel sends the join. The core's join callbacks then either set
 * the result and finish, or show a password prompt or an error toast. prepareJoinInfo, templateId
 * and the two flags are shared across these steps, and timed runnables on the activity handler
 * drive the loading and progress states; onDestroy removes all of them.
 */
package com.yy.mobile.ui.channellinklist;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.LinkDialogHelper;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.pluginmanager.LinkChannelConstants;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.basechannel.SessMultiKick;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.dispensechannel.IDispenseChannelClient;
import com.garvato.core.dispensechannel.DispenseChannelCore;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChannelLinkSubListActivity extends LiveBaseActivity {
    public static final int REQUEST_CHANNEL_LINK = 10001;
    /**
     * Keys of the result Intent that setJoinResult fills on a successful join; the type key holds
     * an enum ordinal as an int and the template key a string.
     */
    public static final String EXTRA_CHANNEL_SID = "channel_sid";
    public static final String EXTRA_CHANNEL_SSID = "channel_ssid";
    public static final String EXTRA_CHANNEL_TYPE = "channel_type";
    public static final String EXTRA_CHANNEL_TEMPLATE_ID = "channel_templateId";
    public static final String TAG5 = "ChannelLinkSubListActivity";
    /**
     * How long the loading state may last after a list request before loadTimeoutRunnable hides
     * it.
     */
    private static final long LOAD_TIMEOUT_MS = 10 * DateUtils.SECOND_IN_MILLIS;
    /**
     * Counted from when the progress dialog appears, so an unanswered join shows the error toast
     * 3500 + 15000 = 18500 ms after it was sent.
     */
    private static final long CHANGE_TIMEOUT_MS = 15 * DateUtils.SECOND_IN_MILLIS;
    /**
     * 500 * 7 = 3500 ms; a join answered sooner than this never shows the progress dialog at all.
     */
    private static final long SHOW_CHANGING_DELAY_MS = 500 * 7;
    /**
     * Minimum gap between applied online-count updates; see updateCurrentChannelOnlineCount.
     */
    private static final long ONLINE_COUNT_INTERVAL_MS = 4 * DateUtils.SECOND_IN_MILLIS;
    private static final String PRE_JOIN_INFO_KEY = "pre_join_info";

    private IChannelLinkCore channelLinkCore;
    private ExpandableListView subChannelList;
    private SubChannelListAdapter subChannelAdapter;
    /**
     * Set once a join with a typed password is sent, so the next password-type error first tells
     * the user the password was wrong.
     */
    private boolean passwordPending = false;
    /**
     * True only while the changing progress dialog is on screen; both cancelChangeTimeout and
     * changeTimeoutRunnable check it so the dialog is dismissed once.
     */
    private boolean changingSubChannel = false;
    /**
     * elapsedRealtime of the last applied count update; starting at 0 lets the first update pass
     * once the device has been up more than 4 s.
     */
    private long lastOnlineCountTime = 0;
    /**
     * Target of the pending switch; null until a channel is chosen, and restored from the saved
     * state so a join answered after recreation still knows its target.
     */
    private ChannelInfo prepareJoinInfo;
    /**
     * Template chosen from the channel-type reply; null or empty means the join falls back to
     * prepareJoinInfo.templateid, and TextUtils.isEmpty treats both the same.
     */
    private String templateId;


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_sub_channel_list);

        // The cast in this line needs ChannelInfo to be Serializable, the same form
        // onSaveInstanceState writes.
        if (icicle != null) {
            prepareJoinInfo = (ChannelInfo) icicle.getSerializable(PRE_JOIN_INFO_KEY);
        }

        initBackButton();
        initSubChannelList();
        // Must be set before loadCurrentChannelInfo, which reads the cached list from this core.
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();

        loadCurrentChannelInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PRE_JOIN_INFO_KEY, prepareJoinInfo);
    }

    private void initBackButton() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initSubChannelList() {
        subChannelList = (ExpandableListView) findViewById(R.id.list_sub_channel);
        subChannelAdapter = new SubChannelListAdapter(getActivityContext(), subChannelList);
        subChannelList.setAdapter(subChannelAdapter);
        subChannelList.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
        // Removes the built-in expand arrow from group rows.
        subChannelList.setGroupIndicator(null);
        subChannelList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                 // Returning true consumes the click so the list runs no default handling for it.
                 ChannelLinkSubListActivity.this.onChannelSelected(
                     subChannelAdapter.getChildInfo(groupPosition, childPosition));
                return true;
            }
        });

        subChannelList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {

                 // A group row is itself a channel, so tapping it selects that channel; returning
                 // true also stops the tap from expanding or collapsing the group.
                 ChannelLinkSubListActivity.this.onChannelSelected(subChannelAdapter.getGroupInfo(groupPosition));
                return true;
            }
        });
    }

    private void loadCurrentChannelInfo() {
        // An empty cached list triggers a request; the answer arrives later through
        // onRequestCurrentChannelInfoList.
        if (StringUtils.isEmpty(channelLinkCore.getCurrentChannelInfoList())) {
            showLoading();
            channelLinkCore.requestCurrentChannelInfoList();

            // Removing before posting keeps a single timer when the reload button calls this
            // again.
            getHandler().removeCallbacks(loadTimeoutRunnable);
            getHandler().postDelayed(loadTimeoutRunnable, LOAD_TIMEOUT_MS);
        } else {
            // Reuses the cached list at once through the same handler the core event uses, with no
            // error.
            onRequestCurrentChannelInfoList(channelLinkCore.getCurrentChannelInfoList(), null);
        }
    }

    /**
     * Fallback when no channel-type reply arrives within 5 s of findChannelType. It joins with
     * templateId already cleared, so prepareJoinInfo.templateid is used. Every reply branch
     * removes this first, so the join is sent only once, and not after a not-exist toast.
     */
    private Runnable requestChannelTypeRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.info(TAG5, "mRequestChannelTypeRunnable topSid : " + prepareJoinInfo.topSid + " topSid = " + prepareJoinInfo.subSid);
            changeSubChannel();
        }
    };

    private void onChannelSelected(ChannelInfo info) {
        // The check shows its own toast when offline, so this just stops.
        if (!checkNetworkAndToast()) {
            return;
        }

        if (info != null) {
            // Tapping the channel the user is already in only closes the page and sets no result.
            if (channelLinkCore.getCurrentChannelInfo().topSid == info.topSid &&
                channelLinkCore.getCurrentChannelInfo().subSid == info.subSid) {
                finish();
                return;
            }

            // true means a confirm dialog is showing and findChannelType runs later from its
            // listener; false means none was needed, so the lookup starts now.
            if (!confirmChannelSwitch(info)) {
                findChannelType(info);
            }
        }
    }

    private void findChannelType(ChannelInfo info) {
        DispenseChannelCore dispenseChannelCore = ICoreManagerBase.getCore(DispenseChannelCore.class);
        // Ids go out as decimal strings; onRequestChannelType compares the reply against the same
        // string forms.
        dispenseChannelCore.requestChannelType("" + info.topSid, "" + info.subSid, null);

        if (!Logger2.isDisabled()) {
            Logger2.debug(TAG5, "findChannelType current topSid = " + channelLinkCore.getCurrentChannelInfo().topSid +
                ", subSid = " + channelLinkCore.getCurrentChannelInfo().subSid +
                ", goto topSid = " + info.topSid + ", subSid = " + info.subSid
                + " info.hasPassWord = " + String.valueOf(info.hasPassWord)
                + " info.templateid = " + info.templateid
            );
        }


        // The target is stored and the old template cleared before arming the fallback, so neither
        // the reply nor the fallback can join with a template left from an earlier attempt.
        prepareJoinInfo = info;
        clearTemplateId();
        getHandler().removeCallbacks(requestChannelTypeRunnable);
        getHandler().postDelayed(requestChannelTypeRunnable , 5 * DateUtils.SECOND_IN_MILLIS);
    }

    private boolean confirmChannelSwitch(final ChannelInfo info) {
        LinkDialogHelper dialogHelper = new LinkDialogHelper(getDialogHelper());
        dialogHelper.setListener(new LinkDialogHelper.LinkDialogListener() {
            @Override
            public void onDialogAction(int action) {
                // Only action 1 continues the switch; any other action drops the selection.
                if (action == 1) {
                     findChannelType(info);
                }
            }
        });
        return dialogHelper.showLinkDialogIfNeeded();
    }

    @CoreEvent(coreClientClass = IDispenseChannelClient.class)
    public void onRequestChannelType(String topCid, String subCid, final String reTopCid,
                                     final String reSubCid, final int cFlag,
                                     final long activityId, Map<String, String> map) {

        Logger2.info(TAG5,
                "receive requestChannelType topCid:" + topCid + ",subCid:" + subCid +
                        ",reTopCid:" + reTopCid + ",reSubCid:" + reSubCid + ",type:" + cFlag +
                        ",uid:" + activityId + ",cid: " + prepareJoinInfo.topSid + ",scid: " + prepareJoinInfo.subSid);

        // Replies for any other channel, such as an earlier tap, are ignored; topSid 123 matches
        // only topCid "123".
        if (!TextUtils.equals(topCid, "" + prepareJoinInfo.topSid) || !TextUtils.equals(subCid, "" + prepareJoinInfo.subSid)) {
            return;
        }

        if (!isActivityValid()) {
            Logger2.info(TAG5, "checkActivityValid");
            return;
        }

        switch (cFlag) {
            // A redirect is followed only when the map carries a non-empty "shoupinId": the
            // redirected reTopCid/reSubCid is opened through TemplateSelector and this page
            // closes; a null map gives "" and the not-exist toast.
            case 2: // redirected to another channel
                getHandler().removeCallbacks(requestChannelTypeRunnable);
                String template_id3 = map != null ? map.get("shoupinId") : "";
                if(!TextUtils.isEmpty(template_id3)){
                    TemplateSelector.getInstance().universalToChannel(this,
                            StringUtil.parseLong(reTopCid), StringUtil.parseLong(reSubCid), "手游语音","0",null);
                    finish();
                } else {
                    showToast(getResources().getString(R.string.str_channel_not_exist));
                }
                break;
            case 1:
                getHandler().removeCallbacks(requestChannelTypeRunnable);
                // A nonzero activityId gives the MOBILE_LIVE template; zero means the channel is
                // treated as missing.
                if (activityId != 0) {
                    templateId = LinkChannelConstants.getTemplataIdFromLChannelType(LinkChannelConstants.LinkChannelType.MOBILE_LIVE);
                    changeSubChannel();
                } else {
                    clearTemplateId();
                    showToast(getResources().getString(R.string.str_channel_not_exist));
                }
                break;
            default:
                getHandler().removeCallbacks(requestChannelTypeRunnable);
                // Without a "template_id" entry, templateId stays as findChannelType cleared it,
                // so the join uses prepareJoinInfo.templateid.
                if (map != null && map.containsKey("template_id")) {
                    templateId = map.get("template_id");
                    Logger2.info(TAG5, "receive requestChannelType template_id =" + templateId);
                }
                changeSubChannel();
                break;

        }
    }
    private void changeSubChannel() {
        Logger2.info(TAG5, "changeSubChannel mTemplate_id = " + templateId
                + " prepareJoinInfo.topSid =  " + prepareJoinInfo.topSid
                +" prepareJoinInfo.subSid = " + prepareJoinInfo.subSid
                +" prepareJoinInfo.hasPassWord = " + String.valueOf(prepareJoinInfo.hasPassWord)
        + " prepareJoinInfo.templateid = " + prepareJoinInfo.templateid
        );

        if (!TextUtils.isEmpty(templateId)) {
            // The first attempt sends an empty password; a password is asked for only when the
            // join fails with a password-type error code.
            channelLinkCore.joinChannel(prepareJoinInfo.topSid, prepareJoinInfo.subSid, "", templateId, "", null);
        } else {
            channelLinkCore.joinChannel(prepareJoinInfo.topSid, prepareJoinInfo.subSid, "", prepareJoinInfo.templateid, "", null);
        }
        // Every join attempt restarts the two-stage progress and timeout timers.
        scheduleChangeTimeout();
    }

    private void scheduleChangeTimeout() {
        // Only the first stage is posted here; showChangingRunnable posts the second, and clearing
        // both drops the timers of any earlier attempt.
        getHandler().removeCallbacks(showChangingRunnable);
        getHandler().removeCallbacks(changeTimeoutRunnable);
        getHandler().postDelayed(showChangingRunnable, SHOW_CHANGING_DELAY_MS);
    }

    private void cancelChangeTimeout() {
        getHandler().removeCallbacks(showChangingRunnable);
        getHandler().removeCallbacks(changeTimeoutRunnable);
        // The dialog is dismissed only if the 3.5 s stage has already shown it.
        if (changingSubChannel) {
            getDialogHelper().dismissProgressDialog();
            changingSubChannel = false;
        }
    }

    private Runnable showChangingRunnable = new Runnable() {
        @Override
        public void run() {
            if (getDialogHelper() != null)
                getDialogHelper().showProgressDialog(
                        getString(R.string.str_change_sub_channel_ing), false);

            // Set even when the dialog helper is null, so the timeout still fires and shows the
            // error toast.
            changingSubChannel = true;
            getHandler().removeCallbacks(changeTimeoutRunnable);
            getHandler().postDelayed(changeTimeoutRunnable, CHANGE_TIMEOUT_MS);
        }
    };

    private Runnable changeTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped when the join was already answered, since cancelChangeTimeout has cleared
            // the flag.
            if (changingSubChannel) {
                getDialogHelper().dismissProgressDialog();
                changingSubChannel = false;
                showToast(R.string.str_change_sub_channel_error);
            }
        }
    };

    private Runnable loadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            hideStatus();
            // Reload is offered only when no rows are shown; rows from an earlier load stay
            // visible.
            if (subChannelAdapter.getGroupCount() == 0) {
                showReload();
            }
        }
    };

    @Override
    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reload button restarts the same loading path as onCreate.
                hideStatus();
                loadCurrentChannelInfo();
            }
        };
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestCurrentChannelInfoList(List<ChannelInfo> infoList, CoreError coreError) {
        // Errors and null lists are dropped, leaving loadTimeoutRunnable to offer a reload.
        if (coreError != null || infoList == null) {
            return;
        }

        if (!Logger2.isDisabled()) {
            Logger2.debug(TAG5, "onRequestChannelInfoList infoList.size = " + StringUtils.size(infoList) + ", error = " + coreError);
        }

        getHandler().removeCallbacks(loadTimeoutRunnable);
        hideStatus();

        subChannelAdapter.setChannelList(infoList);
        subChannelAdapter.updateOnlineCounts(channelLinkCore.getOnlineCounts());
        subChannelAdapter.notifyDataSetChanged();
        // Runs after the adapter has the new data, since it walks the adapter's groups and
        // children.
        selectCurrentChannel();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelOnlineCount(int uTeenager, TreeMap<Long, Integer> onlineCounts) {
        // Throttle online count updates.
        long currentTime = SystemClock.elapsedRealtime();
        // Updates inside the window are dropped, not queued: with the last applied at 10000 ms,
        // one at 12000 is skipped (gap 2000) and one at 14500 is applied (gap 4500).
        if (currentTime - lastOnlineCountTime > ONLINE_COUNT_INTERVAL_MS) {
            lastOnlineCountTime = currentTime;
            subChannelAdapter.updateOnlineCounts(onlineCounts);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {
        Logger2.info(TAG5,"onJoinChannelSuccess info = " + info);

        // Once finishing, nothing is done, so the result is set and finish called only once.
        if (!isFinishing()) {
            cancelChangeTimeout();
            // The result is built before finish while templateId still holds the template used for
            // the join.
            setJoinResult();
            finish();
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChangeChannelError(long topSid,long subSid, ChannelInfo info, CoreError error) {

        Logger2.info(TAG5, "parseJoinError SUB_Channel_Join_NoChannel = " + error.code);


        // Timers are stopped before the finishing check so none of them fire on a closing page.
        cancelChangeTimeout();
        if (isFinishing()) {
            return;
        }

        // Codes 6, 401 and 405 open the password prompt; a repeat after a typed password first
        // shows the re-input toast.
        if (error.code == 6||error.code == 401||error.code == 405) {
            showPasswordErrorIfPending();

            getDialogHelper().showInputDialog(getString(R.string.str_user_need_passwd), false,
                    true, true,new DialogLinkManager.InputDialogListener() {
                        @Override
                        public void cancel() {
                            // Cancelling ends the attempt, so the pending flag and chosen template
                            // are dropped.
                            passwordPending = false;
                            clearTemplateId();
                        }

                        @Override
                        public boolean confirm(String password) {
                            if (prepareJoinInfo != null) {
                                // A null entry is sent as an empty password.
                                password = password == null ? "" : password;
                                if (!TextUtils.isEmpty(templateId)) {
                                    channelLinkCore.joinChannel(prepareJoinInfo.topSid, prepareJoinInfo.subSid, password, templateId, "", null);
                                }else {
                                    channelLinkCore.joinChannel(prepareJoinInfo.topSid, prepareJoinInfo.subSid, password, prepareJoinInfo.templateid, "", null);
                                }
                                // Marks that the next password-type error is a wrong password.
                                passwordPending = true;
                                scheduleChangeTimeout();
                            }
                            return true;
                        }

                        public void onExit() {

                        }
                    });
        } else if (error.code == 403) {
            // 403 has its own toast; every other code shows the generic change error, and each
            // branch clears the template.
            clearTemplateId();
            showToast(R.string.str_join_channel_error_forbid_guest);
        } else if (error.code >= 400) {
            clearTemplateId();
            showToast(R.string.str_change_sub_channel_error);
        } else {
            clearTemplateId();
            showToast(R.string.str_change_sub_channel_error);
        }
    }

    /**
     * 清理template id
     */
    private void clearTemplateId() {
        templateId = "";
    }

    private void setJoinResult() {
        // Falls back to the current channel when no target was chosen here, so the result always
        // names a channel.
        if (prepareJoinInfo == null) {
            prepareJoinInfo = channelLinkCore.getCurrentChannelInfo();
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHANNEL_SID, prepareJoinInfo.topSid);
        intent.putExtra(EXTRA_CHANNEL_SSID, prepareJoinInfo.subSid);
        if (!TextUtils.isEmpty(templateId)) {
            // The ordinal of the enum mapped from the template is stored, so the reader must map
            // it back with the same enum order.
            intent.putExtra(EXTRA_CHANNEL_TYPE, LinkChannelConstants.getLinkChannelTypeFromTemplateId(templateId).ordinal());
            intent.putExtra(EXTRA_CHANNEL_TEMPLATE_ID, templateId);
        } else {
            intent.putExtra(EXTRA_CHANNEL_TYPE, LinkChannelConstants.getLinkChannelTypeFromTemplateId(prepareJoinInfo.templateid).ordinal());
            intent.putExtra(EXTRA_CHANNEL_TEMPLATE_ID, prepareJoinInfo.templateid);
        }
        setResult(RESULT_OK, intent);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onCurrentMultiKick(SessMultiKick multiKick) {
        // Kicked from the session, the page closes without setting a result.
        finish();
    }

    private void showPasswordErrorIfPending() {
        if (passwordPending) {
            showToast(R.string.str_channel_password_error_please_re_input);
            passwordPending = false;
        }
    }

    private void selectCurrentChannel() {
        long currentTopChannelId = channelLinkCore.getCurrentChannelInfo().topSid;
        long currentSubChannelId = channelLinkCore.getCurrentChannelInfo().subSid;

        if (!Logger2.isDisabled()) {
            Logger2.debug(TAG5, "selectCurrentChannel current topSid = " + currentTopChannelId + ", subSid = " + currentSubChannelId);
        }

        // First match wins: a matching group is selected and the scan stops; otherwise that
        // group's children are checked, and a matching child gets its group expanded and is
        // selected.
        for (int i = 0; i < subChannelAdapter.getGroupCount(); i++) {
            if (subChannelAdapter.isCurrentChannel(subChannelAdapter.getGroupInfo(i))) {
                subChannelList.setSelectedGroup(i);
                if (!Logger2.isDisabled()) {
                    Logger2.debug(TAG5, "selectCurrentChannel " + i);
                }
                break;
            } else {
                for (int j = 0; j < subChannelAdapter.getChildrenCount(i); j++) {
                    if (subChannelAdapter.isCurrentChannel(subChannelAdapter.getChildInfo(i, j))) {
                        subChannelList.expandGroup(i);
                        subChannelList.setSelectedChild(i, j, true);
                        if (!Logger2.isDisabled()) {
                            Logger2.debug(TAG5, "selectCurrentChannel " + i + ":" + j);
                        }
                        return;
                    }
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        subChannelAdapter = null;
        clearTemplateId();
        // Removes each named runnable, then removeCallbacksAndMessages(null) clears anything else
        // still posted on this handler.
        if (getHandler() != null) {
            getHandler().removeCallbacks(loadTimeoutRunnable);
            getHandler().removeCallbacks(showChangingRunnable);
            getHandler().removeCallbacks(changeTimeoutRunnable);
            getHandler().removeCallbacks(requestChannelTypeRunnable);
            getHandler().removeCallbacksAndMessages(null);
        }
    }
}
