package io.influx.sport.custom.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each change of its scroll offset (the ruler's position, in
 * px) to its listener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    /**
     * Only one listener is held: setting a new one replaces it, and null stops the reports.
     */
    private onMyScrollListner onScrollListner;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListner(onMyScrollListner onScrollListner) {
        this.onScrollListner = onScrollListner;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the view has finished its own scroll handling before the listener
        // is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListner != null) {
            // Only the new offset l is passed. A listener that needs the change since last time
            // has to keep the previous value itself.
            onScrollListner.onScrollChange(l);
        }
    }

    public interface onMyScrollListner {
        /**
         * @param offset the new horizontal scroll offset in px
         */
        void onScrollChange(int offset);
    }
}
