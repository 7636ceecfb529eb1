package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.dormefen.android.apps.R;

/**
 * Simple sort option generator factory
 * 
 * ie: generate, Map choice, sort & order by different type of listing
 * 
 */
public class SortChoice implements Parcelable {
    private final String mSort;
    private final String mOrder;

    private SortChoice(String sort, final String order) {
        mSort = sort;
        mOrder = order;
    }

    public String getSortKey() {
        return mSort;
    }

    public String getSortOrder() {
        return mOrder;
    }

    /**
     * Generate a map for displaying search sort options and their corresponding sort choice
     * (sort + order) depending on user search type i.e. rent, sale
     * 
     * @param context
     * @param forSale
     * @return a mapping of display string to SortChoice objects
     */
    public static Pair<String[], SortChoice[]> generateSearch(Context context, boolean forSale) {
        // Sale and rent read separate resource arrays, so their option lists can differ in length
        // and content.
        return forSale ? generate(context,
                R.array.search_sale_sort_values,
                R.array.search_sale_order_values,
                R.array.search_sale_sort_options)
                : generate(context,
                        R.array.search_rent_sort_values,
                        R.array.search_rent_order_values,
                        R.array.search_rent_sort_options);
    }

    /**
     * Generate a map for displaying saved properties sort options and their corresponding sort
     * choice (sort + order)
     * 
     * @param context
     * @return a mapping of display string to SortChoice objects
     */
    public static Pair<String[], SortChoice[]> generateSavedProperties(Context context) {
        return generate(context,
                R.array.saved_properties_sort_values,
                R.array.saved_properties_order_values,
                R.array.saved_properties_sort_options);
    }

    /**
     * Generate a map for displaying new project search sort options
     * 
     * @param context
     * @return a mapping of display string to SortChoice objects
     */
    public static Pair<String[], SortChoice[]> generateNewProject(Context context) {
        return generate(context,
                R.array.new_project_sale_sort_values,
                R.array.new_project_sale_order_values,
                R.array.new_project_sale_sort_options);
    }

    /**
     * The three arrays are parallel by index: the sort key, order and display text at i form one
     * option. Mismatched lengths throw IllegalArgumentException. The order text itself is never
     * checked.
     */
    private static Pair<String[], SortChoice[]> generate(Context context,
            int sortResId, int orderResId, int descriptionResId) {
        String[] entriesSort = context.getResources().getStringArray(sortResId);
        String[] entriesOrder = context.getResources().getStringArray(orderResId);
        String[] entriesDescription = context.getResources().getStringArray(descriptionResId);

        if (entriesSort.length != entriesOrder.length
                || entriesSort.length != entriesDescription.length) {
            throw new IllegalArgumentException("Expect same number of sort, order and description");
        }

        SortChoice[] objects = new SortChoice[entriesSort.length];
        for (int i = 0; i < objects.length; i++) {
            // An empty sort value leaves null at that index while its description stays. The
            // returned choices array can therefore hold nulls at any position.
            if (!TextUtils.isEmpty(entriesSort[i])) {
                objects[i] = new SortChoice(entriesSort[i], entriesOrder[i]);
            }
        }
        // First holds the display strings, second the choices, at matching indexes.
        return Pair.<String[], SortChoice[]> create(entriesDescription, objects);
    }

    public static final Parcelable.Creator<SortChoice> CREATOR =
            new Parcelable.Creator<SortChoice>() {
                @Override
                public SortChoice createFromParcel(Parcel source) {
                    return new SortChoice(source);
                }

                @Override
                public SortChoice[] newArray(int size) {
                    return new SortChoice[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in SortChoice(Parcel).
        dest.writeString(mSort);
        dest.writeString(mOrder);
    }

    protected SortChoice(Parcel in) {
        this.mSort = in.readString();
        this.mOrder = in.readString();
    }
}
