/*
 * Binds each vote option map to a list row that shows its info text, its vote count and a progress
 * bar, and casts one vote when the row's button is tapped. The option list, inflater, layoutRes,
 * totalVoted, userTickets, voteStatus and animationCallback are fields inherited from
 * VoteBaseAdapter. getView caches each row's child views in a VoteOptionHolder stored as the row's
 * tag and reuses them when a row is recycled. Each option map is read through the keys option_id,
 * option_info, option_voted_tickets and option_user_tickets.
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

public class VoteOptionAdapter2 extends VoteBaseAdapter {

    public VoteOptionAdapter2(Context context, List<HashMap<String, Object>> options, int layoutId, VoteAnimationCallback animationCallback, int userTickets, int status) {
        super(context, options, layoutId, animationCallback,userTickets,status);
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int arg0) {
        // A position outside 0 to getCount()-1 yields null instead of throwing.
        if(options != null && arg0 < getCount() && arg0 >= 0)
            return options.get(arg0);
        else
            return null;
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the item id, so ids follow list order rather than the options
        // themselves.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView,  ViewGroup parent) {
        final HashMap<String, Object> option = options.get(position);
        final TextView fontfaceTextView01;
        final TextView fontfaceTextView02;
        final ProgressBar progressBar;
        final Button voteBtn;
        if(convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            fontfaceTextView01 = (TextView)convertView.findViewById(R.id.vote_left_team);
            fontfaceTextView02 = (TextView)convertView.findViewById(R.id.vote_right_team);
            progressBar = (ProgressBar)convertView.findViewById(R.id.vote_progress);
            voteBtn= (Button)convertView.findViewById(R.id.vote_btn);
            // The position goes on the button and is refreshed for recycled rows below, so the one
            // listener created here always votes for whichever option the row currently shows.
            voteBtn.setTag(position);
            voteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The option is read back through the tag; a non-numeric tag, an
                        // out-of-range index or a non-numeric option_id throws and ends in the
                        // catch below.
                        HashMap<String, Object> option = options.get(Integer.parseInt(v.getTag().toString()));
                        if (option != null && option.containsKey("option_id")) {
                            // Casts a single ticket for the option's id, plays the ticket
                            // animation from the tapped button with the value 400, then rebinds
                            // every row so the shown counts and button states are redrawn.
                            ICoreManagerBase.getCore(IVoteService.class).vote(Integer.parseInt(option.get("option_id").toString()),1);
                            animationCallback.playTicketAnimation(400, v);
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // A failure while voting is only logged, and the click then has no other
                        // effect.
                        Logger2.info(this, "vote vs adapter e=" + e.getMessage(),
                            new Object[0]);
                    }
                }
            });
            // The holder constructor takes the views in the order left, bar, right, button, which
            // differs from the order of its fields.
            convertView.setTag(new VoteOptionHolder(fontfaceTextView01, progressBar, fontfaceTextView02, voteBtn));
        } else {
            VoteOptionHolder holder = (VoteOptionHolder)convertView.getTag();
            fontfaceTextView01 = holder.leftTeamView;
            fontfaceTextView02 = holder.rightTeamView;
            voteBtn = holder.voteButton;
            progressBar = holder.progressBar;
            voteBtn.setTag(position);
        }

        // These reads are outside any try block, so a missing key or a non-numeric value throws
        // out of getView.
        fontfaceTextView01.setText(option.get("option_info").toString());
        int voteTotal = Integer.parseInt(option.get("option_voted_tickets").toString());
        fontfaceTextView02.setText(voteTotal+"");

        // The button is enabled only when the option's own user-ticket count is above 0,
        // userTickets is above 0 and voteStatus is not 1; any other combination disables it.
        if (Integer.parseInt(option.get("option_user_tickets").toString()) > 0 && userTickets > 0&&voteStatus != 1)
            voteBtn.setEnabled(true);
        else
            voteBtn.setEnabled(false);
        // The bar is scaled against totalVoted: with totalVoted 200 and this option at 50 votes,
        // it fills a quarter.
        progressBar.setMax(totalVoted);
        progressBar.setProgress(voteTotal);
        return convertView;
    }

    /**
     * Holds a row's child views so that recycled rows skip the findViewById lookups.
     */
    private static class VoteOptionHolder{
        public TextView leftTeamView;
        public ProgressBar progressBar;
        public TextView rightTeamView;
        public Button voteButton;
        public VoteOptionHolder(TextView lefteamView,ProgressBar progressBar,TextView rigthteamView,Button voteButton)
        {
            this.leftTeamView = lefteamView;
            this.rightTeamView = rigthteamView;
            this.voteButton = voteButton;
            this.progressBar = progressBar;
        }
    }
}
