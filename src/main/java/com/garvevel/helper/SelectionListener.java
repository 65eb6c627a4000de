package com.garvevel.helper;

/**
 * Callback for a row being picked or long-pressed.
 */
public interface SelectionListener {
    void onItemSelected(int position);

    void onItemLongPress(int position);
}
