/*
 * Shows a timed "next live" preview panel on a channel page and alternates it with the program
 * info text. After construction or a channel join, a delayed runnable requests next-live data over
 * HTTP for official channels. Either the parsed NextLiveInfo or one pushed through
 * onScheduleNextLiveBroadcast shows the panel and posts scheduleNextLiveInfoTask. That task
 * toggles the panel every timeInterval seconds, subtracting each interval from leftTime until the
 * remainder is no longer larger than one interval. Show and hide each animate the panel width and
 * both views' alpha together. The handler, nextLiveRequested and nextLiveInfo are shared by all
 * these paths, and onDestroy detaches everything.
 */
package com.yy.mobile.ui.programinfo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.ui.programinfo.a.NextLiveInfo;
import com.yy.mobile.ui.programinfo.uicore.IProgramInfoClient;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;

import org.json.JSONObject;

public class OfficialPrevAnimManager {

	private static final String TAG = "OfficialPrevAnimManager";
	private static final int ANIM_DURATION_MS = 500;
	private Context context;
	private Handler handler;
	private View rootView;
	private RelativeLayout container;
	private TextView nextNicknameText;
	private TextView nextTitleText;
	private RelativeLayout nextChannelPreview;
	private NextLiveInfo nextLiveInfo;
	private IChannelLinkCore channelLinkCore;
	
	private TextView programInfoText;
	/**
	 * Records whether the last call was show or hide. The scheduled task reads it to pick the next
	 * direction.
	 */
	private boolean currentShow  = false;
	/**
	 * Target width in pixels of the open panel. It is set from the container width before a show
	 * and from the panel's measured width when a show ends, and it is the starting width of each
	 * hide.
	 */
	private int livePreviewWidth = 0;
	/**
	 * Guards the delayed request runnables so only the first one after a reset sends a request. It
	 * is cleared when the schedule stops, when the channel is left, and in onDestroy.
	 */
	private boolean nextLiveRequested = false;
	/**
	 * Set false when a show animation starts and true when a hide animation starts. Only the hide
	 * broadcasts it.
	 */
	public boolean contributionNmsVisible = true;
	
	/**
	 * Registers for core events before start2, so join and next-live broadcasts reach this
	 * instance. With a null handler, no delayed request or schedule is posted.
	 */
	public OfficialPrevAnimManager(Context context, Handler handler, View rootView, RelativeLayout container) {
		ICoreManagerBase.addClient(this);
		
		this.context = context;
		this.handler = handler;
		this.rootView = rootView;
		this.container = container;
		start2();
	}
	
		public void start2() {
		bindViews();
		// The request waits 800 ms. If the 1000 ms runnable from onJoinChannelSuccess also fires,
		// the flag lets only the first one send.
		if(handler != null) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(!nextLiveRequested) {
						requestNextLiveInfo();
						nextLiveRequested = true;
					}
				}
			}, 800);
		}
	}
	
	private void bindViews() {
		if (rootView != null) {
			programInfoText =(TextView) rootView.findViewById(R.id.program_info_txt);
			nextChannelPreview = (RelativeLayout) rootView.findViewById(R.id.rl_next_channel_pre);
			nextTitleText = (TextView) rootView.findViewById(R.id.tv_next_title);
			nextNicknameText = (TextView) rootView.findViewById(R.id.tv_next_nickname);
			nextChannelPreview.setVisibility(View.INVISIBLE);
		}
		// A fresh model is created even without a root view, so parsing and name binding always
		// have an object to fill.
		nextLiveInfo = new NextLiveInfo();
	}
	
	public void requestNextLiveInfo() {
		if (channelLinkCore == null) {
			// Looked up lazily and cached. onDestroy clears it.
			channelLinkCore = ICoreManagerBase.getChannelLinkCore();
		}
		
		long topSid = channelLinkCore.getCurrentChannelInfo().topSid;
		long subSid = channelLinkCore.getCurrentChannelInfo().subSid;
		boolean isOfficialChannel = ICoreManagerBase.getCore(
				IChannelOfficialInfoCore.class)
				.hasOfficialProgramInfo(topSid);
		Logger2.info(this, "[reqNextLiveInfo] topSid=" + topSid + ", subSid=" + subSid
				+ ", isOfficialChannel=" + isOfficialChannel);
		// Non-official channels send no request, so the panel only appears for them through a
		// broadcast. The URL is the base followed by "/topSid/subSid"; for example, topSid 100 and
		// subSid 200 give base/100/200.
		if (isOfficialChannel) {
			String url = LinkUriProvider.NEXT_LIVE_INFO_URL + "/" + topSid + "/" + subSid;
			NextLiveResponseListener listener = new NextLiveResponseListener();
			// One listener object handles both success and error, and errors are only logged.
			HttpRequestManager.getInstance().submitStringRequest(url, null, listener, listener);
		}
	}

	/**
{
	"code":"0",
	"data":{
			"uid":"singer yy num",
			"name":"singer channel name",
			"timeLeft":10, //剩余时间
			"timeInterval":3 //当timeLeft是0，或者timeInterval不小于timeLeft，滚动结束，否则继续滚动，timeLeft自动timeLeft-timeInterval计算,
		}
}
	 */
	private void parseNextLiveInfo(String val) {
		// Only code "0" with non-empty data fills the model, and type becomes 1 only after all
		// four fields parse. org.json's getString and getInt throw on a missing key, so fields
		// assigned before the failure stay, and the catch only logs.
		if(!StringUtil.isEmpty(val)) {
			try {
				JSONObject json = new JSONObject(val);
				if(json.getString("code") != null) {
					if(StringUtil.equal("0", json.getString("code"))) {
						if(!StringUtil.isNullOrEmpty(json.getString("data"))) {
							JSONObject data = json.getJSONObject("data");
							nextLiveInfo.nextAnchorName = data.getString("name");
							nextLiveInfo.nextAnchorUid = data.getString("uid");
							nextLiveInfo.leftTime = data.getInt("timeLeft");
							nextLiveInfo.timeInterval = data.getInt("timeInterval");
							
							//将数据赋值给同一个Model
							nextLiveInfo.type = 1;
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Empty Catch on retriveNextLiveInfo", e);
			}
		}
	}
	
	@CoreEvent(coreClientClass = IChannelLinkClient.class)
	public void onJoinChannelSuccess(ChannelInfo channelInfo) {
		if (!Logger2.isLogLevelAboveDebug())
			Logger2.debug(this, "[onJoinChannelSuccess] reqNextLiveInfo");
		
		// Same guarded request as start2, but after 1000 ms. It sends only if nothing was
		// requested since the last reset.
		if(handler != null) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(!nextLiveRequested) {
						requestNextLiveInfo();
						nextLiveRequested = true;
					}
				}
			}, 1000);
		}
	}
	
	@CoreEvent(coreClientClass = IChannelLinkClient.class)
	public void leaveCurrentChannel(ChannelInfo currentChannel) {
		//离开频道清除动画效果及数据源
		initPreLiveAnimData();
	}
	
	/**
	 * 接收即将直播通知
	 */
	@CoreEvent(coreClientClass = IProgramInfoClient.class)
	public void onScheduleNextLiveBroadcast(final NextLiveInfo nextLiveInfo) {
		Logger2.info(this, "[onScheduleNextLiveBroadcast] nextLiveInfo=" + nextLiveInfo
				+ ", current mNextLiveInfo=" + this.nextLiveInfo);
		if (nextLiveInfo != null) {
			// Type 0 cancels the preview: the timer, model and views are reset. Any other type
			// replaces the current model with the pushed one.
			if(nextLiveInfo.type == 0) {
				initPreLiveAnimData();
			} else {
				this.nextLiveInfo = nextLiveInfo;
				bindNextLiveName();
				
				showNextLiveInfo();
				
				// The interval is read before the fields may be zeroed, so the first toggle still
				// waits the full interval. For example, with timeInterval 5 and leftTime 3, both
				// fields become 0 and the task runs after 5000 ms; it hides the panel and stops
				// because leftTime is 0.
				int interval = this.nextLiveInfo.timeInterval;
				if (this.nextLiveInfo != null && this.nextLiveInfo.timeInterval >= this.nextLiveInfo.leftTime) {
					this.nextLiveInfo.timeInterval = 0;
					this.nextLiveInfo.leftTime = 0;
				}
				if (handler != null && this.nextLiveInfo != null) {
					// Removing first leaves at most one pending task when broadcasts or responses
					// repeat.
					handler.removeCallbacks(scheduleNextLiveInfoTask);
					handler.postDelayed(scheduleNextLiveInfoTask, interval * 1000);
				}
			}
		}
	}
	
	public void bindNextLiveName() {
		// A null or empty name leaves the previous text in place.
		if(nextNicknameText != null && !StringUtil.isNullOrEmpty(nextLiveInfo.nextAnchorName)) {
			nextNicknameText.setText(nextLiveInfo.nextAnchorName);
		}
	}
	class NextLiveResponseListener implements  ErrorListener, ResponseListener<String> {

		@Override
		public void onResponse(String response) {
			handleNextLiveResponse(response);
		}
		
		@Override
		public void onErrorResponse(RequestError error) {
			Logger2.info(this, "Req NextLiveResponse failed! error = " + error);
		}
		
		public void handleNextLiveResponse(final String response) {
			Logger2.info(this, "Req NextLiveResponse success! response = " + response);
			// onDestroy sets the model to null, so a new one is made before parsing writes into
			// it.
			if(nextLiveInfo == null) {
				nextLiveInfo = new NextLiveInfo();
			}
			parseNextLiveInfo(response);
			
			/**以服务器返回的值为准*/
			if(nextLiveInfo.timeInterval != 0 && nextLiveInfo.leftTime != 0  && !StringUtil.isNullOrEmpty(nextLiveInfo.nextAnchorUid)) {
				bindNextLiveName();
				showNextLiveInfo();
				int interval = nextLiveInfo.timeInterval;
				if (nextLiveInfo != null && nextLiveInfo.timeInterval >= nextLiveInfo.leftTime) {
					nextLiveInfo.timeInterval = 0;
					nextLiveInfo.leftTime = 0;
				}
				if (handler != null && nextLiveInfo != null) {
					handler.removeCallbacks(scheduleNextLiveInfoTask);
					handler.postDelayed(scheduleNextLiveInfoTask, interval * 1000);
				}
			}
		}
	}
	
	private void showNextLiveInfo() {
		if(container != null) {
			int width = container.getWidth();
			int measuredWidth = container.getMeasuredWidth();
			if (!Logger2.isLogLevelAboveDebug()) {
				Logger2.debug(this, "[showNextLiveInfo] getMeasuredWidth measuredWidth="
						+ measuredWidth + ", width=" + width);
			}
			// Example: a container measured at 1080 px, with 65 dp equal to 195 px, gives
			// livePreviewWidth 885. If the container measures 0 or no wider than the margin, the
			// previous width is kept, which starts at 0.
			int space = (int) DensityUtil.dpToPx(65f, context);
			if(measuredWidth > 0 && (measuredWidth - space > 0)) {
				livePreviewWidth = measuredWidth - space;
			}
		}
		if(nextChannelPreview != null) {
			int curWidth = nextChannelPreview.getMeasuredWidth();
			if (!Logger2.isLogLevelAboveDebug()) {
				Logger2.debug(this, "[showNextLiveInfo] curWidth=" + curWidth
						+ ", livePreviewWidth=" + livePreviewWidth);
			}
			// The width always grows from 0 to the target.
			performAnimShow(0, livePreviewWidth);
		}
		currentShow = true;
	}
	
	private void hideNextLiveInfo() {
		if(nextChannelPreview != null) {
			int curWidth = nextChannelPreview.getMeasuredWidth();
			if (!Logger2.isLogLevelAboveDebug()) {
				Logger2.debug(this, "[hideNextLiveInfo] curWidth=" + curWidth
						+ ", livePreviewWidth=" + livePreviewWidth);
			}
			// Shrinks from the width recorded at the end of the last show down to 0.
			performAnimHide(livePreviewWidth, 0);
		}
		currentShow = false;
	}

	/**
	 * args[0] and args[1] are the start and end widths in pixels. Fewer than two arguments throws
	 * inside the try and is only logged.
	 */
	private void performAnimShow(int ...args) {
		if(programInfoText != null && nextChannelPreview != null) {
			if (!Logger2.isLogLevelAboveDebug()) {
				Logger2.debug(this, "[performAnimShow] rlNextAnchorInfo VISIBLE ? " + (nextChannelPreview.getVisibility() == View.VISIBLE));
			}
			try {
				ObjectAnimator first = ObjectAnimator.ofFloat(programInfoText, "alpha",
						1, 0).setDuration(ANIM_DURATION_MS);
				ObjectAnimator second = ObjectAnimator.ofFloat(nextChannelPreview, "alpha",
						0.8f, 1f).setDuration(ANIM_DURATION_MS);
				
				ViewWrapper wrapper = new ViewWrapper(nextChannelPreview);
				ValueAnimator third = buildWidthPropAnim(nextChannelPreview, args[0], args[1]);
				AnimatorSet set = new AnimatorSet();
				// All three run together for ANIM_DURATION_MS: the program text fades out, the
				// panel goes from 0.8 to full alpha, and its width grows.
				set.play(third).with(second).with(first);
				
				set.addListener(new Animator.AnimatorListener() {
				
					@Override
					public void onAnimationStart(Animator animation) {
						contributionNmsVisible = false;
						Logger2.info(this, "performAnimShow onAnimationStart");
						if(nextChannelPreview != null) {
							// Made visible at start because after a hide or reset the panel is
							// INVISIBLE with width 0.
							nextChannelPreview.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						Logger2.info(this, "performAnimShow onAnimationEnd");
						if(nextChannelPreview != null) {
							// Stores the width actually reached, so the next hide shrinks from
							// what is on screen.
							livePreviewWidth = nextChannelPreview.getMeasuredWidth();
						}
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						Logger2.info(this, "performAnimShow onAnimationCancel");
					}
				});
				set.start();
			} catch (Throwable e) {
				Logger2.error(this, "[performAnimShow] perform show next live anim error!");
			}
		}	
	}
	
	private void performAnimHide(int ...args) {
		if(programInfoText != null && nextChannelPreview != null) {
			if (!Logger2.isLogLevelAboveDebug())
				Logger2.debug(this, "[performAnimHide] rlNextAnchorInfo VISIBLE ? " + (nextChannelPreview.getVisibility() == View.VISIBLE));
			try {
				// The reverse of the show: the text fades back in, the panel dims to 0.8 and
				// narrows to args[1].
				ObjectAnimator first = ObjectAnimator.ofFloat(programInfoText, "alpha",
						0, 1).setDuration(ANIM_DURATION_MS);
				ObjectAnimator second = ObjectAnimator.ofFloat(nextChannelPreview, "alpha",
						1f, 0.8f).setDuration(ANIM_DURATION_MS);
				
				ViewWrapper wrapper = new ViewWrapper(nextChannelPreview);
				ValueAnimator third = buildWidthPropAnim(nextChannelPreview, args[0], args[1]);
				AnimatorSet set = new AnimatorSet();
				
				set.play(third).with(second).with(first);
				
				set.addListener(new Animator.AnimatorListener() {
				
					@Override
					public void onAnimationStart(Animator animation) {
						contributionNmsVisible = true;
						Logger2.info(this, "performAnimHide onAnimationStart");
						// Only the hide start broadcasts showContributionNms. The show start
						// changes the field without notifying.
						ICoreManagerBase.notifyClients(
								IProgramInfoClient.class, "showContributionNms", contributionNmsVisible);
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						Logger2.info(this, "performAnimHide onAnimationEnd");
						if(nextChannelPreview != null) {
							// Hidden with its width pinned to 0 after the animation, so the next
							// show grows from nothing.
							nextChannelPreview.setVisibility(View.INVISIBLE);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextChannelPreview.getLayoutParams();
							params.width = 0;
							nextChannelPreview.setLayoutParams(params);
						}
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						Logger2.info(this, "performAnimHide onAnimationCancel");
					}
				});
				set.start();
			} catch (Throwable e) {
				Logger2.error(this, "[performAnimShow] perform hide next live anim error!");
			}
		}
	}
		
	/* 初始化上个直播相关动画效果及数据：预告区域宽度复原并隐藏，节目信息透明度复原*/
	private void initPreLiveAnimData() {
		Logger2.info(this, "[initPreLiveAnimData]");
		
		// Pending toggles are cancelled and the request flag cleared, so a later start or join can
		// request again.
		if(handler != null && scheduleNextLiveInfoTask != null) {
			handler.removeCallbacks(scheduleNextLiveInfoTask);
			nextLiveRequested = false;
		}
		if(nextLiveInfo != null) {
			nextLiveInfo.reset();
		}
		
		/*透明度复原，宽度初始化*/
		if(programInfoText != null) {
			programInfoText.setAlpha(1f);
		}
		
		if(nextChannelPreview != null) {
			// The same end state as a finished hide, applied at once without animation.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextChannelPreview.getLayoutParams();
			params.width = 0;
			nextChannelPreview.setLayoutParams(params);
			nextChannelPreview.setVisibility(View.INVISIBLE);
		}
		currentShow = false;
	}
	
	private Runnable scheduleNextLiveInfoTask = new Runnable() {

		@Override
		public void run() {
			Logger2.info(TAG, "[mScheduleNextLiveInfoTask run] isCurrentShow="
					+ currentShow + ", mNextLiveInfo=" + nextLiveInfo);
			//当前已显示，则隐藏，否则显示
			if(currentShow) {
				hideNextLiveInfo();
			} else {
				showNextLiveInfo();
			}
			
			// Repeats only while leftTime is still greater than one interval, subtracting that
			// interval each time. For example, leftTime 7 with interval 3 becomes 4 and the task
			// is posted again after 3000 ms.
			if(handler != null && nextLiveInfo!= null && (nextLiveInfo.leftTime > 0) && (nextLiveInfo.timeInterval > 0) &&  (nextLiveInfo.leftTime > nextLiveInfo.timeInterval)) {
				if (!Logger2.isLogLevelAboveDebug())
					Logger2.debug(TAG, "post mScheduleNextLiveInfoTask");
				nextLiveInfo.leftTime = nextLiveInfo.leftTime - nextLiveInfo.timeInterval;
				handler.removeCallbacks(scheduleNextLiveInfoTask);
				handler.postDelayed(scheduleNextLiveInfoTask, nextLiveInfo.timeInterval * 1000);
			} else {
				if (!Logger2.isLogLevelAboveDebug())
					Logger2.debug(TAG, "stop mScheduleNextLiveInfoTask");
				//停止逻辑，不再需要循环，重置化定时信息
				nextLiveRequested = false;
				nextLiveInfo.leftTime = 0;
				nextLiveInfo.timeInterval = 0;
				hideNextLiveInfo();
			}
		}
	};

	private ValueAnimator buildWidthPropAnim(final View targetView, final int from, final int to) {
		ValueAnimator animator = null;
		try {
			// The value runs from 1 to 100 and becomes a fraction, and IntEvaluator blends from
			// and to with it. From 0 to 885, value 50 gives fraction 0.5 and width 442. The first
			// frame, at value 1, is already at 1% of the span.
			animator = ValueAnimator.ofInt(1, 100); //1 ~ 100
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		        private IntEvaluator mEvaluator = new IntEvaluator();
		        @Override
		        public void onAnimationUpdate(ValueAnimator animation) {
		            int value = (Integer) animation.getAnimatedValue();
		            // here can custom different type of evaluator
		            float fraction = value / 100f;
					// Writing the layout params width and then requesting layout is what resizes
					// the view on each frame.
					targetView.getLayoutParams().width = mEvaluator.evaluate(fraction, from, to);
		            targetView.requestLayout();
		        }
		    });
			animator.setDuration(ANIM_DURATION_MS).start();
		} catch(Throwable e) {
			Logger2.error(this, "[buildWidthPropAnim] error!");
		}
		return animator;
	}

	public void onDestroy() {
		// Unregisters first so no core event reaches a half-cleared instance. The pending task is
		// removed before the handler is dropped.
		ICoreManagerBase.removeClient(this);
		nextLiveRequested = false;
		context = null;
		if(handler != null) {
			handler.removeCallbacks(scheduleNextLiveInfoTask);
			handler = null;
			scheduleNextLiveInfoTask = null;
		}
		rootView = null;
		container = null;
		
		nextTitleText = null;
		nextNicknameText = null;
		nextChannelPreview = null;
		nextLiveInfo = null;
		currentShow = false;
		livePreviewWidth = 0;
		
		channelLinkCore = null;
	}
	
	@DontProguardClass
	private static class ViewWrapper
	{
	    private View mTarget;

	    public ViewWrapper(View target)
	    {
	        mTarget = target;
	    }

	    public int getWidth()
	    {
	        return mTarget.getLayoutParams().width;
	    }

	    public void setWidth(int width)
	    {
	    	mTarget.getLayoutParams().width = width;
			mTarget.requestLayout();
	    }
	}
}
