package com.mq511.pduser.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter over sections: each section is a header row followed by its item rows. Subclasses
 * give the sections; list positions are mapped to (section, position in section) here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /** {section, position in section}; the position is -1 on a header row. */
    private int[] locate(int position) {
        int rest = position;
        for (int section = 0; section < getSectionCount(); section++) {
            if (rest == 0) {
                return new int[] { section, -1 };
            }
            rest--;
            int count = getCountForSection(section);
            if (rest < count) {
                return new int[] { section, rest };
            }
            rest -= count;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    /** The row's index within its section, or -1 for a section header. */
    public int getPositionInSectionForPosition(int position) {
        return locate(position)[1];
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getCountForSection(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? null : getItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? -1 : getItemId(at[0], at[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent)
                : getItemView(at[0], at[1], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /** Headers are not clickable. */
    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] >= 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
