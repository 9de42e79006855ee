/*
 * Orders RunRectItem entries by ascending getId() value using Long.compare.
 */
package io.influx.sport.custom.runrect;

import java.util.Comparator;

public class IdComparator implements Comparator<RunRectItem> {
    @Override
    public int compare(RunRectItem rr1, RunRectItem rr2) {
        return Long.compare(rr1.getId(), rr2.getId());
    }
}
