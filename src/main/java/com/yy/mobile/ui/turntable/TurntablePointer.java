/*
 * A custom View that draws a pointer bitmap over a wheel of eight boxes, spins it one frame per
 * doRotate call, and draws reward counts beside the boxes. Callers pick the target box with
 * setStopRotate, start with startRotate, then call doRotate repeatedly. Each call only advances
 * the angle and requests a redraw of invalidateRect; onDraw then paints using the shared matrix,
 * roundCount and rewardCounts. The spin speeds up for two rounds, slows from round
 * decelerateRound, and stops once three full rounds are done and the angle reaches stopRotate.
 * setPageCfg and setRewardCount supply what onDraw shows, and release frees the pointer bitmap.
 */
package com.yy.mobile.ui.turntable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo;
import com.yy.mobile.ui.turntable.listener.TurnListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：大转盘
 */
public class TurntablePointer extends View {

    // data
    private int[] boundaryRotates = {22, 67, 112, 157, 202, 247, 292, 337};
    /**
     * Digit images for 0 to 9, indexed by the digit itself so drawRewardCount can look up each
     * character of a number.
     */
    private List<Bitmap> numberBitmaps = new ArrayList<Bitmap>();
    /**
     * Eight screen anchors for the reward labels, clockwise from the top; index i matches
     * rewardCounts[i], stopIndex and the box at i*45 degrees.
     */
    private List<Point> boxPoints = new ArrayList<Point>();
    /**
     * Reward per box; setRewardCount fills it from map keys 1 to 8.
     */
    private int[] rewardCounts = {0, 0, 0, 0, 0, 0, 0, 0};

    private Context mContext;

    // view
    private Bitmap plusBitmap;
    private Bitmap pointerBitmap;
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();

    /**
     * Screen size in pixels, read once in init.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * translateX/Y place the pointer's top-left corner on screen, and pivotX/Y are the bitmap's
     * centre in its own coordinates, so rotation happens about the pointer centre before
     * translation.
     */
    private int translateX;
    private int translateY;
    private int pivotX;
    private int pivotY;
    private boolean rotating = false;
    /**
     * Angle in degrees, kept below 360 while spinning by the wrap in doRotate.
     */
    private float currentRotate = 0;
    private float acceleration = 0.5f;
    /**
     * Degrees added per frame, kept between 1 and 15 by accelerate and decelerate.
     */
    private float speed = 1.0f;
    /**
     * Full turns completed since startRotate; onDraw also uses it to scale the shown counts.
     */
    private int roundCount = 0;
    private int stopIndex = 0;
    private int stopRotate = 0;
    /**
     * Deceleration starts once roundCount reaches this value, and stopping is allowed once it
     * reaches this value plus one.
     */
    private int decelerateRound = 2;
    /**
     * Only this region is invalidated on each frame, so the pointer and labels must stay inside
     * it.
     */
    private Rect invalidateRect = new Rect();
    //pageIndex
    private int pageIndex = 0;
    //转盘转动的总次数
    private int totalTimes = 0;
    private TurnListener turnListener;

    private final int pointerSize = 110;


    public TurntablePointer(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TurntablePointer(Context context, AttributeSet atts) {
        super(context, atts);
        mContext = context;
        init();
    }

    private void init() {
        // Decodes the pointer at pointerSize dp square; at densityDpi 480 that is 330 by 330
        // pixels.
        pointerBitmap = decodeSampledBitmap(R.drawable.turntable_pointer_3000, (int) dip2px(pointerSize, getContext()), (int) dip2px(pointerSize, getContext()));//获取分配图片
        for (int i = 0; i < 10; i++) {
            numberBitmaps.add(getNumberBitmap(i));
        }
        plusBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plus);

        screenWidth = getScreenWidth(getContext());
        screenHeight = getScreenHeight(getContext());
        //对动画位置进行矫正
        invalidateRect.left = (int) dip2px(80, mContext);
        invalidateRect.top = (int) dip2px(60, mContext);
        invalidateRect.right = screenWidth - invalidateRect.left;
        invalidateRect.bottom = (int) dip2px(230, mContext);

        // Centres the pointer horizontally, for example (1080 - 330) * 0.5 = 375 pixels at 480 dpi
        // on a 1080-pixel-wide screen.
        translateX = Math.round((screenWidth - dip2px(pointerSize, mContext)) * 0.5f);
        translateY = Math.round(dip2px(100, mContext));
        pivotX = Math.round(dip2px(pointerSize, mContext) * 0.5f);
        pivotY = Math.round(dip2px(pointerSize, mContext) * 0.5f);
        // Before the first frame the matrix only translates, so the pointer is drawn unrotated.
        matrix.postTranslate(translateX, translateY);

        //作矫正处理
        int x = Math.round(screenWidth * 0.5f);
        int y = (int) dip2px(95, mContext);
        // The eight label anchors are offsets around a centre at half the screen width and 95 dp
        // down, listed top, upper right, right, lower right, bottom, lower left, left, upper left.
        boxPoints.add(new Point(x - (int) dip2px(5, mContext), y - (int) dip2px(30, mContext)));
        boxPoints.add(new Point(x + (int) dip2px(40, mContext), y - (int) dip2px(5, mContext)));
        boxPoints.add(new Point(x + (int) dip2px(60, mContext), y + (int) dip2px(40, mContext)));
        boxPoints.add(new Point(x + (int) dip2px(40, mContext), y + (int) dip2px(105, mContext)));
        boxPoints.add(new Point(x - (int) dip2px(5, mContext), y + (int) dip2px(120, mContext)));
        boxPoints.add(new Point(x - (int) dip2px(60, mContext), y + (int) dip2px(105, mContext)));
        boxPoints.add(new Point(x - (int) dip2px(80, mContext), y + (int) dip2px(40, mContext)));
        boxPoints.add(new Point(x - (int) dip2px(60, mContext), y - (int) dip2px(5, mContext)));
    }


    /**
     * 给转盘的转动设置参数
     */
    public void setPageCfg(TurnTableEntryInfo.PageCfg pageCfg) {
        // A null config is ignored and leaves the previous counts in place.
        if (pageCfg != null) {
            totalTimes = pageCfg.times;
            // Replaces the array instead of clearing it, so any later setRewardCount writes into
            // the fresh one.
            rewardCounts = new int[]
                    {
                            0,0,0,0,0,0,0,0
                    };//轉盤初始数据清零
            roundCount = 0;
            // Both branches post the redraw, so this method can be called off the UI thread.
            if (Build.VERSION.SDK_INT >= 16) {
                this.postInvalidateOnAnimation(invalidateRect.left, invalidateRect.top, invalidateRect.right, invalidateRect.bottom);
            } else {
                postInvalidate(invalidateRect.left, invalidateRect.top, invalidateRect.right, invalidateRect.bottom);
            }
        }
    }




    @Override
    protected void onDraw(Canvas canvas) {
        if (pointerBitmap != null) {
            canvas.drawBitmap(pointerBitmap, matrix, paint);
            // With more than one spin every box shows its reward, growing as rounds pass; with one
            // spin only the stopped box shows +1 after the pointer settles.
            if (totalTimes > 1) {
                for (int i = 0; i < boxPoints.size(); i++) {
                    if (roundCount > 0 && rewardCounts[i] > 0) {
                        // 按已转圈数的比例显示奖励数量
                        int shownCount = (int) (rewardCounts[i] * ((float) roundCount / (float) (decelerateRound + 1)));
                        if (shownCount > 0) {
                            drawRewardCount(canvas, shownCount, boxPoints.get(i));
                        }
                    }

                }
            } else {
                // Relies on doRotate having set currentRotate exactly to stopRotate when stopping;
                // before that nothing is shown.
                if (roundCount < (decelerateRound + 1) || currentRotate != stopRotate) {
                    return;
                }
                drawRewardCount(canvas, 1, boxPoints.get(stopIndex));
            }

        }

    }

    /**
     * 转动一帧
     */
    public void doRotate() {
        if (rotating) {
            // 执行默认动画
            currentRotate += speed;

            // Stopping needs both three finished rounds and the target angle. For box 0 the target
            // can be slightly negative, so the stop happens on the first frame of the third round.
            if (roundCount >= (decelerateRound + 1) && currentRotate >= stopRotate) {
                stopRotate();
                // Snapping to the exact target fixes any overshoot from a large speed and makes
                // the equality test in onDraw hold.
                currentRotate = stopRotate;
                matrix.setRotate(currentRotate, pivotX, pivotY);
                matrix.postTranslate(translateX, translateY);
                if (Build.VERSION.SDK_INT >= 16) {
                    this.postInvalidateOnAnimation(invalidateRect.left, invalidateRect.top, invalidateRect.right, invalidateRect.bottom);
                } else {
                    postInvalidate(invalidateRect.left, invalidateRect.top, invalidateRect.right, invalidateRect.bottom);
                }
                return;
            }

            // The matrix is built before the wrap, so a frame may rotate by an angle such as 362,
            // which looks the same as 2.
            matrix.setRotate(currentRotate, pivotX, pivotY);
            matrix.postTranslate(translateX, translateY);
            // Resetting to 0 rather than subtracting 360 drops the overshoot beyond 360.
            if (currentRotate >= 360) {
                currentRotate = 0;
                roundCount += 1;
            }

            // Rounds 0 and 1 accelerate; from round 2 on the pointer slows until it stops.
            if (roundCount >= 0 && roundCount <= 1) {
                accelerate();//转盘加速
            } else {
                if (roundCount >= decelerateRound) {
                    decelerate();//转盘减速
                }
            }
            if (Build.VERSION.SDK_INT >= 16) {
                this.postInvalidateOnAnimation(invalidateRect.left, invalidateRect.top, invalidateRect.right, invalidateRect.bottom);
            } else {
                postInvalidate(invalidateRect.left, invalidateRect.top, invalidateRect.right, invalidateRect.bottom);
            }
        }
    }


    /**
     * 加速旋转
     */
    private void accelerate() {
        // Starting at 1 and adding 0.5 each frame, speed reaches the cap of 15 after 28 frames.
        if (speed < 15) {
            speed += acceleration;
        } else {
            speed = 15;
        }
    }


    /**
     * 减速
     */
    private void decelerate() {
        // Subtracting 0.2 per frame, speed falls from 15 toward the floor of 1 over about 70
        // frames.
        if (speed > 1) {
            speed -= 0.2;
        } else {
            speed = 1;
        }
    }

    /**
     * 设置要停靠的盒子index
     */
    public void setStopRotate(int index) {
        // Index should be 0 to 7; any other value makes the target angle 0.
        stopIndex = index;
        stopRotate = calculateStopRotate(index);
    }

    /**
     * Map keys are 1-based box numbers, so key i+1 feeds box i; missing keys reset that box to 0.
     */
    public void setRewardCount(Map<Integer, Integer> data) {
        for (int i = 0; i < rewardCounts.length; i++) {
            if (data.get(i + 1) != null) {
                rewardCounts[i] = data.get(i + 1).intValue();
            } else {
                rewardCounts[i] = 0;
            }
        }
    }

    public void startRotate() {
        // Ignored while already spinning. currentRotate is not reset, so a new spin starts from
        // where the last one stopped.
        if (!rotating) {
            rotating = true;
            roundCount = 0;
            if (turnListener != null){
                turnListener.onTurnStateChanged(rotating);
            }

        }

    }

    public void stopRotate() {
        // Speed goes back to 1 so the next spin starts slowly; the listener gets false.
        rotating = false;
        speed = 1;
        if (turnListener != null) {
            turnListener.onTurnStateChanged(rotating);
        }
    }

    public void setTurnListener(TurnListener callback) {
        turnListener = callback;
    }

    //logic
    public boolean isRotating() {
        return rotating;
    }

    //private
    private int getBoundaryRotate() {
        int index = (int) (Math.random() * (boundaryRotates.length - 1));
        return boundaryRotates[index];
    }

    /**
     * Returns the box centre num*45 plus a random offset of up to 10 degrees either way, for
     * example 125 to 145 for box 3, which stays inside that box's 112 to 157 range.
     */
    private int calculateStopRotate(int num) {
        if (num >= 0 && num < 8) {
            int speed = 10;
            int flag = Math.random() > 0.5 ? 1 : -1;
            return Math.round(flag * ((float) speed * (float) Math.random())) + (num * 45);
        } else {
            return 0;
        }
    }


    /**
     * 返回停止的区域index
     */
    private int getAreaIndex(int rotate) {
        //计算落在哪一个盒子内
        int sk = 0;
        // Box 0 spans the wrap-around at 0, so it is tested as two ranges.
        if (rotate > 337 && rotate <= 360 || (rotate >= 0 && rotate < 22)) {
            sk = 0;
        } else if (rotate > 22 && rotate < 67) {
            sk = 1;
        } else if (rotate > 67 && rotate < 112) {
            sk = 2;
        } else if (rotate > 112 && rotate < 157) {
            sk = 3;
        } else if (rotate > 157 && rotate < 202) {
            sk = 4;
        } else if (rotate > 202 && rotate < 247) {
            sk = 5;
        } else if (rotate > 247 && rotate < 292) {
            sk = 6;
        } else if (rotate > 292 && rotate < 337) {
            sk = 7;
        }

        return sk;
    }

    /**
     * 在盒子旁边画加号与数字
     * @param canvas
     * @param rewardCount 奖励数量
     * @param point 盒子的位置
     */
    private void drawRewardCount(Canvas canvas, int rewardCount, Point point) {
        //画加号
        canvas.drawBitmap(plusBitmap, point.x, point.y, paint);
        // Draws a plus sign, then each decimal digit left to right; for 12 that is plus, 1, then
        // 2, each digit placed after the widths of those before it.
        int x_offset = 0;
        //转的数字，str[]
        char[] str = (rewardCount + "").toCharArray();
        for (int k = 0; k < str.length; k++) {
            int key = Integer.parseInt(str[k] + "");
            Bitmap digitBitmap = numberBitmaps.get(key);
            canvas.drawBitmap(digitBitmap, point.x + plusBitmap.getWidth() + x_offset, point.y, paint);
            x_offset += digitBitmap.getWidth();
        }
    }


    /**
     * 根据value获取图片
     */
    private Bitmap getNumberBitmap(int value) {
        // init only asks for 0 to 9, so the default branch is not reached from there.
        Bitmap bitmap = null;
        switch (value) {
            case 0:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.n_0);
                break;
            case 1:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.n_1);
                break;

            case 2:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.n_2);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.n_3);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.n_4);
                break;
            case 5:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.n_5);
                break;
            case 6:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.n_6);
                break;
            case 7:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.n_7);
                break;
            case 8:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.n_8);
                break;
            case 9:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.n_9);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.n_0);
                break;
        }

        return bitmap;
    }



    /**
     * 根据DensityDPI密度获得分辨率转换比例
     */
    public float dip2px(float size, Context context) {
        // Pixels per dp is densityDpi / 160, for example 480 / 160 = 3, so 110 dp becomes 330
        // pixels.
        float r = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return r * size;
    }


    public float px2dip(float size, Context context) {
        float r = context.getResources().getDisplayMetrics().densityDpi / 160f;
        // Inverse of dip2px, dividing by the same density ratio.
        return size / r;
    }

    /**
     * 获取实际宽度
     */

    public int getScreenWidth(Context context) {

        return getScreenSize(context, null).x;
    }

    /**
     * 获取实际长度
     */

    public int getScreenHeight(Context context) {

        return getScreenSize(context, null).y;
    }


    /**
     * 查询当前分辨率
     */
    public Point getScreenSize(Context context, Point out) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Fills the caller's Point when one is given, otherwise a new one.
        Point result = out != null ? out : new Point();
        Display display = wm.getDefaultDisplay();
        // Display.getSize exists from API 13; older versions fall back to getWidth and getHeight.
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            display.getSize(result);
        } else {
            result.x = display.getWidth();
            result.y = display.getHeight();
        }
        return result;
    }


    /**
     * 根据需求宽高获得实际图片
     */

    public Bitmap decodeSampledBitmap(int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), resId, options);
        int widthRatio = (int) Math.ceil((float) options.outWidth / (float) reqWidth);
        int heightRatio = (int) Math.ceil((float) options.outHeight / (float) reqHeight);
        // Subsampling applies only when the source is larger than the request in both dimensions,
        // using the larger ratio. A 600 by 600 source with a 330 request gives ratios of 2, so it
        // decodes at 300 by 300.
        if (widthRatio > 1 && heightRatio > 1) {
            if (widthRatio > heightRatio) {
                options.inSampleSize = widthRatio;
            } else {
                options.inSampleSize = heightRatio;
            }
        }
        options.inJustDecodeBounds = false;
        // The decoded image is then scaled to exactly the requested size, enlarging it when
        // subsampling made it smaller.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId, options), reqWidth, reqHeight, true);
    }


    /**
     * 资源销毁
     */
    public void release() {
        // Stops first so the listener still hears the stop before it is cleared; with the bitmap
        // null afterwards, onDraw draws nothing.
        stopRotate();
        mContext = null;
        if (pointerBitmap != null) {
            pointerBitmap.recycle();
            pointerBitmap = null;
        }
        turnListener = null;
    }


}
