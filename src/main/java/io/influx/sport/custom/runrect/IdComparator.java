package io.influx.sport.custom.runrect;

import java.util.Comparator;

public class IdComparator implements Comparator<RunRectItem> {
    @Override
    public int compare(RunRectItem rr1, RunRectItem rr2) {
        // Difference of long ids is narrowed to int, so ids more than the int range apart can give
        // the wrong sign.
        return (int) (rr1.getId() - rr2.getId());
    }
}
