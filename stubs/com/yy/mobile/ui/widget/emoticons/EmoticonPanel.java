// Stand-in for the host app's emoticon panel: a grid of EmoticonConfig's emoticons that go into the input, a delete
// and a send key.
package com.yy.mobile.ui.widget.emoticons;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.mobile.richtext.EmoticonConfig;
import com.yy.mobile.util.DensityUtil;

public class EmoticonPanel extends LinearLayout {

    public interface OnSendListener {
        void onSendText(String text);
    }

    /** The send listener under the callback name some callers use. */
    public interface EmoticonListener extends OnSendListener {
        void onEmoticonSelected(String text);

        @Override
        default void onSendText(String text) {
            onEmoticonSelected(text);
        }
    }

    /** The send listener under the callback name some callers use. */
    public interface OnEmoticonListener extends OnSendListener {
        void onEmoticonClick(String text);

        @Override
        default void onSendText(String text) {
            onEmoticonClick(text);
        }
    }

    private static final int COLUMNS = 8;

    private final EditText input;
    private final OnSendListener listener;

    public EmoticonPanel(Context context, View container, OnSendListener listener, EditText input) {
        super(context);
        this.input = input;
        this.listener = listener;
        setOrientation(VERTICAL);
        buildGrid(context);
        buildKeys(context);
        attachTo(container);
    }

    private void buildGrid(Context context) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        int padding = DensityUtil.dpToPx(context, 8);
        int cellWidth = context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        for (final String code : EmoticonConfig.getEmoticonCodes()) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, padding, 0, padding);
            cell.setText(spanned(code));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    insert(code);
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cellWidth;
            grid.addView(cell, lp);
        }
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void buildKeys(Context context) {
        LinearLayout keys = new LinearLayout(context);
        keys.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        keys.addView(key(context, android.R.drawable.ic_input_delete, new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBack();
            }
        }));
        keys.addView(key(context, android.R.drawable.ic_menu_send, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendText(input == null ? "" : input.getText().toString());
                }
            }
        }));
        addView(keys, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private ImageView key(Context context, int icon, OnClickListener onClick) {
        int padding = DensityUtil.dpToPx(context, 8);
        ImageView key = new ImageView(context);
        key.setImageResource(icon);
        key.setPadding(padding, padding, padding, padding);
        key.setOnClickListener(onClick);
        return key;
    }

    /** Goes into a container view group; a placeholder view that is no group is replaced by the panel in its parent. */
    private void attachTo(View container) {
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (container != null && container.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) container.getParent();
            int index = parent.indexOfChild(container);
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            parent.removeViewAt(index);
            setId(container.getId());
            parent.addView(this, index, lp);
        }
    }

    private CharSequence spanned(String code) {
        SpannableStringBuilder text = new SpannableStringBuilder(code);
        new EmoticonConfig().parseContent(getContext(), text, text.length());
        return text;
    }

    private void insert(String code) {
        if (input == null) {
            return;
        }
        Editable editable = input.getText();
        int start = Math.max(0, input.getSelectionStart());
        int end = Math.max(start, input.getSelectionEnd());
        editable.replace(start, end, spanned(code));
    }

    /** Deletes the selection, or else the emoticon code or the character before the cursor. */
    private void deleteBack() {
        if (input == null) {
            return;
        }
        Editable editable = input.getText();
        int start = Math.max(0, input.getSelectionStart());
        int end = Math.max(start, input.getSelectionEnd());
        if (start == end && start > 0) {
            start = end - 1;
            for (String code : EmoticonConfig.getEmoticonCodes()) {
                if (end >= code.length() && code.contentEquals(editable.subSequence(end - code.length(), end))) {
                    start = end - code.length();
                    break;
                }
            }
        }
        editable.delete(start, end);
    }
}
