/*
 * Base list adapter over a list of string-keyed option maps that holds the inflater, row layout
 * and the vote state its subclasses read when building rows. The six-argument constructor and the
 * two setters supply the animation callback, the user's remaining tickets and the vote status. The
 * host updates these values and then refreshes the list. getView returns null here, so a subclass
 * must override it to render any rows.
 */
package com.yy.live.module.vote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public class VoteBaseAdapter extends BaseAdapter {
	
	/**
	 * Held by reference with no copy, so map edits made through the caller's list show up in the
	 * rows after a refresh.
	 */
	List<HashMap<String, Object>> options;
	int layoutRes;
	Context context;
	LayoutInflater inflater;
	VoteAnimationCallback animationCallback;
	int userTickets;
	int voteStatus;
	/**
	 * Set from outside to the combined voted total across both lists of a two-sided vote.
	 */
	public int totalVoted = 0;
	
	public VoteBaseAdapter(Context inContext, List<HashMap<String, Object>> inList, int inLayoutRes) {
		this.options = inList;
		this.layoutRes = inLayoutRes;
		this.context = inContext;
		inflater = (LayoutInflater) inContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public VoteBaseAdapter(Context inContext, List<HashMap<String, Object>> inList, int inLayoutRes, VoteAnimationCallback pCallback, final int userTickets, final int voteStatus) {
		this.options = inList;
		this.layoutRes = inLayoutRes;
		this.context = inContext;
		this.animationCallback = pCallback;
		this.userTickets = userTickets;
		this.voteStatus = voteStatus;
		inflater = (LayoutInflater) inContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setVoteStatus(int voteStatus) {
		this.voteStatus = voteStatus;
	}
	
	public void setUserTickets(final int userTickets) {
		this.userTickets = userTickets;
	}

	@Override
	public int getCount() {
		// Requires options to be non-null, whereas getItem returns null for a null list or an
		// out-of-range position.
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		if (options != null && options.size() > position && position >= 0) {
			return options.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
}
