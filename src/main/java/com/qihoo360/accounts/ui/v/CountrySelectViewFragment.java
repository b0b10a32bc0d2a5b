/*
 * Shows the country list with an index sidebar. onCreateView ties the sidebar to the list and its
 * header view. The presenter then supplies the countries and sections, and a tap hands the tapped
 * Country back through the listener the presenter set.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.CountrySelectAdapter;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.CountrySelectPresenter;
import com.qihoo360.accounts.ui.base.v.ICountrySelectView;
import com.qihoo360.accounts.ui.widget.Sidebar;

import java.util.List;

/**
 * 选择国家和地区 (qihoo_account_select_country): the list with its group index.
 */
public class CountrySelectViewFragment extends ViewFragment implements ICountrySelectView {
    private ListView mList;
    private Sidebar mSidebar;
    private CountrySelectAdapter mAdapter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View root = inflater.inflate(R.layout.qihoo_accounts_country_select, container, false);
        initTitleBar(root, null, R.string.qihoo_accounts_select_country_title);
        mList = root.findViewById(R.id.qihoo_accounts_country_list);
        mSidebar = root.findViewById(R.id.qihoo_accounts_sidebar);
        // The sidebar gets the list and its header before any sections arrive, and
        // setSidebarSections and notifySidebarSections rely on mSidebar from here.
        mSidebar.setListView(mList);
        mSidebar.setHeader((TextView) root.findViewById(R.id.qihoo_accounts_sidebar_header));
        return root;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new CountrySelectPresenter();
    }

    @Override
    public void setSidebarSections(List<String> sections) {
        mSidebar.setSections(sections);
    }

    @Override
    public void setAdapterCountries(List<Country> countries) {
        // Each call replaces any earlier adapter. notifyCountryList and the tap handler both need
        // this to have run once, because mAdapter is null until then.
        mAdapter = new CountrySelectAdapter(countries);
        mList.setAdapter(mAdapter);
    }

    @Override
    public void setOnCountrySelectListener(final OnCountrySelectListener listener) {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAdapter is read at tap time, so taps use the adapter set last. position maps
                // straight to its item because no header view is added to the list.
                listener.onCountrySelected(mAdapter.getItem(position));
            }
        });
    }

    @Override
    public void notifyCountryList() {
        // Redraws the list from the current adapter without creating a new one.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifySidebarSections() {
        mSidebar.notifyDataSetChanged();
    }
}
