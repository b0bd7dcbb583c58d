/*
 * Fills a list widget with one TextView per entry, each showing a ChapterLink's title, and colours
 * the row at selectedIndex differently from the rest. getView reuses a TextView passed in for
 * recycling and otherwise builds a new one with padding scaled by screen density. selectedIndex is
 * a plain field, so after changing it the caller has to get the list redrawn, for example through
 * notifyDataSetChanged, before the new colour shows.
 */
package com.priratra.chengziqipao;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class TextListAdapter extends BaseAdapter {
    public final List items;
    /**
     * Row drawn in the highlight colour; the first row starts selected.
     */
    public int selectedIndex = 0;

    public TextListAdapter(List items) {
        this.items = items;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        // Ids are just positions, so an id follows the slot and not the item when the list
        // changes.
        return position;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        Context context;
        Resources resources;
        DisplayMetrics displayMetrics;
        float density;
        // Falls back to a density of 3.0 whenever any step from parent to its DisplayMetrics is
        // null.
        if (parent == null || (context = parent.getContext()) == null || (resources = context.getResources()) == null || (displayMetrics = resources.getDisplayMetrics()) == null) {
            density = 3.0f;
        } else {
            density = displayMetrics.density;
        }
        TextView tv = null;
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        }
        if (tv == null) {
            tv = new TextView(parent != null ? parent.getContext() : null);
            // Converts dp to pixels and rounds to the nearest pixel. At density 2.75, 20 dp is
            // 55.0 + 0.5, which truncates to 55, and 14 dp is 38.5 + 0.5, which gives 39. Only
            // newly built views get this padding and text size; recycled ones keep what they
            // already have.
            int pad = (int) ((20 * density) + 0.5f);
            int padV = (int) ((14 * density) + 0.5f);
            tv.setPadding(pad, padV, pad, padV);
            tv.setTextSize(16.0f);
        }
        // Every item must be a ChapterLink, or this throws ClassCastException.
        tv.setText(((ChapterLink) this.items.get(position)).title);
        // Highlights the selected row.
        tv.setTextColor(position == this.selectedIndex ? -14575885 : -13421773);
        return tv;
    }
}
