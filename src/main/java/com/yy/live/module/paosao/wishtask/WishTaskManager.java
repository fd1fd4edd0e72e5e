/*
 * Drives the wish task list: the constructor registers as a core client, asks the IWishsTask core
 * for the current channel's teams and starts a one-second countdown on the host's Handler.
 * showWishView must have added the WishTeamView before the team list reply arrives, since
 * onReceiveTeamList writes into that view. The task ends when the countdown reaches zero, which
 * reports team 0 through updateWish and tears down, or when the server reports a successful stop.
 * Teardown in stopWish destroys the view, cancels the countdown and unregisters the client.
 */
package com.yy.live.module.paosao.wishtask;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.yy.live.module.paosao.MarqueeInfo;
import com.yy.live.module.paosao.PaoSaoController;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.Base64Utils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.paosao.IWishsTaskClient;
import com.garvato.core.paosao.IWishsTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

/**
 * 心愿任务管理
 */
public class WishTaskManager {
    private Context context;
    private ViewGroup container;
    private PaoSaoController host;
    private Handler handler;
    private int teamCount = 0;
    /**
     * Decremented once per countdown run; only landing on exactly 0 ends the task.
     */
    private long remainSeconds = 0;
    private ArrayList<WishTeam> teamList = new ArrayList<>();
    private WishTeamView teamListView;

    public WishTaskManager(Context context, ViewGroup container, PaoSaoController paoSaoApi, long remainSeconds) {
        // Registered first so the CoreEvent methods below can be delivered; stopWish unregisters
        // it.
        ICoreManagerBase.addClient(this);
        this.context = context;
        this.container = container;
        host = paoSaoApi;
        sendStartWish();
        handler = paoSaoApi.getHandler();
        this.remainSeconds = remainSeconds; // 剩余秒数由本地倒计时递减
        // A value of 60 skips the countdown; any other value starts it with no delay, so the first
        // decrement is immediate: starting at 5, it reaches 0 about four seconds later.
        if (remainSeconds != 60) {
            handler.postDelayed(countdownTask, 0);
        }
    }

    private void sendStartWish() {
        long uid = LoginUtil.getUid();
        ChannelInfo channelInfo = ICoreManagerBase.getChannelCore().getCurrentChannelInfo();
        // Requires a current channel; the reply arrives through onReceiveTeamList.
        ICoreManagerBase.getCore(IWishsTask.class).listTeams(uid, channelInfo.topSid, channelInfo.subSid);
    }

    public void showWishView(boolean isLandscape) {
        if (container != null) {
            teamListView = new WishTeamView(context, container, this, isLandscape);
            View view = teamListView.getView();
            container.addView(view);
        }
    }

    public void updateWishTeam(long remainSeconds) {
        teamListView.setRemainingSeconds(remainSeconds);
    }

    public void setTeamCount(int limitWishCount) {
        teamCount = limitWishCount;
    }

    public void sendStopWish(int teamIdFinish) {

        // The countdown is cancelled first so it cannot send a second stop; the update then
        // carries teamIdFinish and an empty map of extra fields.
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        long uid = LoginUtil.getUid();
        ChannelInfo channelInfo = ICoreManagerBase.getChannelCore().getCurrentChannelInfo();
        ICoreManagerBase.getCore(IWishsTask.class).updateWish(uid, teamIdFinish, channelInfo.topSid, channelInfo.subSid, new java.util.HashMap<String, String>());
    }

    public void broadcastWishFinished(String teamName, int score) {
        MarqueeInfo marquee = new MarqueeInfo();
        marquee.setType(MarqueeInfo.Type.PAOSAO);
        marquee.setScore(score);
        SpannableString text = new SpannableString(teamName + " 完成本直播间主播心愿，威武霸气！");
        // Bolds only the team name; for name AB the bold covers 0 to 2, and being inclusive at the
        // end, text inserted right after the name is bolded too.
        text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                0, teamName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        marquee.setContent(text);
        host.enqueueMarquee(marquee);
    }

    public void stopWish() {
        // Requires showWishView to have run, since the view is destroyed without a null check.
        teamListView.destroy();
        teamListView = null;
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        ICoreManagerBase.removeClient(this);
    }

    public void showIntroduction(boolean isLandscape) {
        WishIntroductionDialog dialog = WishIntroductionDialog.newInstance(isLandscape);
        dialog.show(host.getFragmentManager(), "");
    }

    @CoreEvent(coreClientClass = IWishsTaskClient.class)
    public void onReceiveStopWish(int result, long anchorId, int teamIdWhoFinishTask) {
        Logger2.info(this, "wish onReceiveStopWish" + " result=" + result + " anchorId=" + anchorId + " teamId=" + teamIdWhoFinishTask);
        // Only result 0 tears the task down; other results are just logged.
        if (result == 0) {
            stopWish();
        }
    }

    @CoreEvent(coreClientClass = IWishsTaskClient.class)
    public void onReceiveTeamList(int code, long uid, int topChannel, int subChannel, int size, LinkedList<Map<String, String>> teamList) {
        Logger2.info(this, "wish onReceiveTeamList" + " result=" + code + " anchorId=" + uid + " topchannel=" + topChannel + " limitcount=" + size + " subchannel=" + subChannel + " LinkedList<Map<String, String>> teamList=" + teamList.size());
        if (code == 0) {
            // Needs teamListView from showWishView. Each map gives a Base64 name decoded with the
            // platform charset; level fills teamScore and gaterlawnum fills teamLevel. Null or
            // empty values leave WishTeam defaults, and a non-numeric value makes Integer.valueOf
            // throw NumberFormatException.
            teamListView.setRequiredMemberCount(size);
            this.teamList.clear();
            for (Map<String, String> aTeamList : teamList) {
                Logger2.info(this, "wish teamName Base64=" + aTeamList.get("teamname"));
                String teamName = new String(Base64Utils.decode(aTeamList.get("teamname"),
                        Base64.DEFAULT));
                Logger2.info(this, "wish teamName UTF8=" + teamName);

                String sTeamId = aTeamList.get("teamid");
                String sMemberCount = aTeamList.get("gathernum");
                String sTeamScore = aTeamList.get("level");
                String sTeamLevel = aTeamList.get("gaterlawnum");

                Logger2.info(this, sTeamId + " " + sMemberCount + " " + sTeamScore + " " + sTeamLevel);

                WishTeam team = new WishTeam();
                if (sTeamId != null && !sTeamId.equals("")) {
                    team.setTeamId(Integer.valueOf(sTeamId));
                }
                if (teamName != null && !teamName.equals("")) {
                    team.setTeamName(teamName);
                }
                if (sMemberCount != null && !sMemberCount.equals("")) {
                    team.setMemberCount(Integer.valueOf(sMemberCount));
                }
                if (sTeamScore != null && !sTeamScore.equals("")) {
                    team.setTeamScore(Integer.valueOf(sTeamScore));
                }
                if (sTeamLevel != null && !sTeamLevel.equals("")) {
                    team.setTeamLevel(Integer.valueOf(sTeamLevel));
                }
                this.teamList.add(team);
            }
            // A fixed row with team id 0 and member count 5 is always appended last, so the view
            // gets one more row than the server sent, even for an empty list.
            WishTeam team = new WishTeam();
            team.setMemberCount(5);
            team.setTeamName("很遗憾没有团完成心愿");
            team.setTeamId(0);
            this.teamList.add(team);
            teamListView.setTeamList(this.teamList);
        }
    }

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            remainSeconds--;
            if (remainSeconds == 0) { // 倒计时结束，通知停止心愿并关闭
                // Removes any pending copy before sending team 0 as the finishing team and tearing
                // down.
                handler.removeCallbacks(countdownTask);
                sendStopWish(0);
                stopWish();
            } else {
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };
}
