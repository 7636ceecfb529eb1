/*
 * Holds one statistic as a nested TransactionPsf, and both classes can pass through a Parcel.
 * Statistic writes the nested object with writeParcelable and reads it back with readParcelable.
 * TransactionPsf stores its one string itself.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Transaction statistics of a property over one period; only the price per area is read.
 */
public class Statistic implements Parcelable {

    private TransactionPsf transactionPsf;

    protected Statistic(Parcel in) {
        // The TransactionPsf class loader lets readParcelable find the nested class and its
        // CREATOR. A null that was written reads back as null.
        transactionPsf = in.readParcelable(TransactionPsf.class.getClassLoader());
    }

    public TransactionPsf getTransactionPsf() {
        return transactionPsf;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class along with its contents, which the readParcelable call
        // in the constructor relies on.
        dest.writeParcelable(transactionPsf, flags);
    }

    public static final Creator<Statistic> CREATOR = new Creator<Statistic>() {
        @Override
        public Statistic createFromParcel(Parcel in) {
            return new Statistic(in);
        }

        @Override
        public Statistic[] newArray(int size) {
            return new Statistic[size];
        }
    };

    /**
     * The average is kept as text, as received.
     */
    public static class TransactionPsf implements Parcelable {

        /**
         * Kept as text, so any number formatting or parsing is left to whoever reads it.
         */
        private String avg;

        protected TransactionPsf(Parcel in) {
            avg = in.readString();
        }

        public String getAvg() {
            return avg;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(avg);
        }

        public static final Creator<TransactionPsf> CREATOR = new Creator<TransactionPsf>() {
            @Override
            public TransactionPsf createFromParcel(Parcel in) {
                return new TransactionPsf(in);
            }

            @Override
            public TransactionPsf[] newArray(int size) {
                return new TransactionPsf[size];
            }
        };
    }
}
