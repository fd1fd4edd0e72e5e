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

/**
 * A single-choice team list. Only the row at selectedPosition shows the check icon, and -1 means
 * none.
 */
public class WishTeamAdapter extends RecyclerView.Adapter<WishTeamAdapter.TeamViewHolder>
{
  private Context context;
  private OnTeamSelectListener listener;
  private int selectedPosition = -1;
  private ArrayList<WishTeam> teams = new ArrayList();

  public WishTeamAdapter(Context paramContext)
  {
    this.context = paramContext;
  }

  @Override
  public void onBindViewHolder(TeamViewHolder paramTeamViewHolder, int paramInt)
  {
    bindTeamViewHolder(paramTeamViewHolder, paramInt);
  }

  @Override
  public TeamViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return createTeamViewHolder(paramViewGroup, paramInt);
  }

  /**
   * Visibility 0 is VISIBLE and 8 is GONE. Both are set every time because recycled holders keep
   * the last state. The click listener captures the bind-time position.
   */
  public void bindTeamViewHolder(TeamViewHolder paramTeamViewHolder, final int paramInt)
  {
    if (this.selectedPosition == paramInt)
      paramTeamViewHolder.selectedIcon.setVisibility(0);
    else
      paramTeamViewHolder.selectedIcon.setVisibility(8);
    paramTeamViewHolder.teamNameText.setText(this.teams.get(paramInt).getTeamName());
    paramTeamViewHolder.itemView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramView)
      {
        if (WishTeamAdapter.this.listener != null)
          WishTeamAdapter.this.listener.onTeamSelected(paramView, paramInt);
      }
    });
  }

  public TeamViewHolder createTeamViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return new TeamViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_paosaoteams_item, paramViewGroup, false));
  }

  public int getItemCount()
  {
    return this.teams.size();
  }

  public void setOnTeamSelectListener(OnTeamSelectListener paramOnTeamSelectListener)
  {
    this.listener = paramOnTeamSelectListener;
  }

  /**
   * This does not refresh the rows. The caller must notify afterwards, as WishTeamView does.
   */
  public void setSelectedPosition(int paramInt)
  {
    this.selectedPosition = paramInt;
  }

  /**
   * This keeps the caller's list by reference and rebinds all rows, which also refreshes the
   * captured click positions.
   */
  public void setTeams(ArrayList<WishTeam> paramArrayList)
  {
    this.teams = paramArrayList;
    notifyDataSetChanged();
  }

  public static abstract interface OnTeamSelectListener
  {
    public abstract void onTeamSelected(View paramView, int paramInt);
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
