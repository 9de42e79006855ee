package io.influx.sport.custom.runrect.listener;

import io.influx.sport.custom.runrect.RunRectItem;

/**
 * Selection callback that receives both the index and the item at that index.
 */
public interface OnItemSelectedListener {

    /**
     * Called when an item is selected
     * @param position The position of the selected item
     * @param source The selected item
     */
    void onItemSelected(int position, RunRectItem source);
}
