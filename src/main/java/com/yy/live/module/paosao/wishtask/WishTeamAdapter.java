/*
 * Shows one row per team with its name and a check icon on the single selected row. A row tap is
 * not applied here. It is passed with its position to the registered listener, which is expected
 * to call setSelectedPosition and then refresh the adapter. setTeams swaps the backing list and
 * redraws everything.
 */
package com.yy.live.module.paosao.wishtask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.memoryrecycle.views.YYImageView;
import com.yy.mobile.memoryrecycle.views.YYTextView;

import java.util.ArrayList;

public class WishTeamAdapter extends RecyclerView.Adapter<WishTeamAdapter.TeamViewHolder>
{
  private Context context;
  private OnTeamSelectListener listener;
  /**
   * A value of -1 matches no adapter position, so no row shows the check icon.
   */
  private int selectedPosition = -1;
  private ArrayList<WishTeam> teams = new ArrayList();

  public WishTeamAdapter(Context context)
  {
    this.context = context;
  }

  @Override
  public void onBindViewHolder(TeamViewHolder holder, int position)
  {
    bindTeamViewHolder(holder, position);
  }

  @Override
  public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createTeamViewHolder(parent, viewType);
  }

  /**
   * Both visibilities are set every time because recycled holders keep
   * the last state. The click listener captures the bind-time position.
   */
  public void bindTeamViewHolder(TeamViewHolder holder, final int position)
  {
    if (this.selectedPosition == position)
      holder.selectedIcon.setVisibility(View.VISIBLE);
    else
      holder.selectedIcon.setVisibility(View.GONE);
    holder.teamNameText.setText(this.teams.get(position).getTeamName());
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (WishTeamAdapter.this.listener != null)
          WishTeamAdapter.this.listener.onTeamSelected(view, position);
      }
    });
  }

  public TeamViewHolder createTeamViewHolder(ViewGroup parent, int viewType)
  {
    // Inflated with attachToRoot false because RecyclerView attaches holder views itself. The
    // parent is passed only for layout parameters.
    return new TeamViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_paosaoteams_item, parent, false));
  }

  public int getItemCount()
  {
    return this.teams.size();
  }

  public void setOnTeamSelectListener(OnTeamSelectListener listener)
  {
    this.listener = listener;
  }

  /**
   * Does not refresh any rows. The caller must notify the adapter afterward, or the check icon
   * stays on the old row.
   */
  public void setSelectedPosition(int selectedPosition)
  {
    this.selectedPosition = selectedPosition;
  }

  public void setTeams(ArrayList<WishTeam> teams)
  {
    // Stores the caller's list itself rather than a copy, so WishTeamView and this adapter index
    // the same list.
    this.teams = teams;
    notifyDataSetChanged();
  }

  public static abstract interface OnTeamSelectListener
  {
    public abstract void onTeamSelected(View view, int position);
  }

  public class TeamViewHolder extends RecyclerView.ViewHolder
  {
    public YYImageView selectedIcon;
    public YYTextView teamNameText;

    public TeamViewHolder(View view)
    {
      super(view);
      this.teamNameText = ((YYTextView)view.findViewById(R.id.item_wish_team_text));
      this.selectedIcon = ((YYImageView)view.findViewById(R.id.item_wish_team_sure));
    }
  }
}
