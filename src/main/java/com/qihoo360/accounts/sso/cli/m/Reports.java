/*
 * Collects report items and serializes them as one JSON array, with one object per item in the
 * order they were added.
 */
package com.qihoo360.accounts.sso.cli.m;

import com.qihoo360.accounts.api.auth.AccountReport;

import java.util.ArrayList;

import org.json.JSONArray;

public class Reports<T extends ReportItem> implements AccountReport {

    /**
     * Stays null until the first add, so hasData returns false until an item has been added.
     */
    private ArrayList<T> mData = null;

    private void createData() {
        if(mData == null) {
            mData = new ArrayList<T>();
        }
    }

    public void add(T item) {
        createData();
        mData.add(item);
    }

    public boolean hasData() {
        return mData != null && mData.size() > 0;
    }

    @Override
    public String toJson() {
        JSONArray json = new JSONArray(); 
        for(T item : mData) {
            json.put(item.toJsonObject());
            
        }
        return json.toString();
    }
}
