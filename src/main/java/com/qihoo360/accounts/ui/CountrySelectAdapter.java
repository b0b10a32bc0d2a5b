/*
 * List adapter over a shared list of Country entries in which group entries act as headers: they
 * use a one-line row, cannot be clicked, and form the sections of the fast-scroll index, while
 * countries use a two-line row of name and code. The list is held by reference, so the adapter
 * shows whatever its owner puts in it once notified.
 */
package com.qihoo360.accounts.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * The country list: group header rows and countries (name and code); the header rows are its
 * sections.
 */
public class CountrySelectAdapter extends BaseAdapter implements SectionIndexer {
    private final List<Country> mCountries;

    /**
     * @param countries the list the presenter fills; call notifyDataSetChanged after a change
     */
    public CountrySelectAdapter(List<Country> countries) {
        mCountries = countries;
    }

    @Override
    public int getCount() {
        return mCountries.size();
    }

    @Override
    public Country getItem(int position) {
        return mCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two row types keep recycled views from mixing the one-line and two-line layouts, which
        // getView relies on when it reuses convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isGroup() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isGroup();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Country country = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(country.isGroup()
                    ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(country.getCountryName());
        // Header rows have no text2 view, so only country rows set the code.
        if (!country.isGroup()) {
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(country.getCountryCode());
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<String>();
        for (Country c : mCountries) {
            if (c.isGroup()) {
                sections.add(c.getGroupName());
            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int section = -1;
        for (int i = 0; i < mCountries.size(); i++) {
            // The counter moves only on headers, so the index-th header is found; with headers at
            // 0 and 5, section 1 maps to position 5, and an unknown section falls back to 0.
            if (mCountries.get(i).isGroup() && ++section == sectionIndex) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = -1;
        for (int i = 0; i <= position && i < mCountries.size(); i++) {
            if (mCountries.get(i).isGroup()) {
                section++;
            }
        }
        // Positions before the first header count as section 0; with headers at 0 and 5, position
        // 7 gives section 1.
        return Math.max(section, 0);
    }
}
