/*
 * Holds settings and data for a series of RunRectItem entries: show and scale modes, visible
 * count, max and target values, Rbg colours, an alpha range and a current index. Every setter
 * stores its value as given with no range checks. setItems also derives maxValue from the items,
 * but only while maxValue is still negative. To use a fixed maximum, call setMaxValue before
 * setItems. Java serialization of this bean also requires the Rbg and RunRectItem objects it holds
 * to be serializable.
 */
package io.influx.sport.custom.runrect;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class RunRectBean implements Serializable {
    /**
     * These values are stored in showType, and SHOW_TYPE_1 is the default. No code here interprets
     * them.
     */
    public static final int SHOW_TYPE_1 = 0;
    public static final int SHOW_TYPE_2 = 1;

    /**
     * These values are stored in scaleType, and SCALE_TYPE_1 is the default.
     */
    public static final int SCALE_TYPE_1 = 0;
    public static final int SCALE_TYPE_2 = 1;

    private int showType = SHOW_TYPE_1;
    private int scaleType = SCALE_TYPE_1;
    private int visibleCount = 9;
    /**
     * A negative maxValue means it is not yet set, and setItems derives it from the items. Any
     * value of 0 or more suppresses that derivation.
     */
    private long maxValue = -1;
    private long targetValue;

    private boolean drawTargetLine = false; //是否画目标线
    private Rbg targetLineColor = new Rbg(255, 0, 33, 99);
    private Rbg labelBackground = new Rbg(255, 245, 245, 245);
    private float textSize = 20;
    private Rbg textNormalColor = new Rbg(255, 153, 153, 153);
    private Rbg textSelectedColor = new Rbg(255, 255, 127, 0);

    /**
     * alphaMin and alphaMax default to 50 and 250. Their setters do not check that alphaMin stays
     * below alphaMax.
     */
    private int alphaMin = 50;
    private int alphaMax = 250;
    /**
     * Defaults to -1. The setter does not check the index against the size of items.
     */
    private int currentIndex = -1;

    /**
     * This is null until setItems is called, so getItems can return null.
     */
    private List<RunRectItem> items;

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public int getAlphaMax() {
        return alphaMax;
    }

    public void setAlphaMax(int alphaMax) {
        this.alphaMax = alphaMax;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public long getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public long getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(long targetValue) {
        this.targetValue = targetValue;
    }

    public boolean isDrawTargetLine() {
        return drawTargetLine;
    }

    public void setDrawTargetLine(boolean drawTargetLine) {
        this.drawTargetLine = drawTargetLine;
    }

    public Rbg getTargetLineColor() {
        return targetLineColor;
    }

    public void setTargetLineColor(Rbg targetLineColor) {
        this.targetLineColor = targetLineColor;
    }

    public Rbg getLabelBackground() {
        return labelBackground;
    }

    public void setLabelBackground(Rbg labelBackground) {
        this.labelBackground = labelBackground;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public Rbg getTextNormalColor() {
        return textNormalColor;
    }

    public void setTextNormalColor(Rbg textNormalColor) {
        this.textNormalColor = textNormalColor;
    }

    public Rbg getTextSelectedColor() {
        return textSelectedColor;
    }

    public void setTextSelectedColor(Rbg textSelectedColor) {
        this.textSelectedColor = textSelectedColor;
    }

    public int getAlphaMin() {
        return alphaMin;
    }

    public void setAlphaMin(int alphaMin) {
        this.alphaMin = alphaMin;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this bean.
     */
    public List<RunRectItem> getItems() {
        return items;
    }

    public void setItems(List<RunRectItem> items) {
        this.items = items;

        // Only computed while maxValue is still negative (default -1) and there are items; once
        // set, later calls to setItems leave it unchanged even if the new items are larger.
        if (maxValue < 0 && !items.isEmpty()) {

            // items must be non-null; the largest item is chosen by ValueComparator, and its
            // non-null values are then summed.
            RunRectItem rrt = Collections.max(items, new ValueComparator());
            // The values are summed as longs. For example, values [3000, null, 2500] give a
            // maxValue of 5500.
            long v = 0;
            // If the chosen item has null or empty values, maxValue becomes 0. That is
            // non-negative, so later setItems calls will not recompute it.
            if (rrt.getValues() != null && rrt.getValues().size() > 0) {

                for (Long i : rrt.getValues()) {
                    if (i != null) {
                        v += i;
                    }
                }
            }
            maxValue =  v;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
