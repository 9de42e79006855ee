/*
 * Draws a circular progress ring: a full background circle, three centred text lines (label,
 * progress number and max with a fixed prefix), and a gradient-shaded arc whose sweep is progress
 * over max. The three-argument constructor reads colours, sizes and starting values once from the
 * RunCircleBar styleable attributes, and the other two constructors delegate to it. setMax and
 * setProgress are synchronized and reject negatives. setProgress clamps to the current max and
 * posts an invalidate, so it can be called off the UI thread; onDraw then repaints from the stored
 * fields. Both centre coordinates are half the width, so the ring is placed as if the view were
 * square.
 */
package io.influx.sport.custom.runcircle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import io.influx.sport.R;

public class RunCircleBar extends View {
    /**
     * 画笔对象
     */

    private Paint paint = new Paint();
    /**
     * 圆环的颜色
     */
    private int roundColor;
    /**
     * 圆环进度的颜色
     */
    private int roundProgressColor;
    // 渐变渲染
    private SweepGradient mSweepGradient;
    /**
     * These are the gradient colours; onDraw builds its shader only from roundProgressColor3,
     * roundProgressColor4 and roundProgressColor0.
     */
    private int roundProgressColor0 = Color.parseColor("#FFF2E6");
    private int roundProgressColor1 = Color.parseColor("#FFF2E6");
    private int roundProgressColor2 = Color.parseColor("#FFF2E6");
    private int roundProgressColor3 = Color.parseColor("#FF8000");
    private int roundProgressColor4 = Color.parseColor("#FF8000");

    /**
     * 圆环的宽度
     */
    private float roundWidth;
    /**
     * 最大进度
     */
    private int max;
    /**
     * 当前进度
     */
    private int progress;
    /**
     * 目标标题颜色
     */
    private int maxTextColor;
    /**
     * 目标标题字体大小
     */
    private float maxTextSize;
    /**
     * 进度颜色
     */
    private int progressTextColor;
    /**
     * 进度字体大小
     */

    private float progressTextSize;
    /**
     * 标题颜色
     */
    private int labelTextColor;
    /**
     * 标题字体大小
     */
    private float labelTextSize;
    /**
     * 标题内容
     */
    private String labelText;
    /**
     * STROKE draws the ring, the text and an open arc. FILL draws no text and a filled sector from
     * 0 degrees. Any other value draws only the background ring.
     */
    private int style;

    public static final int STROKE = 0;
    public static final int FILL = 1;

    public RunCircleBar(Context context) {
        this(context, null);
    }

    public RunCircleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * If no styleable values are set, max is 8000, progress is 0 and all three text sizes are 0,
     * so no text shows until a size is given.
     */
    public RunCircleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RunCircleBar);
        //获取自定义属性进行赋值
        roundColor = mTypedArray.getColor(R.styleable.RunCircleBar_roundColor, Color.GRAY);
        roundProgressColor = mTypedArray.getColor(R.styleable.RunCircleBar_roundProgressColor, Color.RED);
        // getDimension returns pixels, so the fallback of 5 is a raw pixel width, not dp.
        roundWidth = mTypedArray.getDimension(R.styleable.RunCircleBar_roundWidth, 5);
        max = mTypedArray.getInt(R.styleable.RunCircleBar_max, 8000);
        progress = mTypedArray.getInt(R.styleable.RunCircleBar_progress, 0);
        maxTextColor = mTypedArray.getColor(R.styleable.RunCircleBar_maxTextColor, Color.GRAY);
        maxTextSize = mTypedArray.getDimension(R.styleable.RunCircleBar_maxTextSize, 0);
        progressTextColor = mTypedArray.getColor(R.styleable.RunCircleBar_progressTextColor, Color.RED);
        progressTextSize = mTypedArray.getDimension(R.styleable.RunCircleBar_progressTextSize, 0);
        labelTextColor = mTypedArray.getColor(R.styleable.RunCircleBar_labelTextColor, Color.GRAY);
        labelTextSize = mTypedArray.getDimension(R.styleable.RunCircleBar_labelTextSize, 0);
        labelText = mTypedArray.getString(R.styleable.RunCircleBar_labelText);
        if (labelText == null) {
            labelText = "";
        }

        style = mTypedArray.getInt(R.styleable.RunCircleBar_style, STROKE);
        // The TypedArray is recycled only after every attribute read, since reading after recycle
        // is not allowed.
        mTypedArray.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh Paint each frame stops the shader set for the arc from tinting the background
        // ring on the next draw.
        paint = new Paint();
        /**
         * 画最外层的大圆环
         */
        //获取中间的x值
        int centre = getWidth() / 2;
        //获取半径
        int radius = (int) (centre - roundWidth / 2 - 2); //圆环的半径
        // The radius subtracts half the stroke plus 2px so the stroke stays inside the view: width
        // 200 and roundWidth 10 give centre 100 and radius 100 - 5 - 2 = 93.
        paint.setColor(roundColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); //画出圆环
        Log.e("log", "" + centre);
        /**
         * 画进度值
         */
        paint.setStrokeWidth(0);
        paint.setColor(progressTextColor);
        paint.setTextSize(progressTextSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
        float progressTextWidth = paint.measureText(progress + "");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        if (style == STROKE) {
            // The text is centred by subtracting half its measured width from the x position, and
            // the baseline is dropped by half the text size.
            canvas.drawText(progress + "", centre - progressTextWidth / 2, centre
                    + progressTextSize / 2, paint);
        }
        /**
         * 画标题
         */
        paint.setStrokeWidth(0);
        paint.setColor(labelTextColor);
        paint.setTextSize(labelTextSize);
        // labelText comes from an optional attribute and is empty when the attribute is absent.
        float labelTextWidth = paint.measureText(labelText);
        if (style == STROKE) {
            // The label's baseline sits one progressTextSize above the number, spaced by
            // progressTextSize rather than labelTextSize: with centre 100 and size 40 it is at 80,
            // and the number at 120.
            canvas.drawText(labelText, centre - labelTextWidth / 2, centre
                    + progressTextSize / 2 - progressTextSize, paint);
        }


        /**
         * 画最大值
         */
        paint.setStrokeWidth(0);
        paint.setColor(maxTextColor);
        paint.setTextSize(maxTextSize);
        float maxTextWidth = paint.measureText("目标" + max); //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        if (style == STROKE) {
            // The baseline sits half a progressTextSize below the number's, so with centre 100 and
            // size 40 it is at 140.
            canvas.drawText("目标" + max, centre - maxTextWidth / 2, centre
                    + progressTextSize / 2 + progressTextSize * 0.5f, paint);
        }

        /**
         * 画圆弧 ，画圆环的进度
         */

        // A max of 0 leaves no progress to draw.
        if (max == 0) {
            // The text has already been drawn at this point, so a max of 0 still shows the ring
            // and the text.
            return;
        }
        // The float cast avoids integer division. Progress 9000 of max 8000 gives 1.125, which is
        // clamped to 1 for the gradient stops.
        float end = (float) progress / max;
        if (end > 1) {
            end = 1;
        }
        // Gradient stops run orange from 0 to 0.25, jump to the pale tone at 0.25, then return to
        // orange at end; with end clamped to 1, progress 4000 of 8000 gives end 0.5, and the last
        // stop is kept at 0.25 or more so the stops stay in order. The gradient's zero angle is
        // the positive x axis, while the stroke arc starts at 90 degrees.
        mSweepGradient = new SweepGradient(centre, centre, new int[]{roundProgressColor3, roundProgressColor4, roundProgressColor0, roundProgressColor3}, new float[]{0, .25f, .25f, Math.max(.25f, end)});
        // The shader overrides the paint colour, so the arc takes its colours from the gradient.
        paint.setShader(mSweepGradient);
        // The arc stroke is 2px wider than the background ring so it covers the ring's edges.
        paint.setStrokeWidth(roundWidth + 2); //设置圆环的宽度
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限
        //设置进度是实心还是空心
        switch (style) {
            case STROKE:
                paint.setStyle(Paint.Style.STROKE);
                // Sweep angle uses integer arithmetic, so 360 * 3999 / 8000 truncates to 179; a
                // large progress can overflow 360 * progress.
                canvas.drawArc(oval, 90, 360 * progress / max, false, paint);  //根据进度画圆弧
                break;
            case FILL:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0)
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);  //根据进度画圆弧
                break;
        }
    }

    /**
     * The getters are synchronized with the setters, so a reader on another thread sees the latest
     * value.
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     *
     * @param max
     */
    public synchronized void setMax(int max) {
        // A max of 0 is accepted; onDraw then draws no arc.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        // This does not redraw or re-clamp the stored progress. Set max before progress, because
        // setProgress clamps against whatever max is current.
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // For example, with max 8000 a progress of 9500 is stored as 8000.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate schedules onDraw on the UI thread from any calling thread.
            postInvalidate();
        }
    }

}
