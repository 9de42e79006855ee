/*
 * Draws an animated pulse: a fixed circle of radius width/4 with fading rings growing outward from
 * it. onDraw is itself the animation loop. It adds and removes Ripple entries, draws them,
 * advances each ring's offset by 5, and schedules the next frame 90 ms later while play is true.
 * setPlay restarts the loop when play turns back on.
 */
package io.influx.sport.custom.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends View {

    //真正画图！
    private Paint mPaint = new Paint();
    /**
     * Ordered oldest first, so index 0 has the largest offset and is the only ring checked for
     * removal each frame.
     */
    private List<Ripple> ripples = new ArrayList<>();

    //相邻波纹的间距
    private int mStep = 60;
    //是否开启动画
    private boolean play = true;

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint.reset();//重置
        mPaint.setColor(Color.argb(0xff, 0xff, 128, 0));//设置颜色
        mPaint.setStyle(Paint.Style.STROKE);//设置样式为空心
        mPaint.setStrokeWidth(3);//设置边框大小
        mPaint.setAntiAlias(true);//抗锯齿
    }

    public RippleView(Context context) {

        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //圆心
        int centre = this.getWidth() / 2;

        //没有波纹时添加第一个
        if(ripples.size() < 1){
            // Seeded inside onDraw, where the width is known; every ring starts at width/4 and is
            // retired once it grows past width/2.
            ripples.add(new Ripple(this.getWidth() /4 , this.getWidth() / 2, mStep));
        }

        //最大的半径第一个
        Ripple ripple0 = ripples.get(0);
        // At most one ring is removed per frame. E.g. width 400: min 100 and max 200, so a ring is
        // dropped once its offset reaches 105, after 21 frames. The list is refilled if emptied,
        // so the get below always finds a ring.
        if(ripple0.getMinRadius() + ripple0.getOffset() > ripple0.getMaxRadius()){
            ripples.remove(0);//清除它
            if (ripples.isEmpty()) {
                ripples.add(new Ripple(this.getWidth() / 4 , this.getWidth() / 2 ,mStep));
            }
        }

        //最后那个判断
        Ripple lastRipple = ripples.get(ripples.size() - 1);
        // A new ring starts once the newest has moved more than mStep; with steps of 5 that is
        // offset 65, so one ring every 13 frames.
        if(lastRipple.getOffset() > lastRipple.getStep()){
            ripples.add(new Ripple(this.getWidth() / 4 , this.getWidth() / 2 ,mStep));
        }

        // Both centre coordinates use half the width.
        canvas.drawCircle(centre, centre, this.getWidth() / 4 , mPaint);
        for(Ripple r : ripples){
            canvas.drawCircle(centre, centre, r.getMinRadius() + r.getOffset(), r.getPaint());
            // The offset is advanced after drawing, so the next frame shows the larger radius
            // together with the lower alpha.
            r.setOffset(r.getOffset() + 5);//波纹速度
        }

        if (play) {
            postInvalidateDelayed(90);
        }
    }

    /**
     * 单个波纹
     */
    class Ripple{
        private int minRadius;
        private int maxRadius;
        private int step;
        private int offset;
        private Paint paint = new Paint();
        /**
         * Starting alpha; setOffset lowers it by one for each pixel of offset.
         */
        private int transparency = 0x99;//透明度

        public Ripple(int minRadius,int maxRadius,int step){
            this.minRadius = minRadius;
            this.maxRadius = maxRadius;
            this.step = step;

            paint.reset();//重置
            paint.setColor(Color.argb(transparency, 0xff, 128, 0));//设置颜色
            paint.setStyle(Paint.Style.STROKE);//设置画空心圆
            paint.setStrokeWidth(3);//边框宽度
            paint.setAntiAlias(true);//抗锯齿
        }

        public Paint getPaint() {
            return paint;
        }

        public void setPaint(Paint paint) {
            this.paint = paint;
        }

        public int getMinRadius() {
            return minRadius;
        }

        public void setMinRadius(int minRadius) {
            this.minRadius = minRadius;
        }

        public int getMaxRadius() {
            return maxRadius;
        }

        public void setMaxRadius(int maxRadius) {
            this.maxRadius = maxRadius;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;

            // Alpha falls linearly and is clamped at 0: offset 60 gives 0x99 - 60 = 93, and at
            // offset 155 the ring is fully transparent.
            int now = transparency - offset;
            if (now < 0)
                now = 0;

            paint.reset();
            paint.setColor(Color.argb(now, 0xff, 128, 0));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setAntiAlias(true);
        }
    }

    public boolean isPlay() {
        return play;
    }

    /**
     *
     * @param play true开启波纹
     */
    public void setPlay(boolean play) {
        boolean restart = play && !this.play;
        this.play = play;
        // Restarts the draw loop, since onDraw stops scheduling frames while play was false; a
        // running loop already schedules its own frames.
        if (restart)
            this.invalidate();
    }


}
