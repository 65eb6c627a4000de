/*
 * Callback that receives the adapter position of a tapped row.
 */
package com.garvevel.helper;

public interface OnItemClickListener {
    void onItemClick(int position);
}
