package io.influx.sport.custom.runrect;

import java.io.Serializable;

/**
 * A colour as its alpha, red, green and blue parts (0 to 255 each), in the order Color.argb
 * takes them.
 */
public class Rbg implements Serializable {

    private int alpha;
    private int red;
    private int green;
    private int blue;

    /**
     * Nothing is range-checked; values outside 0 to 255 are stored as given.
     */
    public Rbg(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
