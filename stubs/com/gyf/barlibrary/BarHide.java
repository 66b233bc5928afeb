// Stand-in for com.gyf.barlibrary.BarHide (ImmersionBar library).
package com.gyf.barlibrary;

/**
 * The library also has FLAG_HIDE_STATUS_BAR and FLAG_HIDE_NAVIGATION_BAR; this stub keeps only two
 * values.
 */
public enum BarHide {
    /** Hides the status and navigation bars. */
    FLAG_HIDE_BAR,
    /** Shows both bars. */
    FLAG_SHOW_BAR
}
