/*
 * Orders chart items by the sum of their values, ascending; a null list or null entries count as
 * zero.
 */
package io.influx.sport.custom.runrect;

import java.util.Comparator;

public class ValueComparator implements Comparator<RunRectItem>{

    @Override
    public int compare(RunRectItem orig, RunRectItem other) {
        long a = 0;
        if(orig.getValues()!=null&&orig.getValues().size()>0){
            for (Long value:orig.getValues()) {
                if(value!=null){
                    a+=value;
                }
            }
        }
        long b = 0;
        if(other.getValues()!=null&&other.getValues().size()>0){
            for (Long value:other.getValues()) {
                if(value!=null){
                    b+=value;
                }
            }
        }
        // Negative when orig's total is smaller: totals 5 and 8 give -3.
        return (int)(a-b);
    }
}
