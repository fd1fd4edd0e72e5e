/*
 * Draws a small lyric window in which, on each new line, the previous line scrolls up and out
 * while the new current line slides into the top row and the next line waits below it. Size, line
 * count, spacing and both colors come from layout attributes, and the view's height is fixed to
 * fit lineCount lines. setLyrics shifts the lines and starts a Scroller whose offset computeScroll
 * copies into scrollOffset, which onDraw subtracts from every baseline. Lines wider than the view
 * are split across two rows, and the scroll distance grows when the outgoing line used two rows.
 * When no lyric is set, a single hint line is centred instead.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.TextUtil;
import com.yy.mobile.util.log.Logger2;

public class LyricView extends View {

    /**
     * 歌词向下滚动的时间
     */
    private static final int SCROLL_DURATION = 300;
    /**
     * 默认的文字大小
     */
    private static final int DEFAULT_TEXT_SIZE = 16;
    /**
     * 默认显示的 行数
     */
    private static final int DEFAULT_LINE_COUNT = 2;
    /**
     * 默认的行距
     */
    private static final int DEFAULT_LINE_SPACING = 6;
    /**
     * 默认高亮文字颜色
     */
    private static final int DEFAULT_HIGHLIGHT_COLOR = 0xFFFFFFFF;
    /**
     * 默认普通文字颜色
     */
    private static final int DEFAULT_NORMAL_COLOR = 0xFFFFDD00;

    private static final String NO_LYRIC_HINT = "暂不支持歌词";

    private static final int DEFAULT_ROWS = 2;

    private int lineCount;
    private int scrollOffset;
    /**
     * Distance one scroll moves the text: one text row plus spacing, or two rows plus the wrap gap
     * when the outgoing line was split.
     */
    private int lineStep;
    private float lineSpacing;
    private float textSize;
    private int textHeight;
    /**
     * Example: textHeight 20 px, lineSpacing 6 px and 2 lines give 20 * 2 + 6 * 1 = 46 px.
     */
    private float contentHeight;

    private Paint highlightPaint;
    private Paint normalPaint;
    private String currentLine;
    private String previousLine;
    private String nextLine;
    private Scroller scroller;

    private int wrapGap;

    private boolean hasLyric = true;

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new LinearInterpolator());
        initAttributes(attrs);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(AttributeSet attrs) {
        // Attributes are read by index into the styleable array: 0 text size, 1 highlight color, 2
        // normal color, 3 line count, 4 line spacing.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LyricView);
        textSize = a.getDimension(0, DensityUtil.dipToPx(DEFAULT_TEXT_SIZE, getContext()));
        lineCount = a.getInteger(3, DEFAULT_LINE_COUNT);
        lineSpacing = a.getDimension(4, DensityUtil.dipToPx(DEFAULT_LINE_SPACING, getContext()));
        int highLightColor = a.getColor(1, DEFAULT_HIGHLIGHT_COLOR);
        int normalColor = a.getColor(2, DEFAULT_NORMAL_COLOR);
        a.recycle();

        wrapGap = (int)DensityUtil.dipToPx(2, getContext());

        highlightPaint = new Paint();
        normalPaint = new Paint();
        highlightPaint.setTextSize(textSize);
        highlightPaint.setColor(highLightColor);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setTextAlign(Paint.Align.CENTER);

        normalPaint.setTextSize(textSize);
        normalPaint.setColor(normalColor);
        normalPaint.setAntiAlias(true);
        normalPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fm = normalPaint.getFontMetrics();
        // Row height is rounded up from the font's ascent-to-descent span, so rows never overlap.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        lineStep = (int) (textHeight + lineSpacing);
        contentHeight = textHeight * lineCount + lineSpacing * (lineCount - 1) ;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the computed content height whatever the parent asks for; the
        // width follows the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) contentHeight, MeasureSpec.EXACTLY));
    }

    /**
     * 判断如果歌词超了一行则拆成两行
     */
    private String[] splitLine (Paint paint, String line) {

        if(!TextUtil.isEmpty(line)) {
            float width = paint.measureText(line);

            if(!Logger2.isVerboseDisabled())
                Logger2.verbose(LyricView.this, "width = " + width + " getMeasuredWidth() = " + getMeasuredWidth(), new Object[0]);

            // Uses the measured width, so results are only meaningful once the view has been
            // measured.
            if(width > getMeasuredWidth()) {
                String[] lineArray = new String[] { line, "" };
                float currentWidth = 0;

                // Sums character widths until the first one that overflows, then splits one
                // character earlier. Example: width 100 px and 30 px characters overflow at index
                // 3 (120 px), so the first row keeps indices 0 to 1. If the per-character sum
                // never overflows, the result is the whole line and an empty second row.
                for (int i = 0; i < line.length(); i++) {
                    String text = String.valueOf(line.charAt(i));
                    currentWidth += paint.measureText(text);

                    if(currentWidth > getMeasuredWidth()) {
                        lineArray[0] = line.substring(0, Math.max(i - 1, 0));
                        lineArray[1] = line.substring(Math.max(i - 1, 0));

                        break;
                    }
                }

                // Any line wider than the view yields two entries, and callers treat that length
                // as a wrapped line; the second part is not split further.
                return lineArray;
            } else {
                return new String[] {line};
            }
        } else {
            return new String[] {""};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!hasLyric) {
            // The hint is centred vertically within the content height, with the descent
            // subtracted to turn the centre into a baseline.
            canvas.drawText(NO_LYRIC_HINT, getMeasuredWidth() / 2, (contentHeight + textHeight) / 2 - highlightPaint.getFontMetrics().descent, highlightPaint);
        } else {
            float centerX = getMeasuredWidth() / 2;
            float baseline = textHeight - normalPaint.getFontMetrics().descent;

            // Baseline of the top row plus one step, minus the scroll offset: the current line
            // starts a row lower and reaches the top row when the scroll ends.
            float currentBaseLine = baseline + lineStep - scrollOffset;

            boolean isDoubleCurrentLine = false;

            if(!TextUtil.isEmpty(currentLine)) {

                String[] lineArray = splitLine(normalPaint, currentLine);
                isDoubleCurrentLine = lineArray.length == 2;

                if(isDoubleCurrentLine) {
                    canvas.drawText(lineArray[0], centerX, currentBaseLine, normalPaint);
                    canvas.drawText(lineArray[1], centerX, currentBaseLine + textHeight + wrapGap, normalPaint);
                } else {
                    canvas.drawText(currentLine, centerX, currentBaseLine, normalPaint);
                }
            }

            // The outgoing line is drawn only while the scroll is running, moving up from the top
            // row and out of view.
            if(!scroller.isFinished()) {
                if(!TextUtil.isEmpty(previousLine)) {
                    float previousCenterX = getMeasuredWidth() / 2;
                    float prevBaseline = baseline - scrollOffset;

                    String[] lineArray = splitLine(highlightPaint, previousLine);
                    boolean isDoublePrevious = lineArray.length == 2;

                    if (isDoublePrevious) {
                        canvas.drawText(lineArray[0], previousCenterX, prevBaseline, highlightPaint);
                        canvas.drawText(lineArray[1], previousCenterX, prevBaseline + textHeight + wrapGap, highlightPaint);
                    } else {
                        canvas.drawText(previousLine, previousCenterX, prevBaseline, highlightPaint);
                    }
                }
            }

            // The next line is skipped when the current line uses both rows; if it wraps, only its
            // first part is shown.
            if(!TextUtil.isEmpty(nextLine) && !isDoubleCurrentLine) {
                float nextCenterX = getMeasuredWidth() / 2;
                float nextBaseline = currentBaseLine + lineSpacing + textHeight;

                String[] lineArray = splitLine(highlightPaint, nextLine);
                boolean isDoubleNext = lineArray.length == 2;

                if(isDoubleNext) {
                    canvas.drawText(lineArray[0], nextCenterX, nextBaseline, highlightPaint);
                } else {
                    canvas.drawText(nextLine, nextCenterX, nextBaseline, highlightPaint);
                }


            }
        }
    }

    @Override
    public void computeScroll() {
        // Each animation frame copies the Scroller position into scrollOffset and redraws until
        // the scroll finishes.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            postInvalidate();
        }
    }

    public void setHasLyric(boolean hasLyric) {
        this.hasLyric = hasLyric;
    }

    /**
     * The old current line becomes the previous line and any running scroll is cut short, so the
     * new scroll starts from offset 0.
     */
    public void setLyrics(String currLine, String nextLine) {
        previousLine = currentLine;
        currentLine = currLine;
        this.nextLine = nextLine;
        scroller.abortAnimation();

        // The step is measured from the outgoing line: a wrapped previous line needs an extra row
        // plus the wrap gap to scroll fully out of view.
        boolean isDoublePrevious = splitLine(normalPaint, previousLine).length == 2;

        if(isDoublePrevious) {
            lineStep = (int) (textHeight + lineSpacing + textHeight + wrapGap);
        } else {
            lineStep = (int) (textHeight + lineSpacing);
        }

        // Scrolls vertically from 0 to lineStep over SCROLL_DURATION ms.
        scroller.startScroll(0, 0, 0, lineStep, SCROLL_DURATION);
        postInvalidate();
    }

    /**
     * Clears all three lines without touching the scroll state or hasLyric.
     */
    public void clearLyrics() {
        currentLine = "";
        previousLine = "";
        nextLine = "";
        postInvalidate();
    }
}
