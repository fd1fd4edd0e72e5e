/*
 * Scrolls a single line of text horizontally when it is wider than a target width. setText puts
 * the text in the first child TextView, creating one if the frame is empty, and startScroll then
 * measures it. Overflowing text is duplicated with a gap span and animated leftward once with a
 * linear ObjectAnimator. Text that fits is placed statically, with a left margin chosen by
 * offsetType. stopScroll ends any animation and resets the translation, and startScroll calls it
 * first so that only one animation runs at a time.
 */
package com.yy.mobile.ui.marquee;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.widget.SpaceSpan;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;

/**
 * 麦位滚动
 */
public class SongChooseSeatMarqueeLayout extends FrameLayout {

    /**
     * Placeholder inserted after the first copy of overflowing text; a SpaceSpan of DEFAULT_GAP_DP
     * covers it to form the gap.
     */
    public static final String SPACE_TAG = "[space]";
    public static final float DEFAULT_GAP_DP = 60f;
    private AnimatorSet mAs;
    private boolean mOverflow = false;
    /**
     * Milliseconds of animation per pixel of scroll distance; mMaxDuration caps the product.
     */
    private float mSpeed = 3f;
    private TextView mText;
    private Context context;
    private long mDuration = 3000;
    private long mMaxDuration = 5000;
    /**
     * Target visible width in pixels; text wider than this scrolls.
     */
    private int mMarqueWidth = 600;
    private int rightPadding = 40;
    private int mFinishX = 0;
    private CharSequence mSourceText;
    /**
     * 33 dp left offset used when offset is Need, both as a static margin and as the animation
     * start.
     */
    private int needMargin = (int) DensityUtil
            .dpToPx(33, AppConfig.getInstance()
                    .getContext());
    private offsetType offset = offsetType.Cancle;
    OnSongSeatWidthListener listener;

    public SongChooseSeatMarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The initial width is the screen width minus 140 dp and minus rightPadding taken as dp,
        // so 180 dp comes off in total.
        mMarqueWidth = DensityUtil.getScreenWidth(context)
                - com.yy.mobile.ui.utils.DensityUtil.dpToPx(context, 70 * 2f)
                - com.yy.mobile.ui.utils.DensityUtil.dpToPx(context, rightPadding);
    }

    public void setType(offsetType offset) {
        this.offset = offset;
    }

    public void setMarqueWidth(int marqueWidth) {
        // Negative widths are ignored. Zero is accepted and makes startScroll fall back to the
        // measured width.
        if (marqueWidth >= 0) {
            this.mMarqueWidth = marqueWidth;
        }
    }

    /**
     * Measures the current text against mMarqueWidth and either starts a scroll or lays the text
     * out statically. It stores the text before any doubling in mSourceText, so setText(null) can
     * show it again.
     */
    private void startScroll() {
        stopScroll();
        if (mText != null) {
            TextPaint textPaint = mText.getPaint();
            CharSequence str = mText.getText();
            mSourceText = str;
            // 计算文字宽度
            float len = Layout.getDesiredWidth(str, textPaint);
            // Reports a fixed 180 dp to the listener each time the text is laid out, whatever the
            // measured length.
            if (listener != null) {
                listener.onWidthChanged(com.yy.mobile.ui.utils.DensityUtil.dpToPx(getContext(),
                        180f));
            }
            // 计算控件宽度
            if (mMarqueWidth <= 0) {
                mMarqueWidth = getMeasuredWidth();
            }
            int width = mMarqueWidth;
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, " len = " + len + " ; mMarqueWidth " + width);
            }
            // 判断文字宽度是否大于控件宽度
            if (len > width) {
                // 计算并填充附加文字
                SpannableStringBuilder builder = new SpannableStringBuilder(str);
                // The builder now holds the text and the tag, and then that whole sequence again,
                // so a second copy follows the gap while the text scrolls.
                builder.append(SPACE_TAG).append(builder);
                // indexOf finds only the first tag, so only that tag gets the gap span, and only
                // when text follows it.
                int spaceIndex = builder.toString().indexOf(SPACE_TAG);
                float extra = DensityUtil.dpToPx(DEFAULT_GAP_DP, getContext());
                if (spaceIndex >= 0 && spaceIndex + SPACE_TAG.length() < builder.length()) {
                    builder.setSpan(new SpaceSpan(extra), spaceIndex, spaceIndex + SPACE_TAG.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mText.setText(builder);
                // 计算拼接后文字宽度，用于设定控件宽度
                float builderLen = Layout.getDesiredWidth(builder, textPaint);
                // The TextView is widened to the full doubled length so the frame does not clip or
                // wrap it while it moves.
                mOverflow = true;
                // 重新设定宽度
                ViewGroup.LayoutParams layoutParams = new LayoutParams((int) builderLen, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LayoutParams) layoutParams).leftMargin = 0;
                mText.setLayoutParams(layoutParams);
                // 计算移动距离
                mAs = new AnimatorSet();
                // The end position moves the text left by the overflow only. Example: len 800 and
                // width 600 give mFinishX -200 and a duration of 3 * 200 = 600 ms.
                mFinishX = -(int) (len - width);
                ObjectAnimator oa;
                if (offset == offsetType.Cancle) {
                    oa = ObjectAnimator.ofFloat(mText, "translationX", new float[]{0, mFinishX});
                } else {
                    oa = ObjectAnimator.ofFloat(mText, "translationX", new float[]{needMargin, mFinishX});
                }
                // Example of the cap: len 2500 and width 600 give 3 * 1900 = 5700 ms, which is cut
                // to 5000 ms.
                mDuration = (long) (mSpeed * Math.abs(mFinishX));
                if (mDuration > mMaxDuration) {
                    mDuration = mMaxDuration;
                }
                oa.setDuration(mDuration);
                oa.setInterpolator(new LinearInterpolator());
                mAs.play(oa);
                mAs.start();
            } else {
                // Text that fits is not animated, and getDuration returns 3000 ms for it.
                mOverflow = false;
                mDuration = 3000;
                ViewGroup.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (offset == offsetType.Need) {
                    ((LayoutParams) layoutParams).leftMargin = needMargin;
                } else if (offset == offsetType.Cancle) {
                    ((LayoutParams) layoutParams).leftMargin = 0;
                }
                mText.setLayoutParams(layoutParams);
            }
        }
    }

    public void stopScroll() {
        if (mAs != null) {
            // Listeners are removed before end() so that ending the set dispatches no end
            // callbacks. The translation is then reset so the next layout starts from x 0.
            mAs.removeAllListeners();
            mAs.end();
            mAs = null;
        }
        if (mText != null) {
            mText.setTranslationX(0);
        }
    }

    /**
     * Binds the first child as the TextView on first use, or adds a single-line TextView when
     * there are no children. A null argument shows the last source text again, and every call
     * starts the scroll over.
     */
    public void setText(Spannable str) {
        if (mText == null) {
            mText = (TextView) getChildAt(0);
        }
        if (mText == null && context != null) {
            mText = new TextView(context);
            mText.setSingleLine(true);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(mText, params);
        }
        if (mText != null) {
            if (str != null) {
                mText.setText(str);
            } else if (mSourceText != null) {
                mText.setText(mSourceText);
            }
            startScroll();
        }
    }

    public boolean isOverflow() {
        return mOverflow;
    }

    public void setSpeed(float speed) {
        this.mSpeed = speed;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setMaxDuration(long duration) {
        this.mMaxDuration = duration;
    }

    public void setOnSongSeatWidthListener(OnSongSeatWidthListener listener) {
        this.listener = listener;
    }

    public enum offsetType {
        Need,
        Cancle
    }

    public interface OnSongSeatWidthListener {
        void onWidthChanged(float width);
    }
}
