package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Tells the anchor the live is being recommended: the big tip shows for a few seconds, then the small recommend
 * mark stays while the recommendation lasts (iNotify > 0); 0 takes both away.
 */
public class RecommendView {
    private static final long BIG_TIP_MS = 5000;

    private final TextView bigTipText;
    private final ImageView smallImage;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable collapseTask = new Runnable() {
        @Override
        public void run() {
            bigTipText.setVisibility(View.GONE);
            smallImage.setVisibility(View.VISIBLE);
        }
    };

    public RecommendView(Activity activity, TextView bigTipText, ImageView smallImage) {
        this.bigTipText = bigTipText;
        this.smallImage = smallImage;
    }

    public void updateRecommend(int iNotify) {
        handler.removeCallbacks(collapseTask);
        if (iNotify > 0) {
            smallImage.setVisibility(View.GONE);
            bigTipText.setVisibility(View.VISIBLE);
            handler.postDelayed(collapseTask, BIG_TIP_MS);
        } else {
            bigTipText.setVisibility(View.GONE);
            smallImage.setVisibility(View.GONE);
        }
    }
}
