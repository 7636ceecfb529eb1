/*
 * Holds five Statistic values for the 3, 6, 12, 18 and 24 month windows and moves them across a
 * Parcel. The class's sole constructor takes a Parcel, so instances are rebuilt through CREATOR
 * from data written by writeToParcel, and the getters hand back the stored references. Both
 * methods handle the fields in the same order.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Statistics implements Parcelable {

    private Statistic last3months;
    private Statistic last6months;
    private Statistic last12months;
    private Statistic last18months;
    private Statistic last24months;

    public Statistics(Parcel source) {
        // Reads must follow the write order in writeToParcel; swapping two lines would load, for
        // example, the 6-month values into last3months. Statistic's class loader is passed so the
        // nested Parcelable type can be resolved.
        this.last3months = source.readParcelable(Statistic.class.getClassLoader());
        this.last6months = source.readParcelable(Statistic.class.getClassLoader());
        this.last12months = source.readParcelable(Statistic.class.getClassLoader());
        this.last18months = source.readParcelable(Statistic.class.getClassLoader());
        this.last24months = source.readParcelable(Statistic.class.getClassLoader());
    }

    public static final Parcelable.Creator<Statistics> CREATOR =
            new Parcelable.Creator<Statistics>() {

                @Override
                public Statistics[] newArray(int size) {
                    return new Statistics[size];
                }

                @Override
                public Statistics createFromParcel(Parcel source) {
                    return new Statistics(source);
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here mirrors the Parcel constructor, and changing one side without the other
        // shifts every window after the change.
        dest.writeParcelable(last3months, 1);
        dest.writeParcelable(last6months, 1);
        dest.writeParcelable(last12months, 1);
        dest.writeParcelable(last18months, 1);
        dest.writeParcelable(last24months, 1);
    }

    public Statistic getLast3months() {
        return last3months;
    }

    public Statistic getLast6months() {
        return last6months;
    }

    public Statistic getLast12months() {
        return last12months;
    }

    public Statistic getLast18months() {
        return last18months;
    }

    public Statistic getLast24months() {
        return last24months;
    }
}
