/*
 * Places a danmu that scrolls from right to left. Each prepare call moves it left by the given
 * step, starting from the canvas's right edge. Its vertical position is set only once, so that its
 * bottom sits on the line height below the top padding. The bottom and right edges are the
 * position plus the inherited height and width.
 */
package com.yy.mobile.ui.basicgunview.danmucanvas.Bean;

import com.yy.mobile.ui.basicgunview.danmucanvas.canvas.DanmuCanvas;

public class ScrollDanmu extends BaseDanmu {
      protected float posX = 0;
      protected float posY = -1;
      /**
       * Set by the first calcOffset call and never cleared here, so the item starts at the right
       * edge only once.
       */
      private boolean placed = false;

      protected static final long STEP_DURATION = 40;

      protected static final long ANIMATE_DURATION = 100;

      public ScrollDanmu() {
      }

      public ScrollDanmu(ScaledTime scaledTime) {
      }

      @Override
      public float getPosX() {
            return posX;
      }

      @Override
      public float getPosY() {
            return posY;
      }

      @Override
      public void setPosY(float y) {
            posY = y;
      }

      @Override
      public float getBottom() {
            return posY + height;
      }

      @Override
      public float getRight() {
            return posX + width;
      }

      @Override
      public void prepare(DanmuCanvas canvas, float paddingLeft, float paddingTop, float danmuTime, float lineHeight) {
            // The horizontal step runs on every call. The vertical placement below runs only until
            // the item is marked prepared, for example paddingTop 10, lineHeight 40 and height 30
            // give posY 20 and a bottom at 50.
            posX = calcOffset(canvas, danmuTime);
            if (!isPrepared()) {
            //调整y位置 以便对齐行高
            posY = paddingTop + lineHeight - height;//距离顶部
            setPrepared(true);
            }
      }

      protected float calcOffset(DanmuCanvas canvas, float danmuTime) {
            // On the first call the item is not yet placed: it starts at the right canvas edge, then
            // moves left by danmuTime on each later call.
            if (!placed) {
            placed = true;
            return canvas.getWidth() - danmuTime;
            } else {
            // For a 720-wide canvas and a step of 8, the first call gives 712 and the next gives
            // 704.
            return posX - danmuTime;
            }
      }

      @Override
      public void draw(DanmuCanvas canvas, boolean fromCache) {
            super.draw(canvas, fromCache);
      }
}
