// Stand-in for the host app's word picker: a row of words, one radio button each, the picked one handed to a listener.
package com.yy.mobile.ui.widget.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yy.mobile.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class KeyboardRadioView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(int position, String text);
    }

    private final RadioGroup group;
    private final List<String> words = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public KeyboardRadioView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.WHITE);
        group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        addView(group, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnItemClick(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setSelectList(List<String> list) {
        words.clear();
        group.removeAllViews();
        if (list == null) {
            return;
        }
        int padding = DensityUtil.dpToPx(getContext(), 10);
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            final String word = list.get(i);
            words.add(word);
            RadioButton button = new RadioButton(getContext());
            button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setText(word);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, word);
                    }
                }
            });
            group.addView(button);
        }
    }

    public List<String> getSelectList() {
        return words;
    }
}
