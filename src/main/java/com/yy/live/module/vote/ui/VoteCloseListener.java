/*
 * Callback run when the vote panel hides on a close or switch.
 */
package com.yy.live.module.vote.ui;

/**
 * 投票关闭时的回调
 */
public interface VoteCloseListener {
	public void onVoteClosed();
}
