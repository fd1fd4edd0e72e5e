/*
 * Draws a lottery pointer on a surface that spins and eases to a stop at a randomly chosen one of
 * eight 45-degree sectors, with a "+number" label at eight fixed points around it. The
 * constructors call init, which loads the bitmaps, reads the screen size and derives from dp
 * values the pointer's offset, its rotation pivot, the dirty region and the label positions.
 * startTurn picks a target and sets spinning; each drawContent call then runs updateRotation,
 * which advances the angle and speed and rebuilds the matrix, and draws the pointer and labels.
 * stopTurn resets the spin state and notifies the listener; release2 tears everything down.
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
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.turntable.listener.TurnListener;
import com.yy.mobile.ui.widget.CustomSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽奖指针----------Surface方式
 */
public class TurntablePointerSurfaceView extends CustomSurfaceView {

    /**
     * Screen size in pixels, read once in init; the dirty rect's right edge and the horizontal
     * centring depend on screenWidth.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Pixel position of the pointer bitmap's top-left corner, added after every rotation so the
     * pointer stays in place.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Rotation centre in the bitmap's own coordinates, because setRotate runs before
     * postTranslate.
     */
    private int pivotX;
    private int pivotY;
    //角度节点
    private int[] boundaryAngles =
            {22, 67, 112, 157, 202, 247, 292, 337};

    //抽奖指针图片
    private Bitmap pointerBitmap;

    //数字图片
    private List<Bitmap> digitBitmaps = new ArrayList<>();

    //加号
    private Bitmap plusBitmap;

    //指针上奖励位置
    private List<Point> itemPoints = new ArrayList<>();

    //画笔
    private Paint paint = new Paint();

    //图像矩阵
    private Matrix matrix = new Matrix();

    //是否旋转
    private boolean spinning = false;

    //旋转角度
    private float rotateAngle = 0;
    //加速度步长
    private float accelStep = 0.2f;
    //旋转速度
    private float rotateSpeed = 0.1f;
    //旋转圈数
    private int spinRound = 0;

    //停止位置的索引
    private int targetIndex = 0;
    //停止时的角度
    private int targetAngle = 0;
    //自动停止的圈数
    private int minRounds = 3;

    /**
     * Region handed to setDirtyRect: 80dp in from each side, from 60dp to 230dp down.
     */
    private Rect dirtyRect2 = new Rect();           //脏矩形


    //抽奖状态监听
    private TurnListener turnListener;

    /**
     * Must be set before init runs, since init decodes resources through it; release2 clears it.
     */
    private Context context;
    /**
     * Only changed by setPageIndex, which also stores that page's configured times.
     */
    private int pageIndex = 0;
    private int pageTimes = 0;

    public TurntablePointerSurfaceView(Context context) {
        super(context);
        // Context is stored first because init and the bitmap loaders read it.
        this.context = context;
        init();
    }

    public TurntablePointerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    /**
     * 初始化参数
     */
    private void init() {

        //加载指针图片
        pointerBitmap = loadScaledBitmap(R.drawable.turntable_pointer_3000, (int) dpToPx(100, getContext()), (int) dpToPx(100, getContext()));

        // Index i holds the bitmap for digit i, which drawNumber relies on when it looks digits up
        // by value.
        for (int i = 0; i < 10; i++) {
            digitBitmaps.add(loadDigitBitmap(i));
        }

        plusBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.plus);//+号
        screenWidth = getScreenWidth(getContext());
        screenHeight = getScreenHeight(getContext());

        dirtyRect2.left = (int) dpToPx(80, context);
        dirtyRect2.top = (int) dpToPx(60, context);
        dirtyRect2.right = screenWidth - dirtyRect2.left;
        dirtyRect2.bottom = (int) dpToPx(230, context);

        setDirtyRect(dirtyRect2);

        // Centres the 100dp pointer horizontally; at 3x density on a 1080px screen, (1080 - 300) /
        // 2 = 390.
        offsetX = Math.round((screenWidth - dpToPx(100, context)) * 0.5f);      //指针在视图中的绝对坐标
        offsetY = Math.round(dpToPx(105, context));

        // At 3x density this gives pivotX = 150 and pivotY = round(148.5) = 149.
        pivotX = Math.round(dpToPx(100, context) * 0.5f);    //获取指针作为中心点的坐标
        pivotY = Math.round(dpToPx(99, context) * 0.5f);

        // Places the pointer at its resting offset before any rotation has been applied.
        matrix.postTranslate(offsetX, offsetY);//将matrix的偏移量设置为offsetX, offsetY

        int half = Math.round(screenWidth * 0.5f);      //指针中心的横坐标
        int startY = (int) dpToPx(95, context);


        //指针上数字位置
        itemPoints.add(new Point(half - (int) dpToPx(5, context),
                startY - (int) dpToPx(30, context)));

        // The eight label points run clockwise from the top, around the screen centre and 95dp
        // down.
        itemPoints.add(new Point(half + (int) dpToPx(40, context),
                startY - (int) dpToPx(5, context)));
        itemPoints.add(new Point(half + (int) dpToPx(60, context),
                startY + (int) dpToPx(40, context)));

        itemPoints.add(new Point(half + (int) dpToPx(40, context),
                startY + (int) dpToPx(105, context)));
        itemPoints.add(new Point(half - (int) dpToPx(5, context),
                startY + (int) dpToPx(120, context)));
        itemPoints.add(new Point(half - (int) dpToPx(60, context),
                startY + (int) dpToPx(105, context)));
        itemPoints.add(new Point(half - (int) dpToPx(80, context),
                startY + (int) dpToPx(40, context)));

        itemPoints.add(new Point(half - (int) dpToPx(60, context),
                startY - (int) dpToPx(5, context)));


    }

    public void setPageIndex(int pageIndex) {
        // Indices at or past the configured page count are ignored and leave the previous page and
        // times in place.
        if (pageIndex < TurnTableManager.entryInfo.pageCfgs.size()) {
            this.pageIndex = pageIndex;
            pageTimes = TurnTableManager.entryInfo.pageCfgs.get(this.pageIndex).times;
        }
    }


    @Override
    protected void drawContent(Canvas canvas) {
        // Rotation is advanced before drawing, so each frame shows the new angle.
        updateRotation();

        if (pointerBitmap != null) {
            //指针
            canvas.drawBitmap(pointerBitmap, matrix, paint);

            for (int i = 0; i < itemPoints.size(); i++) {

                // Every label shows the same value, which grows with completed rounds: with
                // minRounds 3, rounds 1, 2 and 3 give 336, 673 and 1010, and round 0 or above 3
                // gives 0.
                int num = spinRound > 0 && spinRound <= minRounds ? (int) (1010 * (spinRound / (float) minRounds)) : 0;//计算数字

                drawNumber(canvas, num, itemPoints.get(i));
            }
        }
    }

    /**
     * 对指针的角度进行判断~和数字的显示
     */
    public void updateRotation() {
        // Nothing changes while stopped, so the matrix keeps the last pose.
        if (!spinning) return;//如果是停下的,不进行旋转[重点]
        rotateAngle += rotateSpeed;

        // Stopping needs minRounds + 1 (four) full rounds plus the angle reaching the target; the
        // target can be as low as -15, which any non-negative angle already passes.
        if (spinRound >= minRounds + 1 && rotateAngle >= targetAngle) {//已经转完规定圈数,且处于停止位置或大于停止位置
            stopTurn();
            // Snaps to the exact target so any overshoot from the last speed step is not shown.
            rotateAngle = targetAngle;

            //矩阵。设置旋转
            matrix.setRotate(rotateAngle, pivotX, pivotY);//以对应位置*为中心点,进行旋转
            matrix.postTranslate(offsetX, offsetY);
        } else {
            matrix.setRotate(rotateAngle, pivotX, pivotY);//旋转
            matrix.postTranslate(offsetX, offsetY);

            // Resets to 0 rather than subtracting 360, so any overshoot past a full turn is
            // dropped.
            if (rotateAngle >= 360) {//转满一圈
                rotateAngle = 0;
                spinRound++;
            }
            //SpinRound,0~1 速度不断增快，等于总圈数的时候，进行速度缓减
            if (spinRound >= 0 && spinRound <= 1) {
                // Speeds up during rounds 0 and 1, holds steady in round 2 and slows from round
                // minRounds on.
                accelerate();
            } else if (spinRound >= minRounds) {
                decelerate();
            }
        }
    }

    private void accelerate() {
        // Starting at 0.1 and stepping 0.2 per call, the speed reaches the 15-degree cap after
        // about 75 calls.
        if (rotateSpeed < 15) {
            rotateSpeed += accelStep;
        } else {
            rotateSpeed = 15;
        }
    }

    private void decelerate() {
        // Speed falls toward a floor of about 1 degree per call, so the pointer still creeps on to
        // its target.
        if (rotateSpeed > 1) {
            rotateSpeed -= accelStep;
        } else {
            rotateSpeed = 1;
        }
    }

    /**
     * 开始旋转
     */
    public void startTurn() {
        // Calls made while already spinning are ignored, so the target cannot change mid-spin.
        if (!spinning) {
            spinning = true;
            //随机选择转盘停止的位置
            targetIndex = (int)(Math.random() * 8);

            Log.d("stopA","stopA="+targetIndex);

            // The target is fixed at start, so the whole spin knows where it will land.
            targetAngle = calcTargetAngle(targetIndex);
            if (turnListener != null)
                turnListener.onTurnStateChanged(spinning);
        }
    }

    /**
     * 停止转盘
     */
    public void stopTurn() {
        // rotateAngle is left alone, so the next spin starts from the angle where this one
        // stopped.
        spinning = false;
        rotateSpeed = 0.1f;
        spinRound = 0;
        // The listener hears false on every stop, including the one release2 triggers.
        if (turnListener != null)
            turnListener.onTurnStateChanged(spinning);
    }

    /**
     * 设置转盘状态监听
     */
    public void setTurnListener(TurnListener listener) {
        this.turnListener = listener;
    }

    /**
     * 是否在旋转状态
     */
    public boolean isSpinning() {
        return spinning;
    }

    /**
     * 获得一个边界角
     */
    private int getBoundaryRotate() {
        // Math.random() * 7 gives indices 0 to 6, so only the first seven boundary angles can be
        // returned.
        int index = (int) (Math.random() * (boundaryAngles.length - 1));
        return boundaryAngles[index];
    }

    /**
     * 获取一个目标角度
     */
    private int calcTargetAngle(int index) {
        int offsetAngle = 15;

        // Adds a random offset of up to 15 degrees either way to the sector centre: index 3, flag
        // +1 and r = 0.4 give round(6.0) + 135 = 141.
        int flag = Math.random() > 0.5 ? 1 : -1;
        float r = (float) Math.random();

        return Math.round(flag * (offsetAngle * r)) + index * 45;
    }


    /**
     * 获取边界索引
     */
    private int getBoundaryIndex(int angle) {
        int index = 0;

        // Angles equal to a boundary value (22, 67 and so on) match no branch and fall through to
        // index 0.
        if ((angle > 337 && angle <= 360) || (angle >= 0 && angle < 22)) {
            index = 0;
        } else if (angle > 22 && angle < 67) {
            index = 1;
        } else if (angle > 67 && angle < 112) {
            index = 2;
        } else if (angle > 112 && angle < 157) {
            index = 3;
        } else if (angle > 157 && angle < 202) {
            index = 4;
        } else if (angle > 202 && angle < 247) {
            index = 5;
        } else if (angle > 247 && angle < 292) {
            index = 6;
        } else if (angle > 292 && angle < 337) {
            index = 7;
        }

        return index;
    }

    /**
     * 在指针上画数字
     */
    private void drawNumber(Canvas canvas, int awardNumber, Point point) {

        // The plus sign goes at the point itself, and the digits follow to its right.
        canvas.drawBitmap(plusBitmap, point.x, point.y, paint);

        char[] numbers = (awardNumber + "").toCharArray();
        int offsetX = 0;
        for (int j = 0; j < numbers.length; j++) {
            char c = numbers[j];
            // Each decimal character is turned back into its digit to pick the matching bitmap.
            int n = Integer.parseInt(c + "");
            Bitmap b = digitBitmaps.get(n);
            canvas.drawBitmap(b, (float) (point.x + plusBitmap.getWidth() + offsetX), (float) (point.y), paint);
            // Advances by each digit's own width, so digits of different widths sit flush.
            offsetX += b.getWidth();
        }
    }


    private Bitmap loadDigitBitmap(int i) {
        Bitmap b = null;
        switch (i) {
            case 0:
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_0);
                break;
            case 1:
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_1);
                break;
            case 2:
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_2);
                break;
            case 3:
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_3);
                break;
            case 4:
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_4);
                break;
            case 5:
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_5);
                break;
            case 6:
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_6);
                break;
            case 7:
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_7);
                break;
            case 8:
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_8);
                break;
            case 9:
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_9);
                break;
            // Only reached for values outside 0 to 9, which get the zero bitmap.
            default:
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_0);
                break;
        }
        return b;
    }


    public float dpToPx(float dp, Context context) {
        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // densityDpi / 160 is the scale factor: at 480 dpi, 100dp becomes 300px.
        return densityDpi / 160 * dp;
    }

    public float pxToDp(float px, Context context) {
        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Inverse of dpToPx, using the same density factor.
        return px / (densityDpi / 160);
    }

    public int getScreenWidth(Context context) {
        return getScreenSize(context, null).x;
    }

    public int getScreenHeight(Context context) {
        return getScreenSize(context, null).y;
    }

    public Point getScreenSize(Context context, Point point) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // A caller-supplied Point is filled and returned; otherwise a new one is made.
        if (point == null) {
            point = new Point();
        }
        Display display = wm.getDefaultDisplay();
        // Display.getSize exists from API 13; older versions use the width and height getters.
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(point);
        } else {
            point.set(display.getWidth(), display.getHeight());
        }

        return point;
    }

    /**
     * 加载并缩放图片至指定宽高
     *
     * @param newWidth  最终缩放的Bitmap的宽度
     * @param newHeight 最终缩放的Bitmap的高度
     */
    public Bitmap loadScaledBitmap(int res_id, int newWidth, int newHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, so the ratios can be computed without
        // building the full bitmap.
        options.inJustDecodeBounds = true;
        Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), res_id, options);

        float int_w = options.outWidth;
        float int_h = options.outHeight;
        int wRatio = (int) Math.ceil(int_w / newWidth);
        int hRatio = (int) Math.ceil(int_h / newHeight);

        // Subsampling is applied only when both sides are more than twice the target, with the
        // larger ratio used; a 600x600 image aimed at 300x300 gets a sample size of 2.
        if (wRatio > 1 && hRatio > 1) {
            if (wRatio > hRatio) {
                options.inSampleSize = wRatio;
            } else {
                options.inSampleSize = hRatio;
            }
        }
        options.inJustDecodeBounds = false;
        tempBitmap = BitmapFactory.decodeResource(context.getResources(), res_id, options);
        // Always scales to exactly the requested size, so the aspect ratio follows the arguments
        // rather than the source.
        return Bitmap.createScaledBitmap(tempBitmap, newWidth, newHeight, true);
    }


    @Override
    public void release2() {
        super.release2();
        // Stopping first clears the spin state and notifies the listener before the listener is
        // dropped.
        stopTurn();
        this.context = null;

        if (pointerBitmap != null) {
            // drawContent checks pointerBitmap for null, so after release nothing more is drawn.
            pointerBitmap.recycle();
            pointerBitmap = null;
        }
        turnListener = null;

    }


}
