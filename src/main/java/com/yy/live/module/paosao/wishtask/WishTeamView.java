/*
 * Shows a panel in portrait or landscape layout where the wish owner picks the team that fulfilled
 * a wish, with a countdown drawn as six digit images. setTeamList loads the teams and clears any
 * selection. A row tap records the index and enables the confirm button. Confirm either warns that
 * the team has too few members present, or sends a stop request with the team id to
 * WishTaskManager. setRemainingSeconds starts a handler chain that ticks once a second and redraws
 * the digits. destroy detaches the view and cancels the pending tick.
 */
package com.yy.live.module.paosao.wishtask;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.live.ui.DialogHelper;
import com.yy.mobile.memoryrecycle.views.YYButton;
import com.yy.mobile.memoryrecycle.views.YYImageView;

import java.util.ArrayList;

public class WishTeamView
  implements View.OnClickListener, WishTeamAdapter.OnTeamSelectListener
{
  private YYButton confirmButton;
  private Context context;
  private Handler handler;
  private YYImageView hourOnesImage;
  private YYImageView hourTensImage;
  private YYImageView instructionView;
  private WishTaskManager listener;
  private boolean landscape;
  private YYImageView minuteOnesImage;
  private YYImageView minuteTensImage;
  private ViewGroup parentGroup;
  /**
   * At its default of 0, any team with a non-negative member count passes the confirm check until
   * setRequiredMemberCount is called.
   */
  private int requiredMemberCount = 0;
  private View rootView;
  private YYImageView secondOnesImage;
  private YYImageView secondTensImage;
  /**
   * Is -1 until onTeamSelected runs, and again after setTeamList. The confirm handler indexes
   * teamList with it.
   */
  private int selectedIndex = -1;
  private WishTeamAdapter teamAdapter;
  private RecyclerView teamRecyclerView;
  private ArrayList<WishTeam> teamList = new ArrayList();
  private long remainingSeconds = 0L;
  /**
   * The value is decremented before anything is drawn, so the starting value is never displayed.
   * With 3 seconds the ticks show 2, 1 and 0, and the next tick reaches -1 and stops the chain.
   * The next tick is posted before the redraw.
   */
  private Runnable countdownRunnable = new Runnable()
  {
    public void run()
    {
      WishTeamView.this.remainingSeconds -= 1L;
      if (WishTeamView.this.remainingSeconds < 0L)
      {
        WishTeamView.this.handler.removeCallbacks(WishTeamView.this.countdownRunnable);
        return;
      }
      WishTeamView.this.handler.postDelayed(WishTeamView.this.countdownRunnable, 1000L);
      WishTeamView.this.updateCountdownDisplay((int)WishTeamView.this.remainingSeconds);
    }
  };

  public WishTeamView(Context context, ViewGroup parentGroup, WishTaskManager listener, boolean landscape)
  {
    this.context = context;
    this.parentGroup = parentGroup;
    this.landscape = landscape;
    if (!landscape)
    {
      this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_choose_win_paosao_team, null, false);
    }
    else
    {
      this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_choose_win_paosao_team_landscape, null, false);
    }
    this.listener = listener;
    this.handler = new Handler();
    initViews();
  }

  /**
   * The float result is truncated by the cast. For example, 1 dp at a density of 1.5 gives 1 px.
   */
  private int dpToPx(int dp)
  {
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.context.getResources().getDisplayMetrics());
  }

  private void initViews()
  {
    this.teamRecyclerView = ((RecyclerView)this.rootView.findViewById(R.id.rv_paosao_teams));
    this.confirmButton = ((YYButton)this.rootView.findViewById(R.id.btn_sure_choose_team));
    this.instructionView = ((YYImageView)this.rootView.findViewById(R.id.img_instruction));
    this.hourTensImage = ((YYImageView)this.rootView.findViewById(R.id.iv_hour1));
    this.hourOnesImage = ((YYImageView)this.rootView.findViewById(R.id.iv_hour2));
    this.minuteTensImage = ((YYImageView)this.rootView.findViewById(R.id.iv_minute1));
    this.minuteOnesImage = ((YYImageView)this.rootView.findViewById(R.id.iv_minute2));
    this.secondTensImage = ((YYImageView)this.rootView.findViewById(R.id.iv_second1));
    this.secondOnesImage = ((YYImageView)this.rootView.findViewById(R.id.iv_second2));
    this.rootView.findViewById(R.id.view_click_hide).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Closing from the background area reports team id 0 to the manager only when the
        // countdown has run out, then always stops the wish.
        if (WishTeamView.this.parentGroup != null)
        {
          if (WishTeamView.this.remainingSeconds <= 0L)
            WishTeamView.this.listener.sendStopWish(0);
          WishTeamView.this.listener.stopWish();
        }
      }
    });
    this.confirmButton.setOnClickListener(this);
    this.instructionView.setOnClickListener(this);
    this.teamAdapter = new WishTeamAdapter(this.context);
    this.teamAdapter.setOnTeamSelectListener(this);
    this.teamRecyclerView.setLayoutManager(new LinearLayoutManager(this.context));
    this.teamRecyclerView.setAdapter(this.teamAdapter);
    this.teamRecyclerView.addItemDecoration(new TeamDividerDecoration(this.context, 0, dpToPx(1), this.context.getResources().getColor(R.color.recyclerview_dark_diliver)));
  }

  /**
   * Values outside 0 to 9 hit the default branch and leave the image's background unchanged. Case
   * 9 breaks out of the switch into the final line.
   */
  private void setDigitImage(YYImageView imageView, int digit)
  {
    switch (digit)
    {
    default:
      return;
    case 0:
      imageView.setBackgroundResource(R.drawable.icon_wish_time_small_0);
      return;
    case 1:
      imageView.setBackgroundResource(R.drawable.icon_wish_time_small_1);
      return;
    case 2:
      imageView.setBackgroundResource(R.drawable.icon_wish_time_small_2);
      return;
    case 3:
      imageView.setBackgroundResource(R.drawable.icon_wish_time_small_3);
      return;
    case 4:
      imageView.setBackgroundResource(R.drawable.icon_wish_time_small_4);
      return;
    case 5:
      imageView.setBackgroundResource(R.drawable.icon_wish_time_small_5);
      return;
    case 6:
      imageView.setBackgroundResource(R.drawable.icon_wish_time_small_6);
      return;
    case 7:
      imageView.setBackgroundResource(R.drawable.icon_wish_time_small_7);
      return;
    case 8:
      imageView.setBackgroundResource(R.drawable.icon_wish_time_small_8);
      return;
    case 9:
    }
    imageView.setBackgroundResource(R.drawable.icon_wish_time_small_9);
  }

  /**
   * Every call posts another tick with no delay. Calling it again while a countdown runs drops the
   * pending tick first, so only one chain counts down the field.
   */
  private void startCountdown()
  {
    if (this.handler != null)
    {
      this.handler.removeCallbacks(this.countdownRunnable);
      this.handler.postDelayed(this.countdownRunnable, 0L);
      return;
    }
    this.handler = new Handler();
    this.handler.postDelayed(this.countdownRunnable, 0L);
  }

  public View getView()
  {
    return this.rootView;
  }

  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.img_instruction:
      this.listener.showIntroduction(this.landscape);
      return;
    case R.id.btn_sure_choose_team:
      // selectedIndex comes from onTeamSelected. After setTeamList the confirm button stays
      // disabled until a row is tapped.
      if (this.teamList.get(this.selectedIndex).getMemberCount() < this.requiredMemberCount)
      {
        final DialogHelper dialogHelper = new DialogHelper(this.context);
        dialogHelper.showOkDialog("你选择的团在直播间的人数不足" + this.requiredMemberCount + "人,请重试或选择其他团", "我知道了", new DialogHelper.OnDialogButtonListener()
        {
          public void onOk()
          {
            dialogHelper.dismiss();
          }
        });
        return;
      }
      this.listener.sendStopWish(this.teamList.get(this.selectedIndex).getTeamId());
      // A team id of 0 still sends the stop request, matching the id sent by the background close,
      // but skips the finish broadcast.
      if (this.teamList.get(this.selectedIndex).getTeamId() != 0)
        this.listener.broadcastWishFinished(this.teamList.get(this.selectedIndex).getTeamName(), this.teamList.get(this.selectedIndex).getTeamScore());
      return;
    default:
      return;
    }
  }

  public void onTeamSelected(View view, int position)
  {
    this.confirmButton.setEnabled(true);
    // The adapter's setter does not redraw, so the full notify is what moves the check icon from
    // the old row to the new one.
    this.teamAdapter.setSelectedPosition(position);
    this.teamAdapter.notifyDataSetChanged();
    this.selectedIndex = position;
  }

  public void setRequiredMemberCount(int requiredMemberCount)
  {
    this.requiredMemberCount = requiredMemberCount;
  }

  public void setRemainingSeconds(long remainingSeconds)
  {
    this.remainingSeconds = remainingSeconds;
    startCountdown();
  }

  public void setTeamList(ArrayList<WishTeam> teamList)
  {
    // Selection is reset together with the list because an old index may not exist, or may point
    // at a different team, in the new list.
    this.teamList = teamList;
    this.selectedIndex = -1;
    this.confirmButton.setEnabled(false);
    this.teamAdapter.setSelectedPosition(-1);
    this.teamAdapter.setTeams(teamList);
  }

  public void destroy()
  {
    // Removing the callback ends the once-a-second chain, which would otherwise keep reposting
    // itself after the view is gone.
    if (this.parentGroup != null)
      this.parentGroup.removeView(this.rootView);
    if (this.handler != null)
      this.handler.removeCallbacks(this.countdownRunnable);
  }

  public void updateCountdownDisplay(int totalSeconds)
  {
    // split the remaining seconds into hh:mm:ss digit images
    int hours = totalSeconds / 3600;
    // For 3725 seconds this gives hours 1, minutes 125 / 60 = 2 and seconds 5, drawn as 01:02:05.
    int minutes = totalSeconds % 3600 / 60;
    int seconds = totalSeconds % 60;
    if (hours < 10)
    {
      setDigitImage(this.hourTensImage, 0);
      setDigitImage(this.hourOnesImage, hours);
    }
    else
    {
      // Hours of 100 or more give a tens digit above 9, which setDigitImage leaves as it was.
      setDigitImage(this.hourTensImage, hours / 10);
      setDigitImage(this.hourOnesImage, hours % 10);
    }
    if (minutes < 10)
    {
      setDigitImage(this.minuteTensImage, 0);
      setDigitImage(this.minuteOnesImage, minutes);
    }
    else
    {
      setDigitImage(this.minuteTensImage, minutes / 10);
      setDigitImage(this.minuteOnesImage, minutes % 10);
    }
    if (seconds < 10)
    {
      setDigitImage(this.secondTensImage, 0);
      setDigitImage(this.secondOnesImage, seconds);
    }
    else
    {
      setDigitImage(this.secondTensImage, seconds / 10);
      setDigitImage(this.secondOnesImage, seconds % 10);
    }
  }
}
