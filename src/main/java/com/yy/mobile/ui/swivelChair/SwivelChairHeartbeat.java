/*
 * Drives a once-per-second heartbeat. A java.util.Timer background thread posts an empty message
 * to a main-looper handler, which then calls onSwivelChairHeartBeat on ITurnChairClient clients
 * through ICoreManagerBase. The constructor starts the timer at once, so a new instance begins
 * ticking immediately. stop() tears down the timer and task and drops queued messages, and a later
 * start() builds fresh ones.
 */
package com.yy.mobile.ui.swivelChair;

import android.os.Looper;
import android.os.Message;

import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.turnchair.ITurnChairClient;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 转椅心跳接口
 */
public class SwivelChairHeartbeat{
	private Timer timer = null;
	/**
	 * Guards start() so that a second call while running does not schedule the task again.
	 */
	private boolean running = false; 
	private TimerTask timerTask = null;
	
	/**
	 * The timer thread must not touch the UI, so each tick is moved onto the main thread before
	 * clients are notified.
	 */
	private UiHandler handler = new UiHandler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ICoreManagerBase.notifyClients(ITurnChairClient.class, "onSwivelChairHeartBeat");
		}
	};

	public SwivelChairHeartbeat() {		
		start();
	}
	
	public void start() {
		if (!Logger2.isDebugDisabled()) {
			Logger2.debug(this, "jdoe SwivelChairLogic start()");
		}
		
		if(this.running){
			if (!Logger2.isDebugDisabled()) {
				Logger2.debug(this, "jdoe  SwivelChairLogic isRunTimerTask is true!");
			}
		}else{
			if (!Logger2.isDebugDisabled()) {
				Logger2.debug(this, "jdoe SwivelChairLogic start() timer init");
			}
			
			// stop() sets both fields to null because a cancelled Timer or TimerTask cannot be
			// scheduled again; recreating them here lets start() follow stop().
			if(timer == null){
				timer = new Timer();
			}
			if(timerTask == null){
				timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				};
			}
			
			if (timer != null && timerTask != null) {
				running = true;
				// 每一秒钟发一次心跳
				timer.schedule(timerTask, 0, 1000);
			}
		
		}
	}
	
	public void stop() {
		this.running = false;
	
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		// Drops ticks the timer thread has already queued, so they are not delivered after stop().
		handler.removeMessages(0);
	}
	
	public boolean isRunning(){
		return running;
	}
}
