/*
 * Abstract vote panel that inflates its layout through a subclass, registers for vote core events
 * and runs a once-per-second countdown on a Handler. attachActivity must come first: it stores the
 * activity, registers the client, inflates the views, creates the countdown task and then asks the
 * subclass to bind options, and later calls rely on those fields. Incoming vote info flows through
 * applyVoteInfo, which on a status change either finishes the vote or refills option tickets and
 * restarts the countdown, then calls refreshOptions. Visibility calls go to the inflated root
 * rather than to this View, and release stops the countdown and unregisters.
 */
package com.yy.live.module.vote.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.module.vote.core.IVoteClient;
import com.yy.live.module.vote.core.Vote;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

public abstract class VoteBaseView extends View implements VoteAnimationCallback {

	ImageView plusImage;
	TextView clockText, titleText, remainTicketsText, itemTicketsText;
	protected View rootView;
	/**
	 * Seconds left in the vote, decremented once per tick by the countdown task and reset from
	 * vote info.
	 */
	int remainingSeconds = 0;
	Handler handler;
	Runnable countdownTask;
	/**
	 * Static, so every instance shares it; a switch sets it true and a close sets it false.
	 */
	public static boolean voteSwitched = false;
	Vote.VoteInfo voteInfo;
	View shadeLayout;
	protected Activity activity;
	int team1Votes = 0;
	int team2Votes = 0;
	boolean initialized = false;
	/**
	 * Last applied status, starting at -1 so the first applyVoteInfo sees a change unless its
	 * status is also -1; a status of 1 is treated as finished.
	 */
	int status = -1;
	public VoteCloseListener clickInterfaceListener = null;

	public VoteBaseView(Context context) {
		super(context);
	}

	public VoteBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	abstract View createContentView(LayoutInflater inflater, ViewGroup viewGroup);

	abstract void bindOptions();

	/**
	 * 将所有选项的用户票数归0
	 */
	public abstract void resetOptionTickets();

	/**
	 * 为所有选项分配用户票数
	 */
	public abstract void assignOptionTickets();

	/**
	 * 倒计时结束时调用
	 */
	abstract void onCountdownFinished();

	abstract void refreshOptions(int remainTickets, int voteStatus);

	/**
	 * Order matters: initVote writes to the text views that initViews finds, and bindOptions reads
	 * the voteInfo that initVote creates.
	 */
	public void attachActivity(Activity activity) {
		this.activity = activity;
		ICoreManagerBase.addClient(this);
		initViews();
		initVote();
		bindOptions();
	}

	/**
	 * Does nothing without an activity, and the inflated root must be a RelativeLayout because the
	 * plus image is added to it through a cast.
	 */
	private void initViews() {
		if (activity != null) {
			this.rootView = createContentView(LayoutInflater.from(activity), null);
			this.clockText = (TextView) rootView.findViewById(R.id.vote_clock);
			this.titleText = (TextView) rootView.findViewById(R.id.vote_text_title);
			this.remainTicketsText = (TextView) rootView.findViewById(R.id.vote_remain_tickets);
			this.itemTicketsText = (TextView) rootView.findViewById(R.id.vote_item_tickets);
			plusImage = new ImageView(rootView.getContext());
			plusImage.setImageResource(R.drawable.vote_plus);
			plusImage.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((RelativeLayout) rootView).addView(plusImage, layoutParams);
		}
	}

	public View getView() {
		return rootView;
	}

	@Override
	public int getVisibility() {
		// Reports VISIBLE while no root view has been inflated yet.
		return null == rootView ? View.VISIBLE : rootView.getVisibility();
	}

	@Override
	public void setVisibility(int v) {
		if (null != rootView) {
			rootView.setVisibility(v);
		}
	}

	/**
	 * Team totals and the ticket label change on every call, but the countdown and option tickets
	 * change only when the status differs from the last one seen. Example: statuses 0, 0, 1
	 * restart the countdown once, skip the second call, then finish the vote.
	 */
	public void applyVoteInfo(Vote.VoteInfo voteInfo) {
		team1Votes = voteInfo.total_votes_team1;
		team2Votes = voteInfo.total_votes_team2;
		if (this.remainTicketsText != null) {
			this.remainTicketsText.setText("" + voteInfo.vote_tickets);// 显示剩余票数
		}
		if (status != voteInfo.status) {
			status = voteInfo.status;
			if (voteInfo.status == 1) {
				finishVote();
			} else {
				remainingSeconds = voteInfo.timeLeft;
				assignOptionTickets();
				scheduleCountdown();
			}
		}
		refreshOptions(voteInfo.vote_tickets, voteInfo.status);
	}

	@Override
	public void playTicketAnimation(final int duration, View v) {
		// Skipped after release, which clears plusImage.
		if (plusImage != null) {
			int[] vPosition = new int[2];
			int[] rootPosition = new int[2];
			// 获取视图位置
			v.getLocationOnScreen(vPosition);
			plusImage.getLocationOnScreen(rootPosition);

			// The deltas are relative to the plus image's own position, and it rises 60 px.
			// Example: v at screen y 500 and the image at 300 gives a move from 220 to 140. The X
			// delta is v's screen X minus the image's screen X for both ends.
			TranslateAnimation mTranslateAnimation = new TranslateAnimation(vPosition[0] - rootPosition[0], vPosition[0] - rootPosition[0], vPosition[1] - rootPosition[1] + 20, vPosition[1] - rootPosition[1] - 40);
			// Fades from 0.1 to full opacity; setDuration on the set below applies to both child
			// animations.
			AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);// 透明度动画
			// true makes both child animations share the set's interpolator.
			AnimationSet mAnimationSet = new AnimationSet(true);
			mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation aAnimation) {
					if (plusImage != null)
						plusImage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation aAnimation) {
				}

				@Override
				public void onAnimationEnd(Animation aAnimation) {
					// Ends as INVISIBLE rather than GONE, so after the first run the image keeps
					// its place in the layout.
					if (plusImage != null)
						plusImage.setVisibility(View.INVISIBLE);
				}
			});
			mAnimationSet.addAnimation(mTranslateAnimation);
			mAnimationSet.addAnimation(animation);
			mAnimationSet.setDuration(duration);
			plusImage.startAnimation(mAnimationSet);
		}

	}
	//-------------------------vote module------------------------------------------------------

	/**
	 * 接收投票信息
	 */
	@CoreEvent(coreClientClass = IVoteClient.class)
	public void updateVoteInfo(final Vote.VoteInfo voteInfo) {
		// Drops updates until initVote has created voteInfo, and ignores null events.
		if (this.voteInfo == null || voteInfo == null) {
			return;
		}
		applyVoteInfo(voteInfo);
	}

	@CoreEvent(coreClientClass = IVoteClient.class)
	public void closeVote() {
		if (!Logger2.isLogLevelAboveDebug()) {
			Logger2.debug(this, "[xyz 投票关闭!]");
		}
		if (this != null) {
			voteSwitched = false;
			setVisibility(GONE);
			if (clickInterfaceListener != null) {
				clickInterfaceListener.onVoteClosed();
			}
		}
	}

	@CoreEvent(coreClientClass = IVoteClient.class)
	public void updateRemainTickets(int tickets) {

		// Zero remaining tickets clears every option's user tickets before the refresh.
		if (tickets == 0) {
			resetOptionTickets();
		}

		this.remainTicketsText.setText("" + tickets);// 显示剩余票数

		// -1 tells refreshOptions to leave the vote status as it is.
		refreshOptions(tickets, -1);
	}

	private void showVoteEnded() {
		// Removing the pending tick first keeps the countdown from overwriting the ended text.
		handler.removeCallbacks(countdownTask);
		this.clockText.setText("投票已经结束");
		onCountdownFinished();
	}

	/**
	 * 展示一场已结束的vote, 并将回执票数置0
	 */
	public void finishVote() {
		resetOptionTickets();
		remainingSeconds = 0;
		showVoteEnded();// 投票时间停止
	}

	/**
	 * 重新启动倒计时
	 */

	private void scheduleCountdown() {
		// Removing first keeps a single pending tick, so repeated status changes cannot stack
		// tasks and speed up the clock.
		handler.removeCallbacks(countdownTask);
		handler.postDelayed(countdownTask, 1000);
	}

	/**
	 * 初始化一场vote
	 */
	public void initVote() {
		// Starts from a blank VoteInfo; setData later replaces it with real values.
		voteInfo = new Vote.VoteInfo();
		voteInfo.title = "";
		remainingSeconds = voteInfo.timeLeft;
		this.titleText.setText(voteInfo.title);
		this.remainTicketsText.setText("" + voteInfo.vote_tickets);
		this.itemTicketsText.setText("" + voteInfo.option_tickets);
		handler = new Handler();

		// Each run decrements, shows mm:ss followed by the stop suffix, or the ended text, and
		// reposts itself unless time is up. Example: 125 becomes 124 and shows 02:04 followed by
		// the suffix.
		countdownTask = new Runnable() {
			@Override
			public void run() {
				remainingSeconds--;

				final int miniutes = remainingSeconds / 60;
				final int seconds = remainingSeconds % 60;
				String time = remainingSeconds <= 0 ? "投票已经结束" : ((miniutes < 10 ? ("0" + miniutes) : ("" + miniutes)) + ":" + (seconds < 10 ? ("0" + seconds) : ("" + seconds)) + "后停止");
				VoteBaseView.this.clockText.setText(time);
				if (remainingSeconds <= 0) {// 采用不轮询,每一次重新启动
					handler.removeCallbacks(countdownTask);
					resetOptionTickets();
					onCountdownFinished();
					return;
				}

				handler.postDelayed(countdownTask, 1000);
			}
		};

		// Decremented here as well, so the first tick shows two seconds below the value read from
		// voteInfo.
		remainingSeconds--;
		handler.postDelayed(countdownTask, 1000);
	}

	/**
	 * Replaces voteInfo and resets the seconds but leaves the countdown task as it is scheduled.
	 */
	public void setData(Vote.VoteInfo voteInfo) {
		if (voteInfo != null) {
			this.voteInfo = voteInfo;
			remainingSeconds = voteInfo.timeLeft;
			this.titleText.setText(voteInfo.title);
			this.remainTicketsText.setText("" + voteInfo.vote_tickets);
			this.itemTicketsText.setText("" + voteInfo.option_tickets);
		}
	}

	@CoreEvent(coreClientClass = IVoteClient.class)
	public void switchVote(int type) {
		setVisibility(GONE);
		voteSwitched = true;
		if (clickInterfaceListener != null) {
			clickInterfaceListener.onVoteClosed();
		}
	}

	/**
	 * Leaves the views in place; after this, playTicketAnimation does nothing because plusImage is
	 * null.
	 */
	public void release() {
		plusImage = null;
		if (handler != null) {
			handler.removeCallbacks(countdownTask);
		}
		ICoreManagerBase.removeClient(this);
	}

	public VoteCloseListener getClickInterfaceListener() {
		return clickInterfaceListener;
	}

	public void setClickInterfaceListener(VoteCloseListener clickInterfaceListener) {
		this.clickInterfaceListener = clickInterfaceListener;
	}
}
