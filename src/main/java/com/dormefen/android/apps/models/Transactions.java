package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * One page of condo transactions with the paging metadata of the answer.
 */
public class Transactions implements Parcelable {

    private Metadata metadata;
    private Transaction[] response;

    protected Transactions(Parcel in) {
        metadata = in.readParcelable(Metadata.class.getClassLoader());
        response = in.createTypedArray(Transaction.CREATOR);
    }

    public Transaction[] getResponse() {
        return response;
    }

    /**
     * True while pages after this one hold more transactions, e.g. page 1 of 50 with 120 in total.
     * Without metadata there is no next page.
     */
    public boolean hasMore() {
        return metadata != null && metadata.getPage() * metadata.getLimit() < metadata.getTotal();
    }

    /**
     * Adds a later page's rows after these and takes its paging metadata, so that one object holds
     * every page loaded so far.
     */
    public Transactions append(Transactions page) {
        if (page.response != null) {
            int length = response.length;
            response = Arrays.copyOf(response, length + page.response.length);
            System.arraycopy(page.response, 0, response, length, page.response.length);
        }
        metadata = page.metadata;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(metadata, flags);
        dest.writeTypedArray(response, flags);
    }

    public static final Creator<Transactions> CREATOR = new Creator<Transactions>() {
        @Override
        public Transactions createFromParcel(Parcel in) {
            return new Transactions(in);
        }

        @Override
        public Transactions[] newArray(int size) {
            return new Transactions[size];
        }
    };
}
