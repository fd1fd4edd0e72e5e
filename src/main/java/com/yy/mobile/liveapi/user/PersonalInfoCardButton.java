/*
 * Row view that inflates btn_personal_info_card_item into itself, fixes its height at 45dp and
 * exposes the inflated name text and divider line. The one-argument constructor delegates to the
 * two-argument one, so every instance is inflated and sized the same way.
 */
package com.yy.mobile.liveapi.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.memoryrecycle.views.YYRelativeLayout;
import com.yy.mobile.ui.utils.DensityUtil;
import com.garvato.liveapi.R;

public class PersonalInfoCardButton extends YYRelativeLayout {
    private TextView nameView;
    private View lineView;
    private RelativeLayout.LayoutParams layoutParams;

    public PersonalInfoCardButton(Context context) {
        this(context, (AttributeSet) null);
    }

    public PersonalInfoCardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's children are added under this view and the returned
        // view is this same object, so the findViewById calls below search it.
        View view = LayoutInflater.from(context).inflate(R.layout.btn_personal_info_card_item, this, true);
        // The 45dp height is converted to pixels, for example roughly 135 px at density 3. The
        // width is 0, so this view has no width of its own unless its parent resizes it.
        this.layoutParams = new RelativeLayout.LayoutParams(0, DensityUtil.dip2px(this.getContext(), 45.0F));
        this.setLayoutParams(this.layoutParams);
        this.nameView = (TextView) view.findViewById(R.id.tv_item_name);
        this.lineView = view.findViewById(R.id.v_item_line);
    }

    public String getWidgetName() {
        // Calling toString on the label's CharSequence drops any span styling that was set through
        // setTvItemName.
        return this.nameView.getText().toString();
    }

    public void setTvItemName(CharSequence text) {
        this.nameView.setText(text);
    }

    public void setItemLineVisible(int visibility) {
        this.lineView.setVisibility(visibility);
    }
}
