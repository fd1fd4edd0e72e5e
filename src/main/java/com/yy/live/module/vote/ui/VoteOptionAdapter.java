/*
 * Renders each vote option as a row with a button, a progress bar and two labels, reading values
 * from the option map by string keys. Rows are recycled through a ViewHolder stored as the row's
 * tag. A button click sends the row's option id to the vote service, asks the host to animate at
 * the button and refreshes the list. Whether the button is enabled and how far the bar fills come
 * from the per-option tickets, the user's remaining tickets and the voted counts.
 */
package com.yy.live.module.vote.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.module.vote.core.IVoteService;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;

import java.util.HashMap;
import java.util.List;

public class VoteOptionAdapter extends VoteBaseAdapter {

	private static class ViewHolder {
		public Button button;
		public ProgressBar progressBar;
		public TextView leftText;
		public TextView rightText;
		
		public ViewHolder(Button button, ProgressBar progressBar, TextView leftText, TextView rightTextinput) {
			super();
			this.button = button;
			this.progressBar = progressBar;
			this.leftText = leftText;
			this.rightText = rightTextinput;
		}
	}

	public VoteOptionAdapter(Context inContext, List<HashMap<String,Object>> inList, int inLayoutRes, VoteAnimationCallback pCallback, final int userTickets, final int voteStatus) {
		super(inContext, inList, inLayoutRes, pCallback, userTickets, voteStatus);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (options == null) {
			return null;
		}
		// Every map must hold option_info, option_voted_tickets and option_user_tickets, or the
		// toString and parse calls below throw.
		final HashMap<String, Object> tObject = options.get(position);

		ProgressBar progressBar;
		Button button;
		TextView leftText;
		TextView rightText;
		
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, null);
			
			progressBar = (ProgressBar) convertView.findViewById(R.id.vote_progress);
			// 100 is the starting maximum that the single-option branch below grows from.
			progressBar.setMax(100);
			button = (Button) convertView.findViewById(R.id.vote_btn);
			leftText = (TextView) convertView.findViewById(R.id.vote_left_text);
			rightText = (TextView) convertView.findViewById(R.id.vote_right_text);

			// onClick reads this position tag, so a recycled row must refresh it, which the else
			// branch does.
			button.setTag(position);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					try {
						// Looks the option up by the button's tag rather than a captured position,
						// because the same listener serves whichever row the view is recycled
						// into.
						HashMap<String, Object> tObject = options.get(Integer.parseInt(view.getTag().toString()));
						if (tObject == null || !tObject.containsKey("option_id")) {
							return;
						}
						ICoreManagerBase.getCore(IVoteService.class)
								.vote(Integer.parseInt(tObject.get("option_id").toString()), 1);
						animationCallback.playTicketAnimation(400, view);
						// Rebinds all rows from the current maps and ticket state.
						notifyDataSetChanged();
					} catch (Exception e) {
						// Any failure, such as a non-numeric tag or option id, is logged and the
						// click is dropped.
						Logger2.error(this, "vote adapter e="+e.getMessage());
					}
				}
			});
			
			ViewHolder viewHolder = new ViewHolder(button, progressBar, leftText, rightText);
			
			
			
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			progressBar = viewHolder.progressBar;
			button = viewHolder.button;
			button.setTag(position);
			leftText = viewHolder.leftText;
			rightText = viewHolder.rightText;
		}

		leftText.setText(tObject.get("option_info").toString());
		rightText.setText(tObject.get("option_voted_tickets").toString());
		int votedTickets = Integer.parseInt(tObject.get("option_voted_tickets").toString());
		// A row is clickable only when the option still has user tickets, the user has tickets
		// left and the status is not 1.
		boolean enable = Integer.parseInt(tObject.get("option_user_tickets").toString()) > 0 && userTickets > 0 && voteStatus != 1;

		if(enable) {
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}
		
		// With several options the bar's maximum is the sum of all voted tickets, so each bar
		// shows its share. Example: counts 30, 10 and 60 give a maximum of 100, and the row with
		// 30 fills to 30 of 100.
		if (options.size() > 1) {
			int voted = 0;
			for (int i = 0; i < options.size(); i++) {
				voted += Integer.parseInt(options.get(i).get("option_voted_tickets").toString());
			}
			progressBar.setMax(voted);
		} else {
			// A single option grows the maximum tenfold when its count reaches it, so 100 votes on
			// a maximum of 100 becomes a maximum of 1000. A recycled bar keeps its earlier
			// maximum.
			if (votedTickets >= progressBar.getMax()) {
				progressBar.setMax(progressBar.getMax() * 10);
			}
		}
		
		progressBar.setProgress(votedTickets);
		
		return convertView;
	}
}
