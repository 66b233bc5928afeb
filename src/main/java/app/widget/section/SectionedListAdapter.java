/*
 * Flattens subclass-supplied sections into the single row sequence a ListView expects, with one
 * header row before each section's items. Subclasses report section sizes and build the views.
 * getCount, getItem, getItemId and getView translate each flat position back to a section and an
 * index within it. Every translation walks the sections from the first one, so a lookup costs time
 * in proportion to the section count and always reflects the current sizes.
 */
package app.widget.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * One list of sections: each section is a header row followed by its item rows. With sections of
 * 2 and 3 items, positions 0 and 3 are headers, 1-2 and 4-6 are items.
 */
public abstract class SectionedListAdapter extends BaseAdapter {
    /**
     * Both type values stay below getViewTypeCount(), as BaseAdapter requires, so the list
     * recycles header views and item views in separate pools.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // The extra one counts the header row, so an empty section still yields a row; sizes 2
            // and 3 give 3 + 4 = 7.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /** Null for a header row. */
    @Override
    public Object getItem(int position) {
        if (isSectionHeader(position)) {
            return null;
        }
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    /** -1 for a header row. */
    @Override
    public long getItemId(int position) {
        if (isSectionHeader(position)) {
            return -1;
        }
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The section is looked up before the header test because header rows need it too.
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /** The section holding this row (its header or one of its items); -1 past the end. */
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // Each section spans [start, end) with its header at start; with sizes 2 and 3 the
            // ranges are [0,3) and [3,7).
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /** The item's index inside its section; -1 for a header row or past the end. */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                // Subtracting one skips the header: position 5 in [3,7) gives 1, and the header at
                // 3 gives -1.
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            if (position == start) {
                return true;
            }
            start += getCountForSection(i) + 1;
        }
        return false;
    }
}
