/*
 * Subclass of StoreNvFragment whose only change is the list of blocks it supplies through
 * blockIds.
 */
package com.alreren.yeshiw.ui.fragment;

/**
 * 男生 tab: the same page as StoreNvFragment, filled from blocks 7 to 12.
 */
public class StoreNanFragment extends StoreNvFragment {

    @Override
    public String[] blockIds() {
        return new String[]{"7", "8", "9", "10", "11", "12"};
    }
}
