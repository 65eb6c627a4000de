package com.garvevel.helper;

/**
 * Callback for a row being picked or its lock icon tapped.
 */
public interface SelectionListener {
    void onItemSelected(int position);

    void onLockClick(int position);
}
