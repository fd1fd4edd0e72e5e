/*
 * Two-sided vote panel that shows one option list per team, along with team names, team totals and
 * a shade that asks the vote service to switch votes when tapped. bindOptions builds one adapter
 * per side from voteInfo. The reset, assign and refresh hooks then write per-option user tickets,
 * remaining tickets, status and the combined total into both adapters before notifying them. The
 * panel closes itself on a channel change and hides on a switch event. setData points the existing
 * adapters at new option lists, so bindOptions must have run first.
 */
package com.yy.live.module.vote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.module.vote.core.IVoteClient;
import com.yy.live.module.vote.core.Vote;
import com.yy.live.module.vote.core.IVoteService;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;

import java.util.HashMap;

public class VoteVSView extends VoteBaseView {

	public static final String TAG = "VoteVSView_Tag";
	ListView leftList, rightList;
	TextView leftTitle, rightTitle, leftTickets, rightTickets;
	VoteBaseAdapter leftAdapter, rightAdapter;
	View voteView;

	public VoteVSView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoteVSView(Context context) {
		super(context);
	}

	@Override
	View createContentView(LayoutInflater inflater, ViewGroup viewGroup) {
		// Inflated without attaching; the base class adds the plus image to this root by casting
		// it, so the layout root must be a RelativeLayout.
		voteView = inflater.inflate(R.layout.votemodule_vs_view, viewGroup, false);
		leftList = (ListView) voteView.findViewById(R.id.vote_left_list);
		rightList = (ListView) voteView.findViewById(R.id.vote_right_list);
		leftTitle = (TextView) voteView.findViewById(R.id.vote_left_title);
		rightTitle = (TextView) voteView.findViewById(R.id.vote_right_title);
		leftTickets = (TextView) voteView.findViewById(R.id.vote_left_tickets);
		rightTickets = (TextView) voteView.findViewById(R.id.vote_right_tickets);
		shadeLayout = voteView.findViewById(R.id.layout_shade);
		shadeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ICoreManagerBase.getCore(IVoteService.class).switchVote(1);
			}
		});
		return voteView;
	}

	@Override
	void bindOptions() {
		// group_names must have at least two entries.
		this.leftTitle.setText(voteInfo.group_names[0]);
		this.rightTitle.setText(voteInfo.group_names[1]);
		this.leftTickets.setText(team1Votes + "票");
		this.rightTickets.setText(team2Votes + "票");

		// Both adapters get this view as the animation callback, along with the same remaining
		// tickets and status; each side gets its own option list.
		leftAdapter = new VoteOptionAdapter2(activity, voteInfo.vote_options, R.layout.votemodule_vs_list_left_item, this, voteInfo.vote_tickets, voteInfo.status);
		rightAdapter = new VoteOptionAdapter2(activity, voteInfo.vote_options2, R.layout.votemodule_vs_list_right_item, this, voteInfo.vote_tickets, voteInfo.status);
		this.leftList.setAdapter(leftAdapter);
		this.rightList.setAdapter(rightAdapter);
	}

	/**
	 * 将所有选项的用户票数归0
	 */
	@Override
	public void resetOptionTickets() {
		// The loop length comes from voteInfo while the items come from the adapter, so the bounds
		// check covers lists of different sizes.
		int tLength = voteInfo.vote_options.size();
		for (int i = 0; i < tLength; i++) {
			if (leftAdapter.options != null && leftAdapter.options.size() > i && i >= 0) {
				HashMap<String, Object> tHashMap = leftAdapter.options.get(i);
				tHashMap.put("option_user_tickets", 0);
			}
		}
		tLength = voteInfo.vote_options2.size();
		for (int i = 0; i < tLength; i++) {
			if (rightAdapter.options != null && rightAdapter.options.size() > i && i >= 0) {
				HashMap<String, Object> tHashMap = rightAdapter.options.get(i);
				tHashMap.put("option_user_tickets", 0);
			}
		}

		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
	}

	/**
	 * 开始新一轮投票时分配选票份数
	 */
	@Override
	public void assignOptionTickets() {
		// Unlike the reset, this has no bounds check: each adapter list must be at least as long
		// as the matching voteInfo list.
		int tLength = voteInfo.vote_options.size();
		for (int i = 0; i < tLength; i++) {
			HashMap<String, Object> tHashMap = leftAdapter.options.get(i);
			tHashMap.put("option_user_tickets", voteInfo.option_tickets);
		}
		tLength = voteInfo.vote_options2.size();
		for (int i = 0; i < tLength; i++) {
			HashMap<String, Object> tHashMap = rightAdapter.options.get(i);
			tHashMap.put("option_user_tickets", voteInfo.option_tickets);
		}

		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
	}

	@Override
	void onCountdownFinished() {
		//empty
	}

	@Override
	void refreshOptions(int remainTickets, int voteStatus) {
		// -1 leaves the adapter value as it is. Otherwise the adapter takes the given remaining
		// count.
		if (remainTickets != -1) {
			leftAdapter.setUserTickets(remainTickets);
			rightAdapter.setUserTickets(remainTickets);
		}

		if (voteStatus != -1) {
			// Applies the stored voteInfo.status; the argument only decides whether the status is
			// updated.
			leftAdapter.setVoteStatus(voteInfo.status);
			rightAdapter.setVoteStatus(voteInfo.status);
		}

		// Team labels use the totals stored by applyVoteInfo, not the sums computed below.
		leftTickets.setText(String.format("%d票", team1Votes));
		rightTickets.setText(String.format("%d票", team2Votes));

		// Example: left options with 3 and 5 voted tickets and right options with 4 give 8 and 4,
		// and both adapters get a total of 12.
		int team1VotePoints = 0, team2VotePoints = 0, i;
		for (i = 0; i < voteInfo.vote_options.size(); i++) {
			team1VotePoints += Integer.parseInt(voteInfo.vote_options.get(i).get("option_voted_tickets").toString());
		}
		for (i = 0; i < voteInfo.vote_options2.size(); i++) {
			team2VotePoints += Integer.parseInt(voteInfo.vote_options2.get(i).get("option_voted_tickets").toString());
		}

		// 两侧列表共用双方总票数
		leftAdapter.totalVoted = team1VotePoints + team2VotePoints;
		rightAdapter.totalVoted = team1VotePoints + team2VotePoints;
		leftAdapter.notifyDataSetChanged(); // 不同的列表更新票数进度和票数信息
		rightAdapter.notifyDataSetChanged();
	}

	@CoreEvent(coreClientClass = IVoteClient.class)
	public void BroadcastVote(int style) {
	}

	@Override
	public void switchVote(int style) {
		// Hides the panel, sets the shared switch flag and notifies the close listener.
		setVisibility(GONE);
		voteSwitched = true;
		if (clickInterfaceListener != null) {
			clickInterfaceListener.onVoteClosed();
		}
	}

	@CoreEvent(coreClientClass = IChannelLinkClient.class)
	public void onChannelChanged(ChannelInfo info) { // 频道变更时，强行销毁这个投票
		// Going through closeVote clears the shared switch flag and fires the close listener.
		closeVote();
	}

	@Override
	public void setData(Vote.VoteInfo voteInfo) {
		super.setData(voteInfo);
		// Replaces the lists on adapters that bindOptions already created, without notifying them.
		leftAdapter.options = voteInfo.vote_options;
		rightAdapter.options = voteInfo.vote_options2;
		// Reads this.voteInfo, which super.setData has just replaced when the argument is
		// non-null.
		this.leftTitle.setText(this.voteInfo.group_names[0]);
		this.rightTitle.setText(this.voteInfo.group_names[1]);
	}

}
