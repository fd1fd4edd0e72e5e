/*
 * A list row that shows one anchor's avatar, name, description, start time and follow button.
 * Presses on the follow button are forwarded to an AnchorListItemListener together with the row's
 * position and the anchor's uid. bind copies an AnchorInfo into the views and runs again each time
 * the row is reused. Its helpers change a view only when the visibility, text or color actually
 * differs. The anchor who is live now gets a live marker and highlighted text, and the follow
 * button is hidden for that anchor.
 */
package com.yy.mobile.ui.channelofficialInfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.utils.NoRepeatClickListener;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.ui.widget.DrawableCenterTextView;
import com.yy.mobile.util.StringUtil;

public class AnchorListItem extends LinearLayout {

    private ImageView liveImage;
    private CircleImageView avatarImage;
    private DrawableCenterTextView focusButton;
    private TextView timeTextView;
    private TextView nameTextView;
    private TextView descTextView;
    /**
     * Last color applied to the time text, so the color is only set when it changes; it is -1
     * before the first bind.
     */
    private int lastTextColor = -1;
    private AnchorInfo anchorInfo;
    private int position;
    protected AnchorListItemListener listener;
    /**
     * The row picks which method to call from the bound anchor's follow flag at the moment of the
     * click.
     */
    public interface AnchorListItemListener{
        void onSubscribeClick(int position, long uid);

        void onUnsubscribeClick(int position, long uid);
    };

    public AnchorListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up once after inflation; bind and setFocusTextViewState use these
        // fields, so they must not run earlier.
        super.onFinishInflate();
        liveImage = (ImageView) findViewById(R.id.anchor_live_img);
        avatarImage = (CircleImageView) findViewById(R.id.anchor_img);
        focusButton = (DrawableCenterTextView) findViewById(R.id.anchor_focus);
        timeTextView = (TextView) findViewById(R.id.time_title);
        nameTextView = (TextView) findViewById(R.id.tv_anchor_name);
        descTextView = (TextView) findViewById(R.id.tv_anchor_dec);

        // Taps before bind, or while no listener is set, do nothing. A followed anchor triggers
        // onUnsubscribeClick, and any other anchor triggers onSubscribeClick.
        focusButton.setOnClickListener(new NoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View view) {
                if(anchorInfo != null && listener != null){
                    if (anchorInfo.isSubscribe) {
                        listener.onUnsubscribeClick(position,anchorInfo.uid);
                    } else {
                        listener.onSubscribeClick(position,anchorInfo.uid);
                    }
                }

            }
        });

    }

    public void bind(int position, AnchorInfo anchorInfo) {
        // A null anchor leaves the row showing its previous data and its previous click target.
        if(anchorInfo == null){
           return;
        }
        // Kept so that the click listener acts on the most recently bound anchor and position.
        this.anchorInfo = anchorInfo;
        this.position = position;

        // An empty name hides the view and also clears it, so text from the previous anchor of a
        // reused row does not linger.
        if (!TextUtils.isEmpty(anchorInfo.name)) {
            setViewVisibility(nameTextView, VISIBLE);
            setTextIfChanged(nameTextView,anchorInfo.name);
        } else {
            setViewVisibility(nameTextView, GONE);
            setTextIfChanged(nameTextView,"");
        }

        if (!TextUtils.isEmpty(anchorInfo.desc)) {
            setViewVisibility(descTextView, VISIBLE);
            setTextIfChanged(descTextView,anchorInfo.desc);
        } else {
            setViewVisibility(descTextView, GONE);
            setTextIfChanged(descTextView,"");
        }

        if (anchorInfo.isCurrent) {
            // The live label is set on every bind; only the color goes through the change check.
            timeTextView.setText(getResources().getString(R.string.str_anchor_living));
            int tempColor = getResources().getColor(com.garvato.liveapi.R.color.bg_high_light);
            if(lastTextColor != tempColor){
                lastTextColor = tempColor;
                timeTextView.setTextColor(tempColor);
            }
            setViewVisibility(focusButton, GONE);
            setViewVisibility(liveImage, VISIBLE);
        } else {
            // Non-live anchors show their formatted start time, dark text and the follow button.
            setTextIfChanged(timeTextView,TimeUtils.formatTime(anchorInfo.startTime));
            int tempColor = getResources().getColor(R.color.shenqu_black);
            if(lastTextColor != tempColor){
                lastTextColor = tempColor;
                timeTextView.setTextColor(tempColor);
            }
            setViewVisibility(focusButton, VISIBLE);
            setViewVisibility(liveImage, GONE);
        }

        // The default portrait appears while the avatar loads or if it fails.
        ImageLoader.loadImage(anchorInfo.avatar, avatarImage, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);

        // Runs for the live anchor too, even though its button is hidden.
        setFocusTextViewState(anchorInfo.isSubscribe);
    }

    private void setViewVisibility(View view,int visibility){
        if(view != null && view.getVisibility() != visibility){
            view.setVisibility(visibility);
        }
    }

    private void setTextIfChanged(TextView view,String text){
        // Compares the text as a string; a null current text counts as a change.
        if(view != null && (view.getText() == null || !StringUtil.equal(view.getText().toString(), text))){
            view.setText(text);
        }
    }

    public void setFocusTextViewState(boolean subscribed) {

        // Restyling is skipped when the button already shows the wanted label, so the whole style
        // is keyed on the label text alone.
        if (focusButton.getText() == null || !StringUtil.equal(focusButton.getText().toString(), subscribed ? getResources().getString(R.string.str_unsubscribe) : getResources().getString(R.string.str_subscribe))) {
            if (subscribed) {
                focusButton.setText(getResources().getString(R.string.str_unsubscribe));
                focusButton.setTextColor(getResources().getColor(R.color.txt_color_follow));
                focusButton.setGravity(Gravity.CENTER);
                focusButton.setBackgroundResource(R.drawable.bg_lian_mai_apply_diable);
                // Followed state has no icon and centered text.
                focusButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(com.garvato.liveapi.R.drawable.living_icon_follow_new);
                // setCompoundDrawables needs explicit bounds, so they are set to the drawable's
                // minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                focusButton.setCompoundDrawables(drawable, null, null, null);
                focusButton.setBackgroundResource(R.drawable.bg_lian_mai_apply_text);
                focusButton.setTextColor(getResources().getColor(R.color.txt_color_unfollow));
                focusButton.setText(getResources().getString(R.string.str_subscribe));
                focusButton.setGravity(Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * While the listener is null, follow button presses are ignored.
     */
    public void setSubscribeListener(AnchorListItemListener listener) {
        this.listener = listener;
    }
}
