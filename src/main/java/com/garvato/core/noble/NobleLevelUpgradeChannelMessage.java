/*
 * Wraps a noble-level upgrade notice as a channel message carrying an image URI and sex.
 * getSpannableString turns each REPLACE_IMGE_FLAG marker in the text into an inline centered image
 * span taken from a drawable resource.
 */
package com.garvato.core.noble;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;

import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.DensityUtil;
import com.garvato.core.channel.ChannelMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 各等级贵族升级通知消息
 * 
 */
@DontProguardClass
public class NobleLevelUpgradeChannelMessage extends ChannelMessage {

	/**
	 * The marker is made of letters and underscores only, so compiling it as a regex matches it
	 * literally.
	 */
	public static final String REPLACE_IMGE_FLAG = "REPLACE_IMGE_FLAG";
	
	/**
	 * 升级贵族类型标示
	 * 用于显示指定贵族icon
	 */
	public String imageUri;
	public int sex;

	public NobleLevelUpgradeChannelMessage(NobleLevelUpgradeChannelMessage other) {
		super(other);
		this.imageUri = other.imageUri;
        this.sex = other.sex;
	}

	public NobleLevelUpgradeChannelMessage() {
		super();
	}


	public SpannableString getSpannableString(Context context, int res) {
        // Spans are set on this copy, so the text itself keeps the marker characters.
        SpannableString ss = new SpannableString(text);
		Pattern p = Pattern.compile(REPLACE_IMGE_FLAG);
		Matcher m = p.matcher(text);
		// Every occurrence gets its own span. Text with no marker comes back unstyled.
		while (m.find()) {
			// A fresh Drawable is fetched for each match, and its bounds are set to its intrinsic
			// size so the span has a size to draw.
			Drawable d = context.getResources().getDrawable(res);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			CenteredImageSpan span = new CenteredImageSpan(d, 2, DensityUtil.dpToPx(5f, context));
			// An exclusive span does not grow when text is inserted at its edges.
			ss.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	@Override
	public String toString() {
		return "ChannelMessage{" +
				" nickname='" + nickname + '\'' +
				", text='" + text + '\'' +
				", uid=" + uid +
				", sid=" + sid +
                ", nobleLevel=" + nobleLevel +
                ", imageUri=" + imageUri +
                ", sex=" + sex +
				'}';
	}
}
