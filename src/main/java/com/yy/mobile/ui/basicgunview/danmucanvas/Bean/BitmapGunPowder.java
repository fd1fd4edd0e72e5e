package com.yy.mobile.ui.basicgunview.danmucanvas.Bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

/**
 * A gift danmu item: its decorated text drawn through the danmu TextView into a bitmap, rendered
 * when the item is dispatched to a line.
 */
public class BitmapGunPowder {
    public int time;
    public int borderColor;
    public String label;
    public Spannable text;
    public int color;
    public int textSize;
    public boolean important;
    public boolean outlined;
    public boolean cached;
    public boolean drawn;
    /** Priority of the item; higher levels go to the top line. */
    public int level;
    public Bitmap bitmap;
    private boolean suppressed;
    private final TextView textView;

    public BitmapGunPowder(int time, int borderColor, String label, Context context, TextView textView) {
        this.time = time;
        this.level = time;
        this.borderColor = borderColor;
        this.label = label;
        this.textView = textView != null ? textView : new TextView(context);
    }

    /** Marks whether the room suppresses danmu now, and renders the bitmap the first time. */
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
        if (bitmap == null && text != null && !suppressed) {
            textView.setText(text);
            textView.setTextColor(color);
            if (textSize > 0) {
                textView.setTextSize(textSize);
            }
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = Math.max(textView.getMeasuredWidth(), 1);
            int height = Math.max(textView.getMeasuredHeight(), 1);
            textView.layout(0, 0, width, height);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            textView.draw(new Canvas(bitmap));
        }
    }
}
