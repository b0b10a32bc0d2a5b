/*
 * Holds either a country of the phone-code picker or a group header; all fields are final. It
 * moves through a Parcel with its five fields written in the order createFromParcel reads them
 * back. The public four-argument constructor makes an ordinary entry with isGroup false.
 */
package com.qihoo360.accounts.ui.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of the picker: its name, phone code (for example "+86") and phone pattern, or a group
 * header row holding only the group's name.
 */
public class Country implements Parcelable {
    private final String mCountryName;
    private final String mCountryCode;
    private final String mPattern;
    private final String mGroupName;
    private final boolean mIsGroup;

    public Country(String countryName, String countryCode, String pattern, String groupName) {
        this(countryName, countryCode, pattern, groupName, false);
    }

    /**
     * A header row for the group of that name.
     */
    public Country(String groupName) {
        // getCountryName on a header returns the group name, and its code and pattern are empty
        // strings, not null.
        this(groupName, "", "", groupName, true);
    }

    private Country(String countryName, String countryCode, String pattern, String groupName, boolean isGroup) {
        mCountryName = countryName;
        mCountryCode = countryCode;
        mPattern = pattern;
        mGroupName = groupName;
        mIsGroup = isGroup;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getPattern() {
        return mPattern;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public boolean isGroup() {
        return mIsGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCountryName);
        dest.writeString(mCountryCode);
        dest.writeString(mPattern);
        dest.writeString(mGroupName);
        // The flag is written as 1 or 0, and any non-zero value is read back as true.
        dest.writeInt(mIsGroup ? 1 : 0);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four readString calls take the
            // strings in the order writeToParcel wrote them, followed by the flag.
            return new Country(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() != 0);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
