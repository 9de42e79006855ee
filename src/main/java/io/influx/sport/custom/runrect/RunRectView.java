/*
 * Draws a horizontally scrolling chart of stacked bars from a RunRectBean, keeping one item
 * centred, fading each bar by its distance from the centre line and writing a label under each
 * bar. The first onDraw after setRunRectBean only computes layout and scale, then starts a grow
 * animation whose posted invalidations draw the real frames. Drags change offset on the UI thread.
 * On release, a pool thread flings with decaying speed, snaps offset to the nearest item and posts
 * the selection to the listener. The volatile offset and the autoMove and animLock flags are
 * shared between these threads, so a new touch or a new animation stops the loop that is running.
 */
package io.influx.sport.custom.runrect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.influx.library.utils.ThreadPoolUtils;
import io.influx.sport.custom.runrect.listener.OnItemSelectedListener;

public class RunRectView extends View {

    private Paint paint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Pixels per data unit at full bar height, derived on the first draw; it stays 0 until then,
     * which keeps the animation loops from running.
     */
    private float scale;

    private RectF rf;
    /**
     * Scale actually used for bar heights, moved between 0 and scale by the in and out animations.
     */
    private float variableScale;
    private RunRectItem runRectItem;
    private int alpha;
    private float top, left, right, bottom;
    /**
     * When true, the next onDraw computes layout instead of drawing; setRunRectBean sets it again.
     */
    private boolean firstDraw = true;
    private RunRectBean runRectBean;
    private float itemWidth;

    private boolean isPlayAnim = false;
    /**
     * Chosen so that at offset 0 the first item's centre sits on the view's horizontal centre.
     */
    private float preBlank;//前方空白
    /**
     * Horizontal scroll in pixels: 0 centres the first item, maxOffset the last, and index i is
     * centred at i * (itemWidth + gapWidth). Volatile because fling, snap and touch handling write
     * it from different threads.
     */
    private volatile float offset;
    private float ox;
    private float lastMx;
    private float gapWidth;//间隔
    private int maxIndex;
    private int minIndex;
    /**
     * Cleared by each ACTION_DOWN, so a running fling or snap loop stops at its next check.
     */
    private volatile boolean autoMove = false;
    /**
     * Holds the down position until the first move copies it to lastMx; -1 means a drag is already
     * under way.
     */
    private float firstMx = -1;

    /**
     * 0 while the in animation owns variableScale and 1 while the out animation does; each loop
     * runs only while its own value is set, so starting one stops the other.
     */
    private int animLock = -1;

    /**
     * Bound to the looper of the thread that constructs the view; worker loops post invalidate and
     * listener calls through it.
     */
    private Handler handler = new Handler();

    /**
     * Offset that centres the last item: (n - 1) * (itemWidth + gapWidth).
     */
    private float maxOffset;

    private long oTime;
    private float positionMin;
    private float positionMax;
    private OnItemSelectedListener onItemSelectedListener;


    public RunRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        // Initial colour only; each draw step sets paint's colour before using it.
        paint.setColor(Color.argb(255, 255, 80, 0));
    }

    public RunRectView(Context context) {
        this(context, null);
    }

    public RunRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (runRectBean == null || runRectBean.getItems() == null || runRectBean.getItems().size() < 1) {
            return;
        }
        // On this frame nothing is drawn: the block sizes the layout, reports the starting item
        // and starts the grow animation, whose posted invalidations draw later frames.
        if (firstDraw) {//为初始化UI 定义各种参数
            if (runRectBean.getShowType() == RunRectBean.SHOW_TYPE_1) {
                // The width holds visibleCount bars plus two bar widths of gaps: width 700 with 5
                // visible gives itemWidth 100, gapWidth (700 - 500) / 6 = 33.3 and preBlank 350 -
                // 83.3 = 266.7, so item 1's left edge at offset 0 is 300, which centres it.
                itemWidth = getWidth() / (runRectBean.getVisibleCount() + 2);
                gapWidth = (getWidth() - itemWidth * runRectBean.getVisibleCount()) / (runRectBean.getVisibleCount() + 1);
                preBlank = getWidth() / 2 - (gapWidth + itemWidth / 2);
                maxOffset = itemWidth * (runRectBean.getItems().size() - 1) + gapWidth * (runRectBean.getItems().size() - 1);
                // An index outside 0 to size - 1 scrolls to the last item.
                offset = runRectBean.getCurrentIndex() > -1 && runRectBean.getCurrentIndex() < runRectBean.getItems().size() ? getNearOffset(runRectBean.getCurrentIndex()) : maxOffset;
            } else {
                // Other show types pack bars with 2px gaps: width 700 with 5 visible gives
                // itemWidth (700 - 8) / 5 = 138.4.
                gapWidth = 2;
                itemWidth = (getWidth() - gapWidth * (runRectBean.getVisibleCount() - 1)) / runRectBean.getVisibleCount();
                preBlank = getWidth() / 2 - itemWidth / 2;
                maxOffset = itemWidth * (runRectBean.getItems().size() - 1) + gapWidth * (runRectBean.getItems().size() - 1);
                offset = runRectBean.getCurrentIndex() > -1 && runRectBean.getCurrentIndex() < runRectBean.getItems().size() ? getNearOffset(runRectBean.getCurrentIndex()) : maxOffset;
            }
            //计算纵向缩放比例
            if (runRectBean.getScaleType() == RunRectBean.SCALE_TYPE_1 && runRectBean.getTargetValue() > 0) {
                // The axis top is the first multiple of the target, counting from 2 upward, that
                // reaches maxValue, plus 20% of the target: target 1000 and max 3500 give 4000 +
                // 200 = 4200.
                int index = 2;
                while (runRectBean.getTargetValue() * index < runRectBean.getMaxValue()) {
                    ++index;
                }
                float maxValue = runRectBean.getTargetValue() * index + runRectBean.getTargetValue() * 0.2f;
                // The bars stand on the label strip, so the scale spans the height above it.
                scale = (getHeight() - runRectBean.getTextSize() * 2) / maxValue;//此为画布本身的缩放
                variableScale = scale;
            } else {
                // Without a target scale type or a positive target, the axis ends 30% above the
                // largest value.
                float maxValue = runRectBean.getMaxValue() + runRectBean.getMaxValue() * 0.3f;
                scale = (getHeight() - runRectBean.getTextSize() * 2) / maxValue;//此为画布本身的缩放
                variableScale = scale;
            }
            textPaint.setTextSize(runRectBean.getTextSize());
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            if (onItemSelectedListener != null) {
                // Reports the centred item once per new bean, before anything is drawn.
                onItemSelectedListener.onItemSelected(getNearIndex(), runRectBean.getItems().get(getNearIndex()));
            }
            firstDraw = false;
            playInAnim();
        } else {//画柱状图
            // The target line uses scale rather than variableScale, so it stays in place while the
            // bars grow or shrink.
            if (runRectBean.getScaleType() == RunRectBean.SCALE_TYPE_1 && runRectBean.isDrawTargetLine() && runRectBean.getTargetValue() > 0) {
                paint.setColor(Color.argb(runRectBean.getTargetLineColor().getAlpha(), runRectBean.getTargetLineColor().getRed(), runRectBean.getTargetLineColor().getGreen(), runRectBean.getTargetLineColor().getBlue()));
                // The line rises from the bars' baseline, above the label strip, as the bars do.
                float targetY = getHeight() - runRectBean.getTextSize() * 2 - scale * runRectBean.getTargetValue();
                canvas.drawLine(0, targetY, getWidth(), targetY, paint);
            }
            if (runRectBean.getLabelBackground() != null) {
                paint.setColor(Color.argb(runRectBean.getLabelBackground().getAlpha(), runRectBean.getLabelBackground().getRed(), runRectBean.getLabelBackground().getGreen(), runRectBean.getLabelBackground().getBlue()));
                // Fills the label strip, which is the bottom 2 * textSize pixels.
                canvas.drawRect(0, getHeight() - runRectBean.getTextSize() * 2, getWidth(), getHeight(), paint);
            }
            // k is 1-based while getNearIndex is 0-based, and only items within visibleCount of
            // the centred one are visited: centred index 0 with 5 visible and 20 items gives k =
            // 1..5.
            minIndex = getNearIndex() - runRectBean.getVisibleCount() < 1 ? 1 : getNearIndex() - runRectBean.getVisibleCount();
            maxIndex = getNearIndex() + runRectBean.getVisibleCount() > runRectBean.getItems().size() ? runRectBean.getItems().size() : getNearIndex() + runRectBean.getVisibleCount();
            for (int k = minIndex; k <= maxIndex; k++) {
                runRectItem = runRectBean.getItems().get(k - 1);
                // value_pre sums the segments already drawn, so each value stacks on the ones
                // below it; the i-th value is painted with the i-th colour.
                long value_pre = 0;
                //画图
                for (int i = 0; i < runRectItem.getValues().size(); i++) {
                    if (i == 0) {
                        value_pre = 0;
                    }
                    long value = runRectItem.getValues().get(i);
                    Rbg rbg = runRectItem.getColors().get(i);
                    if (runRectBean.getShowType() == RunRectBean.SHOW_TYPE_1) {
                        // Same layout as the first-draw block: item k sits k gaps and k - 1 widths
                        // past preBlank, shifted left by offset.
                        left = preBlank + gapWidth * k + itemWidth * (k - 1) - offset;
                        right = left + itemWidth;
                    } else {
                        left = preBlank + gapWidth * (k - 1) + itemWidth * (k - 1) - offset;
                        right = left + itemWidth;
                    }
                    // Heights rise from the strip top at height - 2 * textSize and use the
                    // animated variableScale.
                    top = getHeight() - runRectBean.getTextSize() * 2 - value * variableScale - value_pre * variableScale;
                    bottom = getHeight() - runRectBean.getTextSize() * 2 - value_pre * variableScale;
                    value_pre += value;
                    //防止存在非显示部分
                    if (right > -1 && left < getWidth()) {
                        // A bar whose left half holds the centre line gets alpha rising from
                        // alphaMin at its left edge to alphaMax at its middle: left 300, right
                        // 400, centre 325 and range 100..255 give 25 * 155 / 50 + 100 = 177. The
                        // next branch mirrors this for the right half, and all other bars get
                        // alphaMin and the normal text colour.
                        if (left <= getWidth() / 2 && (left + right) / 2 >= getWidth() / 2) {
                            positionMin = left;
                            positionMax = (left + right) / 2;
                            alpha = (int) ((getWidth() / 2 - positionMin) * (runRectBean.getAlphaMax() - runRectBean.getAlphaMin()) / (positionMax - positionMin) + runRectBean.getAlphaMin());
                            if (alpha < runRectBean.getAlphaMin()) {
                                alpha = runRectBean.getAlphaMin();
                            } else if (alpha > runRectBean.getAlphaMax()) {
                                alpha = runRectBean.getAlphaMax();
                            }
                            paint.setColor(Color.argb(alpha, rbg.getRed(), rbg.getGreen(), rbg.getBlue()));
                            textPaint.setColor(Color.argb(runRectBean.getTextSelectedColor().getAlpha(), runRectBean.getTextSelectedColor().getRed(), runRectBean.getTextSelectedColor().getGreen(), runRectBean.getTextSelectedColor().getBlue()));
                        } else if (right > getWidth() / 2 && (left + right) / 2 < getWidth() / 2) {
                            positionMin = (left + right) / 2;
                            positionMax = right;
                            alpha = (int) ((runRectBean.getAlphaMax()) - (getWidth() / 2 - positionMin) * (runRectBean.getAlphaMax() - runRectBean.getAlphaMin()) / (positionMax - positionMin));
                            if (alpha < runRectBean.getAlphaMin()) {
                                alpha = runRectBean.getAlphaMin();
                            } else if (alpha > runRectBean.getAlphaMax()) {
                                alpha = runRectBean.getAlphaMax();
                            }
                            paint.setColor(Color.argb(alpha, rbg.getRed(), rbg.getGreen(), rbg.getBlue()));
                            textPaint.setColor(Color.argb(runRectBean.getTextSelectedColor().getAlpha(), runRectBean.getTextSelectedColor().getRed(), runRectBean.getTextSelectedColor().getGreen(), runRectBean.getTextSelectedColor().getBlue()));
                        } else {
                            paint.setColor(Color.argb(runRectBean.getAlphaMin(), rbg.getRed(), rbg.getGreen(), rbg.getBlue()));
                            textPaint.setColor(Color.argb(runRectBean.getTextNormalColor().getAlpha(), runRectBean.getTextNormalColor().getRed(), runRectBean.getTextNormalColor().getGreen(), runRectBean.getTextNormalColor().getBlue()));
                        }
                        rf = new RectF(left, top, right, bottom);
                        canvas.drawRect(rf, paint);
                    }
                }
                // The label is centred on the last segment's left and right edges and uses the
                // text colour chosen for that segment.
                float v = textPaint.measureText(runRectItem.getLabel());
                canvas.drawText(runRectItem.getLabel(), (left + right) / 2 - v / 2, getHeight() - runRectBean.getTextSize() * 0.5f, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning false with no data or during an animation drops the whole gesture.
        if (runRectBean == null || runRectBean.getItems() == null || runRectBean.getItems().size() < 1 || isPlayAnim) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any fling or snap still running on a worker thread.
                autoMove = false;
                oTime = System.currentTimeMillis();
                ox = firstMx = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstMx != -1) {
                    lastMx = firstMx;
                    firstMx = -1;
                }
                // Moving the finger left raises offset and brings later items to the centre;
                // offset is clamped to 0..maxOffset.
                offset += lastMx - event.getX();
                lastMx = event.getX();
                if (offset < 0) {
                    offset = 0;
                } else if (offset > maxOffset) {
                    offset = maxOffset;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                firstMx = -1;
                autoMove = true;
                // The fling runs on a pool thread because it sleeps between steps; it receives the
                // press time, the release time and the net horizontal travel since the down event.
                ThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        autoMoveFun(oTime, System.currentTimeMillis(), event.getX() - ox);
                    }
                });
                break;
        }
        return true;
    }

    /**
     * Flings offset with a speed that loses 3px on each 10ms step, then snaps. Speed is 30 times
     * pixels per millisecond, so 300px in 100ms gives 90, and the chart travels 90 + 87 + ... + 3
     * = 1395px over 30 steps unless it is clamped or a new touch stops it. A rightward swipe gives
     * a positive speed and lowers offset, toward earlier items.
     */
    private void autoMoveFun(long oTime, long eTime, float distance) {
        if (runRectBean == null || runRectBean.getItems() == null || runRectBean.getItems().size() < 1 || isPlayAnim) {
            return;
        }
        float velocity = distance / (eTime - oTime) * 30f;
        if (velocity > 0) {
            while (velocity > 0 && autoMove) {
                offset -= velocity;
                if (offset < 0) {
                    offset = 0;
                } else if (offset > maxOffset) {
                    offset = maxOffset;
                }
                // invalidate must run on the handler's thread, so each step posts it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
                velocity -= 3;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            while (velocity < 0 && autoMove) {
                offset -= velocity;
                if (offset < 0) {
                    offset = 0;
                } else if (offset > maxOffset) {
                    offset = maxOffset;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
                velocity += 3;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Snapping runs on the same thread after the fling, even when a new touch stopped the
        // fling.
        fixToNearCentre();
    }

    /**
     * Moves offset to the value that centres the nearest item, then posts that item to the
     * listener on the handler's thread. The index is taken before moving, and the listener is
     * posted even when a new touch stopped the loops early.
     */
    private void fixToNearCentre() {
        if (runRectBean == null || runRectBean.getItems() == null || runRectBean.getItems().size() < 1 || isPlayAnim) {
            return;
        }
        final int index = getNearIndex();
        float nearOffset = getNearOffset(index);
        if (offset > nearOffset) {
            // The chart moves in 3px steps toward the target; the last step stops at nearOffset.
            while (offset > nearOffset && autoMove) {
                if (offset < nearOffset) {
                    offset = nearOffset;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
                offset = Math.max(offset - 3, nearOffset);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else if (offset < nearOffset) {
            while (offset < nearOffset && autoMove) {
                if (offset > nearOffset) {
                    offset = nearOffset;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
                offset = Math.min(offset + 3, nearOffset);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Already aligned, so one redraw is enough.
            offset = nearOffset;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
        if (onItemSelectedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onItemSelectedListener.onItemSelected(index, runRectBean.getItems().get(index));
                }
            });
        }
    }

    /**
     * Rounds offset to the nearest item pitch: itemWidth 100 and gap 33.3 with offset 250 give
     * 1.875 + 0.5, which truncates to 2.
     */
    private int getNearIndex() {
        if (runRectBean == null || runRectBean.getItems() == null || runRectBean.getItems().size() < 1) {
            return 0;
        }
        if (offset <= 0) {
            return 0;
        }
        return offset > 0 ? (int) (offset / (itemWidth + gapWidth) + 0.5f) : 0;
    }

    /**
     * Inverse of getNearIndex; before any first draw has set itemWidth and gapWidth it returns 0.
     */
    private float getNearOffset(int index) {
        if (runRectBean == null || runRectBean.getItems() == null || runRectBean.getItems().size() < 1) {
            return 0;
        }
        return index * (itemWidth + gapWidth);
    }

    /**
     * Grows variableScale toward scale on a pool thread. From full height it restarts at 0;
     * otherwise it resumes from the current fraction, such as one left by an interrupted out
     * animation. The step grows by 0.001 each time, so the fraction after k steps is 0.001 * k(k +
     * 1) / 2 and passes 1 at k = 45, about 450ms from zero.
     */
    private void playInAnim() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                isPlayAnim = true;
                animLock = 0;
                float percent;
                if (variableScale == scale) {
                    variableScale = 0;
                    percent = 0;
                } else {
                    percent = variableScale / scale;
                }
                int k = 0;
                // scale is still 0 before the view's first layout pass, so a call made then skips
                // the loop.
                while (scale != 0 && percent < 1 && animLock == 0) {
                    if (percent > 1) {
                        percent = 1;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                    variableScale = scale * percent;
                    ++k;
                    percent += 0.001f * k;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Only the animation that still holds animLock sets variableScale to its end
                // value.
                if (animLock == 0) {
                    variableScale = scale;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
                isPlayAnim = false;
            }
        });
    }

    /**
     * Shrinks the bars to zero height with the same accelerating steps, then posts runnable on the
     * handler's thread whether or not an in animation cut the loop short.
     */
    public void playOutAnim(final Runnable runnable) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                isPlayAnim = true;
                animLock = 1;
                float percent;
                if (variableScale == scale) {
                    percent = 1;
                } else {
                    percent = variableScale / scale;
                }
                int k = 0;
                while (scale != 0 && percent > 0 && animLock == 1) {
                    if (percent < 0) {
                        percent = 0;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                    variableScale = scale * percent;
                    ++k;
                    percent -= 0.001f * k;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The bars are only brought to zero height if the in animation has not taken over.
                if (animLock == 1) {
                    variableScale = 0;
                    postInvalidate();
                }
                isPlayAnim = false;
                if (runnable != null) {
                    handler.post(runnable);
                }
            }
        });
    }

    /**
     * Stores the bean and marks the layout for recomputation on the next draw, which reports the
     * centred item and starts the grow animation.
     */
    public void setRunRectBean(RunRectBean runRectBean) {
        this.runRectBean = runRectBean;
        firstDraw=true;
        playInAnim();
    }

    /**
     * Jumps straight to the item with no animation and no listener call; an out-of-range index
     * selects the last item. Before the first draw, the first-draw block recomputes offset from
     * the stored index anyway.
     */
    public void setCurrentIndex(int currentIndex) {
        if (runRectBean != null) {
            runRectBean.setCurrentIndex(currentIndex);
            offset = runRectBean.getCurrentIndex() > -1 && runRectBean.getCurrentIndex() < runRectBean.getItems().size() ? getNearOffset(runRectBean.getCurrentIndex()) : maxOffset;
            invalidate();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }
}
