/*
 * Runs a one-line scrolling banner of turntable notifications. addNotification turns each map into
 * a styled SpannableString, with an icon and the substituted values in red, and queues it with its
 * id. A self-reposting runnable scrolls the strip a few pixels each frame. Each time the strip
 * reaches its right end, advance does one of three things: it loads the next queued message into
 * one of four reused TextViews at the end of the row, appends a screen-wide gap when the queue is
 * empty, or, once that gap has scrolled through, removes everything and hides the banner. The
 * message and type queues are popped together, so they must stay the same length.
 */
package com.yy.mobile.ui.turntable;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.util.UiHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

public class TurntableMarqueeView {
    private Handler handler = new UiHandler();
    private RelativeLayout rootLayout;
    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;
    private LinkedList<SpannableString> pendingMessages = new LinkedList<SpannableString>();//要显示的消息队列
    /**
     * Index of the next item view to reuse. The setup loop leaves it at 4, and advance reduces it
     * modulo 4 before each use, so it cycles 0 to 3.
     */
    private int slotIndex = 0;
    private ArrayList<TextView> itemViews = new ArrayList<TextView>();
    /**
     * True once the gap has been appended after the queue emptied. The next time the end is
     * reached with nothing queued, the banner is torn down.
     */
    private boolean placeholderShown;
    private int screenWidth;
    ViewGroup.LayoutParams layoutParams;
    private final TextView headerView;
    private final TextView placeholderView;
    /**
     * Milliseconds between scroll frames, about 30 frames per second.
     */
    private int frameDelay = 33;
    private Activity activity;

    /**
     * The runnable re-posts itself before calling advance, so the loop keeps running until
     * teardown in advance, pause or release removes it.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the frame count reaches the limit set for a type-3 message, the step returns to
            // maxStep. Both steps are 5, so the speed stays the same.
            if (scrollTicks >= scrollLimit) {
                scrollStep = maxStep;
            }
            scrollTicks++;
            handler.postDelayed(this, frameDelay);
            advance();
        }
    };
    /**
     * Holds the only_key values already accepted. It is never cleared, so each key is handled at
     * most once for this view's lifetime.
     */
    private HashSet<String> shownKeys = new HashSet<String>();
    private int scrollTicks;
    /**
     * Frame budget computed for a type-3 message at baseStep. It is 0 when no such message is
     * scrolling.
     */
    private int scrollLimit;
    /**
     * Runs parallel to pendingMessages: one id per queued message, popped together in advance.
     */
    private LinkedList<Integer> pendingTypes = new LinkedList<Integer>();
    boolean paused;

    public TurntableMarqueeView(Activity activity) {
        this.activity = activity;
        headerView = new TextView(this.activity.getApplicationContext());
        placeholderView = new TextView(this.activity.getApplicationContext());
        initViews();
    }

    public void initViews() {
        rootLayout = new RelativeLayout(activity);
        // Stays hidden until the first notification arrives. advance hides it again on teardown.
        rootLayout.setVisibility(View.INVISIBLE);
        scrollView = new HorizontalScrollView(activity);
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setLayoutParams(layoutParams);
        scrollView.addView(contentLayout, layoutParams);
        // Consumes every touch, so the user cannot drag the strip and only smoothScrollBy moves
        // it.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        scrollView.setHorizontalScrollBarEnabled(false);
        rootLayout.addView(scrollView, layoutParams);
    }

    public View getView() {
        return rootLayout;
    }

    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    public void pause() {
        handler.removeCallbacks(scrollRunnable);
        paused = true;
    }

    public void resume() {
        if (paused) {
            // Removing the queued run first keeps the loop from being posted twice. Scrolling
            // resumes after 200 ms.
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, 200);
        }
    }

    private void advance() {
        // True when the right end of the content is on screen. Only then is the row changed.
        if (scrollView.getChildAt(0).getMeasuredWidth() <= scrollView.getScrollX() + scrollView.getWidth()) {
            // Queue empty and the gap already scrolled through: remove the header, the gap and all
            // item views, stop the loop and hide.
            if (pendingMessages.size() == 0 && placeholderShown) {
                contentLayout.removeView(headerView);
                contentLayout.removeView(placeholderView);
                placeholderShown = false;
                for (int i = 0; i < itemViews.size(); i++) {
                    TextView view = itemViews.get(i);
                    contentLayout.removeView(view);
                    // The gap branch reset slotIndex to 0 before this branch could run, so four
                    // decrements take it to -4. The four increments of the next setup then bring
                    // it back to 0.
                    slotIndex--;
                }
                // Cleared so that the next setup in addNotification creates four fresh views.
                itemViews.clear();
                handler.removeCallbacks(scrollRunnable);
                rootLayout.setVisibility(View.INVISIBLE);
            } else if (pendingMessages.size() == 0 && !placeholderShown) {
                slotIndex = 0;
                scrollTicks = 0;
                scrollLimit = 0;
                // After a teardown the gap has no parent and is appended. If it is still attached
                // from an earlier empty queue, the screen-wide header is moved to the end instead,
                // 20 ms later.
                if (placeholderView.getParent() == null) {
                    contentLayout.addView(placeholderView);
                } else {
                    contentLayout.removeView(headerView);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentLayout.addView(headerView);
                        }
                    }, 20);

                }
                placeholderShown = true;
            } else if (pendingMessages.size() > 0) {
                //否则，每次循环显示item
                placeholderShown = false;
                // Wraps to the four item views; the value 4 left by setup maps to 0.
                slotIndex %= 4;
                final TextView textView = itemViews.get(slotIndex);
                // Detaching the view now and re-adding it 20 ms later moves the reused view to the
                // end of the row.
                contentLayout.removeView(textView);
                final SpannableString span = pendingMessages.pollFirst();
                // Unboxed directly, so a type must have been queued for every message.
                final int type = pendingTypes.pollFirst();
                textView.setText(span);
                // The 60 px right padding separates this message from the next one.
                textView.setPadding(0, 5, 60, 5);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.addView(textView, layoutParams);
                    }
                }, 20);
                // Type-3 messages get a frame budget, read after 100 ms so the 20 ms re-add has
                // happened first. The budget is the text width plus one screen, divided by
                // baseStep. For example, a 500 px message on a 1080 px screen gives (500 + 1080) /
                // 5 = 316 frames.
                if (type == 3) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int contentWidth = textView.getWidth();
                            contentWidth += screenWidth;
                            scrollTicks = 0;
                            scrollStep = baseStep;
                            scrollLimit = contentWidth / scrollStep;
                            Log.w("wangke1", contentWidth + " " + type + " " + scrollLimit);
                        }
                    }, 100);
                }
                slotIndex++;
            }
        }
        // Scrolls on every frame, including frames that changed the row.
        scrollView.smoothScrollBy(scrollStep, 0);
    }

    //规定的步长
    private final int baseStep = 5;
    //当前步长
    private int scrollStep = baseStep;
    //最大步长
    private final int maxStep = 5;

    /**
     * Converts one notification map into a styled message and queues it with its id. A
     * notification is dropped if its only_key was seen before, its desc is empty, or its id is not
     * 1, 2 or 3. A non-numeric or missing id throws NumberFormatException.
     */
    public void addNotification(Map<String, String> notification) {
        // The key is recorded before the checks below, so a notification dropped later still
        // blocks any later one with the same only_key.
        if (!shownKeys.contains(notification.get("only_key"))) {
            //相同的跑马灯不重复显示
            shownKeys.add(notification.get("only_key"));
            int key = Integer.valueOf(notification.get("id"));
            //跑马灯初始化显示
            if (rootLayout.getVisibility() == View.INVISIBLE) {
                // First message after construction or teardown: size the header and the gap to the
                // screen, then build the four reusable item views.
                rootLayout.setVisibility(View.VISIBLE);
                // Overwrites any width passed to setScreenWidth.
                screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                headerView.setWidth(screenWidth);
                headerView.setSingleLine();
                headerView.setTextSize(14);
                headerView.setPadding(0, 5, 0, 5);

                placeholderView.setWidth(screenWidth);
                placeholderView.setSingleLine();
                placeholderView.setTextSize(14);
                placeholderView.setPadding(0, 5, 0, 5);

                // The screen-wide header comes first, so the first message enters from the right
                // edge.
                contentLayout.addView(headerView, layoutParams);

                //每次初始化显示四条消息
                for (int i = 0; i < 4; i++) {
                    TextView view = new TextView(activity.getApplicationContext());
                    view.setSingleLine();
                    view.setTextSize(14);
                    view.setPadding(0, 5, 0, 5);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        view.setTextDirection(View.TEXT_DIRECTION_LTR);//从左到右显示
                    }
                    contentLayout.addView(view, layoutParams);
                    itemViews.add(view);

                    slotIndex++;
                }
            }
            //昵称
            String name = notification.get("name");
            //犒赏个数
            String number = notification.get("red_num");
            //展示的内容(动态)
            String content = notification.get("desc");
            //头条频道的展位号
            String soleChannel = notification.get("ch_id");
            // Returns without queuing, but the only_key stays recorded.
            if (content == null || content.length() == 0) {
                return;
            }
            //初始化RTL的头和尾  \u202d代表左边是起始位置，右边是终止位置,U+202D是开始LRO(left-to-right),\u202c是终止PDF
            content = new StringBuilder().append("\u202d").append(content).append("\u202c").toString();
            //给跑马灯前面加内容
            StringBuilder builder = new StringBuilder(content);
            // These five characters at index 0 are drawn over by the ImageSpan as the icon. With
            // the LRO mark at 5, every placeholder index is at least 6, so "> 0" below means
            // found.
            builder.insert(0, "image");

            // Only the last occurrence of each placeholder is found and replaced.
            int startIndex1 = builder.lastIndexOf("[num]");
            int startIndex2 = builder.lastIndexOf("[name]");
            int startIndex3 = builder.lastIndexOf("[short_chId]");
            if (startIndex1 > 0) {
                builder.replace(startIndex1, startIndex1 + "[num]".length(), number);
            }
            // [name] is re-located because replacing [num] may have shifted it. For content
            // [name]got[num], [name] is at 6 and [num] at 15. With name Bob and number 3, [num] is
            // replaced first, then Bob shifts the number's start to 15 + 3 - 6 = 12.
            if (startIndex2 > 0) {
                // A name longer than 12 characters is cut to 12 plus "...", and the cut name is
                // what gets coloured.
                name = name.length() > 12 ? (name.substring(0, 12) + "...") : name;
                startIndex2 = builder.lastIndexOf("[name]");
                builder.replace(startIndex2, startIndex2 + "[name]".length(), name);
                if (startIndex2 < startIndex1) {
                    startIndex1 += name.length() - "[name]".length();
                }
            }
            // The channel replacement shifts the stored number and name starts when it lies before
            // them.
            if (startIndex3 > 0) {
                startIndex3 = builder.lastIndexOf("[short_chId]");
                builder.replace(startIndex3, startIndex3 + "[short_chId]".length(), soleChannel);
                if (startIndex3 < startIndex1) {
                    startIndex1 += soleChannel.length() - "[short_chId]".length();
                }
                if (startIndex3 < startIndex2) {
                    startIndex2 += soleChannel.length() - "[short_chId]".length();
                }
            }
            SpannableString span = new SpannableString(builder);
            Drawable d = null;
            // Type 3 also gets the longer frame budget in advance.
            switch (key) {
                case 1:
                    d = activity.getResources().getDrawable(R.drawable.turntable_xiaodao);
                    break;
                case 2:
                    d = activity.getResources().getDrawable(R.drawable.turntable_dujia);
                    break;
                case 3:
                    d = activity.getResources().getDrawable(R.drawable.turntable_toutiao);
                    break;
                default:
                    return;
            }
            // ImageSpan sizes itself from the drawable's bounds, so they are set to the intrinsic
            // size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, "image".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colours each substituted value red, using the adjusted starts.
            if (startIndex1 > 0){
                span.setSpan(new ForegroundColorSpan(Color.RED),startIndex1,startIndex1 + number.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (startIndex2 > 0){
                span.setSpan(new ForegroundColorSpan(Color.RED),startIndex2,startIndex2 + name.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (startIndex3 > 0){
                span.setSpan(new ForegroundColorSpan(Color.RED),startIndex3,startIndex3 + soleChannel.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //要显示的消息加入消息队列，消息显示的种类加入种类队列
            pendingTypes.add(key);
            enqueue(span);
        }
    }

    /**
     * Queues a message and restarts the loop 200 ms later. The matching type must already be in
     * pendingTypes, as addNotification ensures.
     */
    public void enqueue(SpannableString info) {
        pendingMessages.add(info);
        // Removing before posting keeps a single loop even when many messages arrive in a row.
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, 200);
    }

    public void release() {
        // The null token clears every pending callback on this handler, including the delayed
        // re-add and width runnables.
        handler.removeCallbacksAndMessages(null);
        if (rootLayout.getParent() != null) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }
    }
}
