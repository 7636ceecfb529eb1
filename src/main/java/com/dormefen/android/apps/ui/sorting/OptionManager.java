/*
 * Builds the lists of choices shown in the filter dialogs, where each OptionItem pairs the name()
 * of a BedroomFilters or FloorFilters constant, as its tag, with a title read from a string
 * resource. Callers turn a picked item back into its constant with valueOf(tag), so tags must stay
 * equal to the constant names. Each call builds a fresh list, and nothing is cached between calls.
 */
package com.dormefen.android.apps.ui.sorting;

import android.content.Context;

import com.dormefen.android.apps.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OptionManager {

    /**
     * Read by every OptionItem constructor to resolve titles, and set only by the manager's
     * constructor.
     */
    Context mContext;

    public OptionManager(Context context) {
        mContext = context;
    }

    public List<OptionItem> getBedroomFilters(boolean isForRent, boolean isFromTransaction) {
        return initBedroomFilters(isForRent, isFromTransaction);
    }

    private List<OptionItem> initBedroomFilters(boolean isForRent, boolean isFromTransaction) {
        List<OptionItem> options = Collections.synchronizedList(new LinkedList<>());
        // Any
        options.add(new OptionItem(BedroomFilters.ANY.name(), R.string.ANDROID_ANY));

        // ROOM_RENTAL appears only for rentals outside the transaction screen, and STUDIO only
        // outside it; for example (true, true) gives five items, ANY and 1 to 4+, while (true,
        // false) gives seven.
        if (isForRent && !isFromTransaction) {
            options.add(new OptionItem(BedroomFilters.ROOM_RENTAL.name(), R.string.bedrooms_filter_room_rental));
        }
        if (!isFromTransaction) {
            options.add(new OptionItem(BedroomFilters.STUDIO.name(), R.string.bedrooms_filter_studio));
        }
        options.add(new OptionItem(BedroomFilters.BEDROOMS_1.name(), R.string.bedrooms_filter_bedrooms_1));
        options.add(new OptionItem(BedroomFilters.BEDROOMS_2.name(), R.string.bedrooms_filter_bedrooms_2));
        options.add(new OptionItem(BedroomFilters.BEDROOMS_3.name(), R.string.bedrooms_filter_bedrooms_3));
        options.add(new OptionItem(BedroomFilters.BEDROOMS_4_PLUS.name(), R.string.bedrooms_filter_bedrooms_4));

        return options;
    }

    public List<OptionItem> getFloorFilters() {
        return initFloorFilters();
    }

    private List<OptionItem> initFloorFilters() {
        List<OptionItem> options = Collections.synchronizedList(new LinkedList<>());
        // Default
        options.add(new OptionItem(FloorFilters.ANY.name(), R.string.ANDROID_ANY));
        options.add(new OptionItem(FloorFilters.LEVEL_1_TO_5.name(), R.string.floor_filter_1));
        options.add(new OptionItem(FloorFilters.LEVEL_6_TO_10.name(), R.string.floor_filter_2));
        options.add(new OptionItem(FloorFilters.LEVEL_11_TO_20.name(), R.string.floor_filter_3));
        options.add(new OptionItem(FloorFilters.LEVEL_21_AND_ABOVE.name(), R.string.floor_filter_4));

        return options;
    }


    /**
     * Inner, non-static class, so its constructor can read the enclosing manager's mContext; the
     * title is resolved once, when the item is built, and stays fixed afterwards.
     */
    public class OptionItem {
        private final String tag;
        private final String title;

        OptionItem(String tag, int titleId) {
            this.tag = tag;
            this.title = mContext.getString(titleId);
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "title:" + title + ", tag:" + tag;
        }
    }
}
