/*
 * Callback for reporting that the item at a position was removed.
 */
package com.valmera.gold_valley_zavod.Laboratoriya;

public interface OnRemoveListener {
    void onItemRemoved(final int position);
}
