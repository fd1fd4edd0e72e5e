/*
 * Renders one gift-animation entry: the sender, count and icon, a grade-based background with mask
 * bitmaps, an optional badge and a combo counter built from digit images. bindGift resets each
 * part on every call. It hides the noble icon and flow face and clears the combo row, so a view
 * can be rebound to another GiftItem. Grade-based resources and the name color come from
 * GiftCore's gift container. The combo digits come from a shared ImageViewPool. portrait and index
 * are only stored and read back through their accessors.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.utils.ImageViewPool;
import com.yy.mobile.util.StringUtil;
import com.garvato.core.CoreFactory;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftContainer;
import com.garvato.core.gift.GiftCore;

public class MobileLiveGiftView extends LinearLayout {


    /**
     * Position i holds the image for digit i, so the order 0 to 9 must be kept for the lookups by
     * combo % 10.
     */
    private int[] comboDigitIds = {
            R.drawable.combo_0, R.drawable.combo_1, R.drawable.combo_2,
            R.drawable.combo_3, R.drawable.combo_4, R.drawable.combo_5,
            R.drawable.combo_6, R.drawable.combo_7, R.drawable.combo_8,
            R.drawable.combo_9 };
    private TextView fromPersonView;
    private TextView giftCountView;
    private RecycleImageView giftImage;
    private RecycleImageView nobleIcon;
    private RecycleImageView nobleBadge;
    private MaskImageView layoutBg;
    private RecycleImageView flowFaceView;
    private LinearLayout comboContainer;
    /**
     * Weight 1. One params object is shared by every
     * view added to comboContainer.
     */
    private LinearLayout.LayoutParams comboLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);


    /**
     * A shared instance from ImageViewPool.getInstance that supplies the digit views for the combo
     * row.
     */
    private ImageViewPool imageViewPool;

    private boolean portrait;

    private int index;

    public MobileLiveGiftView(Context context)
    {
        super(context);
        initViews();
    }

    public MobileLiveGiftView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.mobile_live_kn_gift_animation_view, this);
        nobleIcon = ((RecycleImageView)findViewById(R.id.iv_from_noble));
        fromPersonView = ((TextView)findViewById(R.id.from_person));
        giftCountView = ((TextView)findViewById(R.id.gift_count));
        giftImage = ((RecycleImageView)findViewById(R.id.gift_image));
        layoutBg = ((MaskImageView)findViewById(R.id.layout_bg));
        nobleBadge = ((RecycleImageView)findViewById(R.id.iv_from_noble_xunzhang));
        flowFaceView = ((RecycleImageView)findViewById(R.id.iv_flow_face));
        comboContainer = ((LinearLayout)findViewById(R.id.container_flash_combo));
        imageViewPool = ImageViewPool.getInstance(getContext());
    }

    public void bindGift(GiftContainer.GiftItem item) {
        this.nobleIcon.setVisibility(View.GONE);
        this.fromPersonView.setText(item.fromName);
        this.giftCountView.setText(String.valueOf(item.num));
        ImageLoader.loadImage(GiftConfigParser.getInstance().getGiftIconPath(item.giftType), this.giftImage, ImageOptions.getGiftOptions(), R.drawable.ic_default_gift);

        // GiftCore is fetched from CoreFactory on each bind. The grade-based resources and the
        // name color below all come from its gift container.
        GiftCore giftCore = CoreFactory.getCore(GiftCore.class);
        ImageLoader.loadImageRes(giftCore.getGiftContainer().getGradeAnimTime(item.grade), this.layoutBg, ImageOptions.getEffectOptions());

        // A combo above 2 switches every layer. The base uses getGradeDuration instead of
        // getGradeAnimTime, a mask is loaded from getGradeDuration, and gift_floatspider replaces
        // kn_flash. For a combo of 2 or less the mask stays null.
        BitmapDrawable drawable = item.combo > 2 ? ImageLoader.loadDrawable(giftCore.getGiftContainer().getGradeDuration(item.grade), ImageOptions.getEffectOptions()) : ImageLoader.loadDrawable(giftCore.getGiftContainer().getGradeAnimTime(item.grade), ImageOptions.getEffectOptions());

        BitmapDrawable maskDrawable = null;
        if (item.combo > 2)
        {
            maskDrawable = ImageLoader.loadDrawable(giftCore.getGiftContainer().getGradeDuration(item.grade), ImageOptions.getEffectOptions());
        }
        BitmapDrawable floatSpider = null;
        if (item.combo > 2)
        {
            floatSpider = ImageLoader.loadDrawable(R.drawable.gift_floatspider, ImageOptions.getEffectOptions());
        } else {
            floatSpider = ImageLoader.loadDrawable(R.drawable.kn_flash, ImageOptions.getEffectOptions());
        }

        // A layer whose drawable failed to load is passed as a null bitmap rather than skipped.
        this.layoutBg.setMaskBitmaps(
                drawable == null ? null : drawable.getBitmap(),
                maskDrawable == null ? null : maskDrawable.getBitmap(),
                floatSpider == null ? null : floatSpider.getBitmap());
        this.fromPersonView.setTextColor(giftCore.getGiftContainer().getGradeColor(item.grade));
        // The badge image is loaded from sloganPrefix itself, with xunzhang_default_bitmap as the
        // fallback. An empty prefix hides the badge.
        if (!StringUtil.isEmpty(item.sloganPrefix))
        {
            this.nobleBadge.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(item.sloganPrefix, this.nobleBadge, ImageOptions.getEffectOptions(), R.drawable.xunzhang_default_bitmap);
        }
        else
        {
            this.nobleBadge.setVisibility(View.GONE);
        }

        this.flowFaceView.setVisibility(View.GONE);
        // The row is cleared first so that digits from a previous bind do not remain.
        this.comboContainer.removeAllViews();
        // A combo of 1 or less adds nothing, which leaves the row empty.
        if (item.combo > 1)
        {
            RecycleImageView comboTxt = new RecycleImageView(getContext());
            ImageLoader.loadImageRes(R.drawable.combo_text, comboTxt, ImageOptions.getEffectOptions());
            // Digits are peeled off least significant first, and each one is inserted at position
            // 0, so they end up in reading order. For a combo of 123, 3 is added first, then 2
            // before it, then 1, giving 1 2 3. The loop stops when digits reaches 0.
            int combo = item.combo % 10;
            int digits = item.combo;
            while (digits > 0) {
                RecycleImageView digit = imageViewPool.obtain();
                ImageLoader.loadImageRes(comboDigitIds[combo], digit, ImageOptions.getEffectOptions());
                comboContainer.addView(digit, 0, this.comboLayoutParams);
                digits /= 10;
                combo = digits % 10;
            }
            // The label is inserted last at position 0, so it sits before the digits.
            comboContainer.addView(comboTxt, 0, comboLayoutParams);
            comboContainer.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
