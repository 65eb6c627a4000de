package com.garvevel.wheelview;

import android.content.Context;

/**
 * The choices a WheelView shows, one text each, in the order given.
 */
public class TimeWheelAdapter {
    /**
     * The caller's array is kept as given, so later changes to it show on the next read.
     */
    private final String[] items;

    public TimeWheelAdapter(Context context, String[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        // A null array counts as no choices.
        return items == null ? 0 : items.length;
    }

    public String getItemText(int index) {
        // index must be in 0..getItemsCount()-1.
        return items[index];
    }
}
