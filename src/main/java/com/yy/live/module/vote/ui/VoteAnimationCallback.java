/*
 * Lets an adapter ask its host to animate a vote at a given view.
 */
package com.yy.live.module.vote.ui;

import android.view.View;

/**
 * 投票后在指定视图处播放加票动画
 */
interface VoteAnimationCallback {
	public void playTicketAnimation(final int duration, View v);
}
