package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.model.Country;

import java.util.List;

/**
 * The country picker: a list with group headers and an index of the groups; the lists are the
 * presenter's own, redrawn on notify.
 */
public interface ICountrySelectView {
    interface OnCountrySelectListener {
        void onCountrySelected(Country country);
    }

    /**
     * The view keeps these lists. Call the notify methods after changing them.
     */
    void setSidebarSections(List<String> sections);

    void setAdapterCountries(List<Country> countries);

    void setOnCountrySelectListener(OnCountrySelectListener listener);

    /**
     * Redraws the country list after it has changed.
     */
    void notifyCountryList();

    void notifySidebarSections();
}
