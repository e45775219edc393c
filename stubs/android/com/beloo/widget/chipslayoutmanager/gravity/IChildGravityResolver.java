/*
 * Stand-in for the unavailable com.beloo.widget:ChipsLayoutManager library (not served by any
 * registry here); the layout work is handed to com.google.android.flexbox. Written from the
 * app's callers only.
 */
package com.beloo.widget.chipslayoutmanager.gravity;

/**
 * Gives the android.view.Gravity of the item at an adapter position within its row.
 */
public interface IChildGravityResolver {
    int getItemGravity(int position);
}
