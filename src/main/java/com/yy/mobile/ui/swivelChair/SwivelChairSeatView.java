/*
 * Builds and drives one seat of a swivel-chair betting board from an inflated layout: a multiplier
 * badge, the bet amount, the anchor name and avatar, a selection ring, and a ten-frame roll
 * animation on the chair image. The seat position given at construction decides which side the
 * badge sits on and which badge background is used. Touches on the chair container play press and
 * release animations and report the position to a weakly held listener, gated by two static flags
 * on SwivelChairPanel. Frames are posted to a main-looper handler, and release() removes any that
 * are still pending.
 */
package com.yy.mobile.ui.swivelChair;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.widget.CustomStrokeTextView;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;

import java.lang.ref.WeakReference;

public class SwivelChairSeatView implements View.OnTouchListener {

	// ======================stroke text start:=====================
	private LinearLayout bettingMoneyLayout;
	private RelativeLayout anchorInfoLayout;
	private CustomStrokeTextView moneyText;
	private TextView anchorNameText;
	private CircleImageView anchorHead;

	private int strokeWidth = 8;
	private int textSize = 18;
	/**
	 * Lets setSelected load the selection drawable only the first time the ring is shown.
	 */
	private boolean selectedIconLoaded = false;

	// ==================multiple icon start:===================
	private RecycleImageView multipleBgIcon;
	private RecycleImageView selectedIcon;
	private LinearLayout multipleLayout;
	private RelativeLayout multipleContainer;
	private RecycleImageView chairIcon;
	private LinearLayout chairContainer;

	
	// =======================anchor start:======================
	private String  anchorIconUrl="";

	
	// ===============bg roll frame start:=====================
	private boolean animating = false;
	/**
	 * Set by setBetMoney for a positive amount; only setHasBet clears it, clearBetMoney does not.
	 */
	private boolean hasBet = false;
	/**
	 * Delay in milliseconds between roll frames, so the ten frames appear at 30, 60 … 300 ms after
	 * the start.
	 */
	private int frameInterval = 30;
	private int frameIndex = 0;
	private int[] rollFrames = { R.drawable.swivelchair_bm_1, R.drawable.swivelchair_bm_2, R.drawable.swivelchair_bm_3,
			R.drawable.swivelchair_bm_4, R.drawable.swivelchair_bm_5, R.drawable.swivelchair_bm_6,
			R.drawable.swivelchair_bm_7, R.drawable.swivelchair_bm_8, R.drawable.swivelchair_bm_9,
			R.drawable.swivelchair_bm_10 };
	/**
	 * Indexed by one decimal digit, 0 to 9, in setMultiple.
	 */
	private int[] digitImages = { R.drawable.sc_0, R.drawable.sc_1, R.drawable.sc_2, R.drawable.sc_3, R.drawable.sc_4,
			R.drawable.sc_5, R.drawable.sc_6, R.drawable.sc_7, R.drawable.sc_8, R.drawable.sc_9 };
	private UiHandler handler = new UiHandler(Looper.getMainLooper());

	/**
	 * Each run shows one frame and then advances. After the tenth frame it resets the index, ends
	 * the animation and loads the avatar if setAnchorIcon gave a non-empty URL. While animating is
	 * false, no further frame is posted.
	 */
	private Runnable frameRunnable = new Runnable() {
		@Override
		public void run() {
			ImageLoader.loadResource(rollFrames[frameIndex], chairIcon, ImageOptions.defaultOptions());
			frameIndex++;
			if (frameIndex == rollFrames.length) {
				frameIndex = 0;
				animating = false;
				if(anchorIconUrl!=null && !anchorIconUrl.equals(""))
				ImageLoader.loadImage(anchorIconUrl, anchorHead,ImageOptions.defaultOptions(),com.garvato.liveapi.R.drawable.default_portrait);
			} else if (animating) {
				handler.postDelayed(this, frameInterval);
			}
		}
	};
	private RelativeLayout.LayoutParams layoutParams;
	
	private Context context;
	private View rootView;
	/**
	 * The last value passed to setMultiple, and 0 before any call.
	 */
	private int multiple;

	public int getMultiple() {
		return multiple;
	}

	/**
	 * Seat index; it sets the badge layout and is passed to the click listener.
	 */
	private int position;

	private Animation downAnimation;
	private Animation upAnimation;
	private boolean pressed = false;

	public SwivelChairSeatView(Context c, int position) {
		this.context = c;
		this.position = position;
		
		this.rootView = LayoutInflater.from(context).inflate(R.layout.item_swivelchair_chair, null);

		downAnimation = AnimationUtils.loadAnimation(this.context, R.anim.swivelchair_click_down);
		upAnimation = AnimationUtils.loadAnimation(this.context, R.anim.swivelchair_click_up);

		moneyText = (CustomStrokeTextView) this.rootView.findViewById(R.id.betting_money_tx);
		moneyText.setStroke(textSize, strokeWidth, 151 , 72, 33);
		moneyText.setTextColor(Color.rgb(255, 249, 223));
		anchorNameText = (TextView) this.rootView.findViewById(R.id.anchor_name_tx);
		multipleBgIcon = (RecycleImageView) this.rootView.findViewById(R.id.multiple_bg_icon);
		selectedIcon = (RecycleImageView) this.rootView.findViewById(R.id.chair_riv_selected);
		anchorHead = (CircleImageView) this.rootView.findViewById(R.id.anchor_head_civ);
		multipleLayout = (LinearLayout) this.rootView.findViewById(R.id.txt_multiple_ll);
		multipleContainer = (RelativeLayout) this.rootView.findViewById(R.id.multiple_rl);

		chairIcon = (RecycleImageView) this.rootView.findViewById(R.id.chair_riv);
		chairContainer = (LinearLayout) this.rootView.findViewById(R.id.chair_contair_ll);
		chairContainer.setOnTouchListener(this);
		//Background's initialization
		ImageLoader.loadResource(R.drawable.swivelchair_yz_bm, chairIcon, ImageOptions.defaultOptions());
		
		anchorInfoLayout = (RelativeLayout) this.rootView.findViewById(R.id.anchor_info_rl);
		bettingMoneyLayout = (LinearLayout) this.rootView.findViewById(R.id.betting_money_ll);
		//initialization multipleContainer position
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Positions 2 and above 3 align the badge left, and positions 0, 1 and 3 align it right;
		// for example, position 5 goes left. The backgrounds below follow the same ranges: above
		// 3, then 2–3, then 0–1.
		if (position > 3 || position == 2) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (position == 1 || position == 3 || position == 0) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		multipleContainer.setLayoutParams(layoutParams);
		// multipliers background image initialization.
		if (multipleBgIcon != null) {
			if (position > 3) {
				ImageLoader.loadResource(R.drawable.reward_icon_1, multipleBgIcon, ImageOptions.defaultOptions());
			} else if (position == 2 || position == 3) {
				ImageLoader.loadResource(R.drawable.reward_icon_2, multipleBgIcon, ImageOptions.defaultOptions());
			} else if (position == 0 || position == 1) {
				ImageLoader.loadResource(R.drawable.reward_icon_3, multipleBgIcon, ImageOptions.defaultOptions());
			}
		}
		// A new seat starts with all its info hidden until a multiplier, bet or anchor is set.
		hideInfo();
	}

	public View getView() {
		return rootView;
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Draws the number one digit image at a time, followed by the multiplication sign; for
	 * example, 12 becomes sc_1, sc_2, sc_mult. Each character is used as an index into
	 * digitImages, so the value is expected to be non-negative.
	 */
	public void setMultiple(int multiple) {
		this.multiple = multiple;
		char[] multipleStr = String.valueOf(multiple).toCharArray();
		// Removes the digits from an earlier call before the new ones are added.
		multipleLayout.removeAllViews();
		for (int i = 0; i < multipleStr.length; i++) {
			RecycleImageView riv = new RecycleImageView(context);
			int rid = Integer.parseInt(multipleStr[i] + "");
			ImageLoader.loadResource(digitImages[rid], riv, ImageOptions.defaultOptions());
			multipleLayout.addView(riv);
		}
		// "ratio" image
		RecycleImageView riv = new RecycleImageView(context);
		ImageLoader.loadResource(R.drawable.sc_mult, riv, ImageOptions.defaultOptions());
		multipleLayout.addView(riv);
		if (multipleContainer.getVisibility() != View.VISIBLE) {
			multipleContainer.setVisibility(View.VISIBLE);
		}

		// Showing a new multiplier also hides the selection ring.
		if (selectedIcon != null && selectedIcon.getVisibility() == View.VISIBLE) {
			selectedIcon.setVisibility(View.INVISIBLE);
		}
	}

	private WeakReference<SwivelChairPanel.ChairClickListener> listener;

	/**
	 * Only the first listener is kept, and later calls are ignored. It is held weakly, so the seat
	 * does not keep it alive.
	 */
	public void setListener(SwivelChairPanel.ChairClickListener l) {
		if (listener == null) {
			listener = new WeakReference<>(l);
		}
	}

	public void setBetMoney(int money) {
		// A zero or negative amount is ignored and leaves the text and hasBet unchanged.
		if (money > 0) {
			moneyText.setText(Integer.toString(money));
			// Only an INVISIBLE layout is shown here; a GONE one stays hidden.
			if (bettingMoneyLayout.getVisibility() == View.INVISIBLE) {
				bettingMoneyLayout.setVisibility(View.VISIBLE);
			}
			hasBet = true;
		}
	}

	/**
	 * Reads the amount back from the displayed text; an empty label gives 0.
	 */
	public int getBetMoney() {
		String text = moneyText.getText().toString();
		if (moneyText != null && !StringUtil.isEmpty(text)) {
			return StringUtil.safeParseInt(text);
		}
		return 0;
	}

	public void clearBetMoney() {
		if (!StringUtil.isEmpty(moneyText.getText().toString())) {
			moneyText.setText("");
			bettingMoneyLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void setAnchorName(String name) {
		anchorNameText.setText(name);
		anchorInfoLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the avatar and restores the idle chair image. anchorIconUrl is kept, so the next
	 * finished roll loads that avatar again.
	 */
	public void resetAnchor() {
		anchorHead.setImageDrawable(null);
		//Background's initialization
		ImageLoader.loadResource(R.drawable.swivelchair_yz_bm, chairIcon, ImageOptions.defaultOptions());
		hideInfo();
	}
	public void hideInfo(){
		if (anchorInfoLayout != null && anchorInfoLayout.getVisibility() == View.VISIBLE) {
			anchorInfoLayout.setVisibility(View.INVISIBLE);
		}
		if (bettingMoneyLayout != null && bettingMoneyLayout.getVisibility() == View.VISIBLE) {
			bettingMoneyLayout.setVisibility(View.INVISIBLE);
		}
		if (multipleContainer != null && multipleContainer.getVisibility() == View.VISIBLE) {
			multipleContainer.setVisibility(View.INVISIBLE);
		}
		if (selectedIcon != null && selectedIcon.getVisibility() == View.VISIBLE) {
			selectedIcon.setVisibility(View.INVISIBLE);
		}
	}
	public void setSelected(boolean selected) {
		if (selected) {
			if (!selectedIconLoaded) {
				selectedIconLoaded = true;
				ImageLoader.loadResource(R.drawable.swivelchair_selected, selectedIcon, ImageOptions.defaultOptions());
			}
			selectedIcon.setVisibility(View.VISIBLE);
		} else {
			selectedIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Removing the callback before posting stops a second start from running two frame chains. The
	 * loop resumes from the current frameIndex.
	 */
	public void startFrameAnimation() {
		animating = true;
		handler.removeCallbacks(frameRunnable);
		handler.postDelayed(frameRunnable, frameInterval);
	}

	/**
	 * Resets frameIndex so that the next start begins at the first frame; the chair keeps the last
	 * frame it showed.
	 */
	public void stopFrameAnimation() {
		animating = false;
		handler.removeCallbacks(frameRunnable);
		frameIndex = 0;
	}

	public boolean isHasBet() {
		return hasBet;
	}

	public void setHasBet(boolean hasBet) {
		this.hasBet = hasBet;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LinearLayout ll = (LinearLayout) v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press counts only while SwivelChairPanel allows interaction and no bet is marked
			// as submitted. Otherwise the down event is consumed with no animation and no
			// callback.
			if (SwivelChairPanel.interactionEnabled && !SwivelChairPanel.betSubmitted) {
				if (!Logger2.isDebugDisabled()) {
					Logger2.debug(this, "jdoe swivelchair actionDown SwivelChairGamePannel.needUp="
							+ SwivelChairPanel.betSubmitted + "|SwivelChairGamePannel.canBetRank="
							+ SwivelChairPanel.interactionEnabled);
				}
				ll.startAnimation(downAnimation);
				// Fill-after holds the pressed pose until the up animation replaces it.
				downAnimation.setFillAfter(true);
				pressed = true;
				if (listener != null && listener.get() != null) {
					listener.get().onChairItemClick(position);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Up or cancel plays the release only after a down that was accepted. It also clears
			// the shared betSubmitted flag so that presses are taken again.
			if(pressed){
				if (!Logger2.isDebugDisabled()) {
					Logger2.debug(this, "jdoe swivelchair actionUp needUp=" + pressed + "  SwivelChairGamePannel.needUp="
							+ SwivelChairPanel.betSubmitted);
				}
				pressed = false;
				SwivelChairPanel.betSubmitted = false;
				ll.startAnimation(upAnimation);
				upAnimation.setFillAfter(true);
			}
			break;
		}

		// Consuming every event, including a rejected down, keeps the later up and cancel events
		// coming to this listener.
		return true;
	}

	/**
	 * The URL is read only when the roll animation shows its last frame.
	 */
	public void setAnchorIcon(String iconUrl) {
		this.anchorIconUrl=iconUrl;
	}
}
