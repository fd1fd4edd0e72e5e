package com.yy.live.module.vote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.duowan.mobile.entlive.R;
import com.yy.live.module.vote.core.IVoteService;
import com.yy.live.module.vote.core.Vote;
import com.garvato.core.ICoreManagerBase;

import java.util.HashMap;

/**
 * The panel of a normal vote (vote type 0): one list of options, each with its vote button.
 */
public class VoteView extends VoteBaseView {

	ListView optionList;
	VoteBaseAdapter adapter;

	public VoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoteView(Context context) {
		super(context);
	}

	@Override
	View createContentView(LayoutInflater inflater, ViewGroup viewGroup) {
		View view = inflater.inflate(R.layout.votemodule_view, viewGroup, false);
		optionList = (ListView) view.findViewById(R.id.vote_list);
		shadeLayout = view.findViewById(R.id.layout_shade);
		shadeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ICoreManagerBase.getCore(IVoteService.class).switchVote(0);
			}
		});
		return view;
	}

	@Override
	void bindOptions() {
		adapter = new VoteOptionAdapter(activity, voteInfo.vote_options, R.layout.votemodule_list_item, this, voteInfo.vote_tickets, voteInfo.status);
		optionList.setAdapter(adapter);
	}

	@Override
	public void resetOptionTickets() {
		for (HashMap<String, Object> option : adapter.options) {
			option.put("option_user_tickets", 0);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void assignOptionTickets() {
		for (HashMap<String, Object> option : adapter.options) {
			option.put("option_user_tickets", voteInfo.option_tickets);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	void onCountdownFinished() {
	}

	@Override
	void refreshOptions(int remainTickets, int voteStatus) {
		if (remainTickets != -1) {
			adapter.setUserTickets(remainTickets);
		}
		if (voteStatus != -1) {
			adapter.setVoteStatus(voteInfo.status);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setData(Vote.VoteInfo voteInfo) {
		super.setData(voteInfo);
		adapter.options = voteInfo.vote_options;
	}
}
