/*
 * Derives walking figures from height, weight and step count: step length, calorie rate and total,
 * distance, walking time, goal progress and a daily place value. The calorie and distance results
 * both build on getStepLength.
 */
package io.influx.sport.ble.watch;

import io.influx.library.utils.MathUtils;

// 数据处理

public class DataProcessing {

    /***
     * 步长
     */
    public static float getStepLength(float height) {
        // This first value only picks the band; the returned length is recomputed from height.
        // E.g. height 170 gives 157.9, which falls in the 148 band, so 170*13/32 = 69.06. Height
        // 180 gives 167.1, so 1800/23 = 78.26.
        double l = (height * 13.0F / 14.0);
        if (l >= 166) {
            l = (10.0F * height / 23.0);
        } else if (l >= 148) {
            l = (height * 13.0F / 32.0);
        } else {
            l = (19.0F * height / 50.0);
        }
        if (l < 40) {
            l = 40;
        }
        if (l > 110) {
            l = 110;
        }
        return MathUtils.exactFloat(l, 2);
    }

    public static float getCaloryRate( float height, float weight) {
        double length = getStepLength(height);
        return MathUtils.exactFloat((weight * 1.02784823 * length / 1000), 2);
    }

    public static float getSumCalory(float height, float weight, int step) {
        float sumCalory;
        float caloryRate = getCaloryRate(height, weight);
        sumCalory = step * caloryRate;
        return MathUtils.exactFloat(sumCalory, 2);
    }

    public static float getSumDistance(float height, int step) {
        float dis;
        float stepLength = getStepLength(height);
        dis = step * stepLength;
        return MathUtils.exactFloat(dis, 1);
    }

    public static int getSumStepTime(float height, int step) {
        // Height is clamped to 160..190, so the divisor stays between 60 and 90. E.g. height 170
        // and 1600 steps give 1600/80 = 20, times 60 = 1200, truncated to int.
        if (height < 160) {
            height = 160;
        }
        if (height > 190) {
            height = 190;
        }
        float speed = 250F - height;

        double time = step / speed;

        int result = (int) (time * 60);

        return result;
    }

    public static float getProgress(int step,int goal) {

        float progress = ((float) step / (float) goal) * 100;

        return MathUtils.exactFloat(progress, 1);
    }

    /**
     * 个人本日排名
     */
    public static float getDailyPlaceFromLocal(int step) {

        // Steps scale linearly against 30000 and are held within 12..95: 6000 steps give 20, 1000
        // give 12, 40000 give 95.
        float re = (float) Math.max(12.0, Math.min(95.0, step / (float) 30000 * 100));

        return MathUtils.exactFloat(re, 1);
    }
}
