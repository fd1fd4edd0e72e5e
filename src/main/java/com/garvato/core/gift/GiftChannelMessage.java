/*
 * Represents a gift message in a channel chat and turns its text into styled Android spans. The
 * class adds a recipient, a gift type, a medal URL and a gift name to ChannelMessage. loadMedal
 * places a medal image over the first character of a caller's SpannableString. getSpannableString
 * replaces each "{digits}" token in the text with that gift's icon, sized to width x height. Icons
 * are looked up through GiftConfigParser and ImageLoader caches, with a decoded default resource
 * as the last fallback. The copy constructor copies only some fields, and getInstanceCopy fills in
 * the rest, so a full copy needs getInstanceCopy.
 */
package com.garvato.core.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.garvato.core.channel.ChannelMessage;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@DontProguardClass
public class GiftChannelMessage extends ChannelMessage{
	
	
	public long toId;
	public String toName;
	/**
	 * Copies made by the copy constructor share this same map object rather than a separate map.
	 */
	public Map<String, String> additional;
	public GiftType type;
	public int giftTypeId;
	public String medalUrl;
	/**
	 * Starts as an empty string, not null, so toString and copies never see null here unless it is
	 * assigned.
	 */
	public String giftName = "";

	public GiftChannelMessage(GiftType type) {
		super();
		this.type = type;
	}
	
	public GiftChannelMessage(GiftType type, String medalUrl) {
        super();
        this.type = type;
        this.medalUrl = medalUrl;
    }

	public GiftChannelMessage() {
		super();
	}

	/**
	 * Copies type, toId, toName and the additional reference only. giftTypeId, medalUrl and
	 * giftName stay at their defaults until getInstanceCopy sets them.
	 */
	public GiftChannelMessage(GiftChannelMessage gift) {
		super(gift);
		this.type = gift.type;
		this.toId = gift.toId;
		this.toName = gift.toName;
		this.additional = gift.additional;
	}
	
	public enum GiftType {
		FreeGift, PaidGift, ComboGift, UnionGift
	}
	
	/**
	 * Does nothing when medalUrl is empty. If nothing is cached for the URL right after the load
	 * request, the default resource is used, decoded at reqWidth x reqHeight. The bounds are
	 * always 50.5 x 21.5 dp, whatever reqWidth and reqHeight are. The span covers index 0 to 1, so
	 * the string must have at least one character. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
	 */
	public void loadMedal(Context context, SpannableString spannableString, int defaultSrc, int reqWidth, int reqHeight) {
        if (!StringUtils.isEmpty(this.medalUrl))
        {
            ImageLoader.loadImage(this.medalUrl, ImageOptions.medalOptions(), defaultSrc);
            BitmapDrawable medalDrawable = ImageLoader.getCachedImage(this.medalUrl, ImageOptions.medalOptions());
            if (medalDrawable == null) {
                medalDrawable = BitmapDrawables.decodeResourceDrawable(reqWidth, reqHeight, defaultSrc);
            }
            medalDrawable.setBounds(0, 0, (int)DensityUtil.dip2px(50.5F, context), (int)DensityUtil.dip2px(21.5F, context));
            CenteredImageSpan centeredImageSpan = new CenteredImageSpan(medalDrawable, 2.0F);
            spannableString.setSpan(centeredImageSpan, 0, 1, 33);
        }
    }

    /**
     * Passes 0 for reserved, which the full overload never reads.
     */
    public SpannableStringBuilder getSpannableString(Context context, int default_src, int padding, int width, int height) {
        return getSpannableString(context, 0, default_src, padding, width, height);
    }

    /*
     * 获取礼物对应的 SpannableString
     */
    public SpannableStringBuilder getSpannableString(Context context, int reserved, int default_src, int padding, int width, int height){
	    // Stays null, and is returned as null, when text is empty.
	    SpannableStringBuilder spannableStringBuilder = null;
	    if (!StringUtils.isEmpty(this.text))
	    {
	      spannableStringBuilder = new SpannableStringBuilder(this.text);
	      // Matches a brace-wrapped digit run. For "sent {12} x3", the substring between the
	      // braces is "12", giving giftId 12. A digit run too long for an int makes
	      // Integer.valueOf throw NumberFormatException.
	      Pattern pattern = Pattern.compile("\\{\\d+\\}");
	      for (Matcher matcher = pattern.matcher(this.text); matcher.find(); ) {
	        int giftId = Integer.valueOf(this.text.substring(1 + matcher.start(), -1 + matcher.end()));
	        String iconPath = GiftConfigParser.getInstance().getGiftIconPath(giftId);
	        if (!StringUtils.isEmpty(iconPath)) {
	          ImageLoader.loadImage(iconPath, ImageOptions.giftIconOptions(), default_src);
	        }
	        // Lookup order is: the sized copy under iconPath+width+":"+height, then the loader's
	        // own cached icon, then the sized default under default_src+width+":"+height. For
	        // example, "a.png" at 40x40 uses the key "a.png40:40".
	        BitmapDrawable drawable = ImageLoader.getDrawableFromCache(iconPath + width + ":" + height);
	        if (drawable == null)
	        {
	          drawable = ImageLoader.getCachedImage(iconPath, ImageOptions.giftIconOptions());
	          if (drawable == null)
	          {
	            drawable = ImageLoader.getDrawableFromCache("" + default_src + width + ":" + height);
	            if (drawable == null) {
	              // Decodes the default resource in RGB_565, with a sample size from
	              // BitmapDrawables. It is cached under the sized default key, so later tokens
	              // skip decoding.
	              BitmapFactory.Options options = new BitmapFactory.Options();
	              options.inJustDecodeBounds = true;
	              options.inPreferredConfig = Bitmap.Config.RGB_565;
	              options.inSampleSize = BitmapDrawables.calculateInSampleSize(options, width, height);
	              options.inJustDecodeBounds = false;
	              drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), default_src, options));
	              ImageLoader.putDrawableToCache("" + default_src + width + ":" + height, drawable);
	            }
	          }
	          else
	          {
	            // Scales the cached icon to exactly width x height and stores it under the sized
	            // key, so the next render reuses it without rescaling.
	            Bitmap bitmap = Bitmap.createScaledBitmap(drawable.getBitmap(), width, height, true);
	            drawable = new BitmapDrawable(context.getResources(), bitmap);
	            ImageLoader.putDrawableToCache(iconPath + width + ":" + height, drawable);
	          }
	        }
	        drawable.setBounds(0, 0, width, height);
	        CenteredImageSpan centeredImageSpan = new CenteredImageSpan(drawable, 2, DensityUtil.dip2px(4.0F, context), DensityUtil.dip2px(8.0F, context));
	        // The span runs from the token's start to its end, so the whole "{12}" text is drawn
	        // as the icon.
	        spannableStringBuilder.setSpan(centeredImageSpan, matcher.start(), matcher.end(), 33);
	      }
	    }
	    return spannableStringBuilder;
    }
	    
	@Override
	public String toString() {
		return "GiftChannelMessage{" +
				"type=" + type +
				", giftTypeId=" + giftTypeId +
				", medalUrl='" + medalUrl + '\'' +
				", giftName='" + giftName + '\'' +
				"}" + super.toString();
	}

	@Override
	public ChannelMessage getInstanceCopy() {
		// Uses the copy constructor and then adds giftTypeId, medalUrl and giftName, which that
		// constructor leaves out.
		GiftChannelMessage gift = new GiftChannelMessage(this);
		gift.giftTypeId = this.giftTypeId;
		gift.medalUrl = this.medalUrl;
		gift.giftName = this.giftName;
		return gift;
	}
}
