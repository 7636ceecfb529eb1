/*
 * Fills a location autocomplete list from three sources: recent locations read from a content
 * provider, suggestions fetched over the network, and popular searches from a string array. Header
 * rows and an "empty" marker row are mixed in among them. getFilter hands out RecentFilter. Its
 * publishResults clears the list, adds recent items, then runs AutoSuggestFilter on the same text,
 * which appends suggestions or the popular/empty fallback. mQueryString is set by
 * AutoSuggestFilter and is read both to highlight matches and to drop stale results. The Context
 * must implement NetworkEnabled, because both filters cast it to issue requests.
 */
package com.dormefen.android.apps.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.AutoSuggestRequest;
import com.dormefen.android.apps.models.AutoSuggestItem;
import com.dormefen.android.apps.models.ISearchCriteriaLocation;
import com.dormefen.android.apps.models.SearchCriteriaLocation;
import com.dormefen.android.apps.ui.BaseArrayAdapter;
import com.dormefen.android.apps.ui.NetworkEnabled;
import com.dormefen.android.apps.util.LogUtils;
import com.dormefen.android.apps.util.StringUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.sqlite.ObroLioContract;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Custom adapter to be used by logic on then the location autocompleter gets a name/location
 * <p/>
 */
public class AutoSuggestAdapter extends BaseArrayAdapter<ISearchCriteriaLocation> implements Filterable {

    /**
     * Log tag used when a suggestion request fails.
     */
    static final String TAG = AutoSuggestAdapter.class.getSimpleName();
    /**
     * Queries shorter than this send no network request. One this long that finds nothing shows
     * the Empty marker.
     */
    private static final int MIN_INPUT_LENGTH = 2;
    /**
     * At most this many popular searches are listed.
     */
    private static final int POPULAR_COUNT = 2;

    private final RecentFilter mRecentFilter;
    /**
     * Suggestion filter, started only from RecentFilter.publishResults, never handed out directly.
     */
    final Filter mFilter;
    final AutoSuggestRequest.RequestType mRequestType;
    /**
     * Last text seen by AutoSuggestFilter. It is written on the filter's worker thread and read on
     * the UI thread.
     */
    String mQueryString;
    private LayoutInflater mInflater;
    final String mLanguage;
    /**
     * Section used to look up recent locations. It is null for request types other than
     * residential or commercial, which turns recent lookups off.
     */
    final String mSection;

    /**
     * Creates a new class.
     *
     * @param context     {@link Context} to attach this class
     * @param requestType {@link com.dormefen.android.apps.http.AutoSuggestRequest.RequestType}
     */
    public AutoSuggestAdapter(final Context context, final AutoSuggestRequest.RequestType requestType) {
        super(context, R.layout.auto_suggest_item);
        // Both filters cast getContext() to NetworkEnabled, so the constructor rejects any other
        // Context up front.
        if (!(context instanceof NetworkEnabled)) {
            throw new IllegalArgumentException("Context must be an instance of NetworkEnabled");
        }
        mRequestType = requestType;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRecentFilter = new RecentFilter();
        mFilter = new AutoSuggestFilter();

        mLanguage = UserPreferenceUtil.getDefaultLanguage(context);
        switch (requestType) {
            case ResidentialSearch:
                mSection = "residential";
                break;
            case CommercialSearch:
                mSection = "commercial";
                break;
            default:
                mSection = null;
                break;
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        final ISearchCriteriaLocation item = getItem(position);
        // Header and Empty rows get their own layouts. The Empty layout is inflated fresh each
        // time and ignores convertView.
        if (item instanceof Header) {
            view = getHeaderView(position, convertView, parent);
        } else if (item instanceof Empty) {
            view = mInflater.inflate(R.layout.auto_suggest_empty, parent, false);
        } else {
            final ViewHolder viewHolder;
            // getItemViewType keeps each row type apart, so a recycled convertView here is always
            // an item row with a ViewHolder tag.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.auto_suggest_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.condo_auto_suggest);
                viewHolder.type = (TextView) view.findViewById(R.id.condo_auto_suggest_type);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            final String displayText = item.getLabel();
            final String title = (displayText != null) ? displayText : "";
            final SpannableString wordToSpan = new SpannableString(title);
            // Highlights the first case-insensitive match of the query. For example, title
            // "Orchard Road" with query "road" gives startPos 8 and spans 8 to 12.
            if (!TextUtils.isEmpty(mQueryString)) {
                final int startPos = title.toLowerCase(Locale.US).indexOf(mQueryString.toLowerCase(Locale.US));
                if (startPos >= 0) {
                    final int color = ContextCompat.getColor(getContext(), R.color.accent);
                    final ForegroundColorSpan fcs = new ForegroundColorSpan(color);
                    wordToSpan.setSpan(fcs, startPos, startPos + mQueryString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            viewHolder.title.setText(wordToSpan);
            viewHolder.type.setText(item.getType(getContext()));

            // A recent item takes its icon from the location it wraps when that location is an
            // AutoSuggestItem.
            final AutoSuggestItem autoSuggestItem;
            if (item instanceof AutoSuggestItem) {
                autoSuggestItem = (AutoSuggestItem) item;
            } else if (item instanceof RecentItem &&
                    ((RecentItem) item).getLocation() instanceof AutoSuggestItem) {
                autoSuggestItem = (AutoSuggestItem) ((RecentItem) item).getLocation();
            } else {
                autoSuggestItem = null;
            }
            // Non-AutoSuggestItem locations, and object types without their own icon, use the
            // generic location icon.
            int drawableId = R.drawable.ic_location;
            if (autoSuggestItem != null) {
                switch (autoSuggestItem.getObjectType()) {
                    case SCHOOL:
                        drawableId = R.drawable.ic_school;
                        break;
                    case TRANSPORTATION:
                    case MRT_STATION:
                        drawableId = R.drawable.ic_mrt;
                        break;
                    case PROPERTY:
                        drawableId = R.drawable.ic_propertyname;
                        break;
                    default:
                        drawableId = R.drawable.ic_location;
                        break;
                }
            }
            final Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
            viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        return view;
    }

    /**
     * A recycled convertView here comes from another header row, because headers have view type 0.
     */
    private View getHeaderView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.auto_suggest_header, parent, false);
        } else {
            view = convertView;
        }
        final TextView textView = (TextView) view.findViewById(R.id.text_view);
        final ISearchCriteriaLocation item = getItem(position);
        textView.setText(item.getLabel());
        return view;
    }

    /**
     * Returns 0 for headers, 1 for the empty marker and 2 for everything else, which fits the
     * count of 3 below.
     */
    @Override
    public int getItemViewType(final int position) {
        final ISearchCriteriaLocation item = getItem(position);
        final int result;
        if (item instanceof Header) {
            result = 0;
        } else if (item instanceof Empty) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Header and empty marker rows cannot be selected.
     */
    @Override
    public boolean isEnabled(final int position) {
        final ISearchCriteriaLocation item = getItem(position);
        return (!(item instanceof Header) && !(item instanceof Empty));
    }

    /**
     * Filtering always starts with RecentFilter, which then triggers the suggestion filter.
     */
    @Override
    public Filter getFilter() {
        return mRecentFilter;
    }

    /**
     * Rebuilds a stored location from its saved class name and JSON. Only the three known classes
     * are accepted. An unknown class or JSON that Gson rejects yields null, and the caller skips
     * that row.
     */
    RecentItem fromLocalStorage(final String query, final String clazz, final String data) {
        Class<? extends ISearchCriteriaLocation> locationClass = null;
        if (TextUtils.equals(AutoSuggestItem.class.getName(), clazz)) {
            locationClass = AutoSuggestItem.class;
        } else if (TextUtils.equals(PopularItem.class.getName(), clazz)) {
            locationClass = PopularItem.class;
        } else if (TextUtils.equals(SearchCriteriaLocation.class.getName(), clazz)) {
            locationClass = SearchCriteriaLocation.class;
        }
        ISearchCriteriaLocation item = null;
        if (locationClass != null) {
            try {
                item = new GsonBuilder().create().fromJson(data, locationClass);
            } catch (JsonSyntaxException ex) {
                item = null;
            }
        }
        return item == null ? null : RecentItem.makeRecentItem(query, item);
    }

    /**
     * Shows the popular searches when there is no query string, or an empty marker when a query
     * of at least MIN_INPUT_LENGTH characters found nothing.
     */
    void showEmptyView() {
        // With no query, the list gets a popular-searches header and up to POPULAR_COUNT entries.
        // A query of length 1 adds nothing. A query of 2 or more characters adds the Empty marker.
        if (TextUtils.isEmpty(mQueryString)) {
            final String[] array = getContext().getResources().getStringArray(R.array.popular_searches);
            add(new Header(getContext().getString(R.string.popular_searches)));
            for (int i = 0; i < array.length && i < POPULAR_COUNT; i++) {
                // Each entry must split on "|" into exactly four fields: label, code, object type
                // and display value. Any other entry is skipped but still counts toward the
                // POPULAR_COUNT limit.
                final String[] fields = StringUtils.split(array[i], "\\|");
                if (fields != null && fields.length == 4) {
                    add(PopularItem.makePopularItem(fields[0], fields[1], fields[2], fields[3]));
                }
            }
        } else if (mQueryString.length() >= MIN_INPUT_LENGTH) {
            add(new Empty());
        }
    }

    private static class ViewHolder {
        TextView title;
        TextView type;

    }

    /**
     * Marker row shown when a query found no suggestions.
     */
    private static class Empty extends AutoSuggestItem {
        public static final Parcelable.Creator<AutoSuggestAdapter.Empty> CREATOR =
                new Parcelable.Creator<AutoSuggestAdapter.Empty>() {
                    @Override
                    public AutoSuggestAdapter.Empty createFromParcel(final Parcel source) {
                        return new AutoSuggestAdapter.Empty(source);
                    }

                    @Override
                    public AutoSuggestAdapter.Empty[] newArray(final int size) {
                        return new AutoSuggestAdapter.Empty[size];
                    }
                };

        Empty(final Parcel source) {
            super(source);
        }

        Empty() {
            // NONE keeps the marker off the typed icon branches in getView.
            objectType = ObjectType.NONE;
        }

    }

    /**
     * Non-selectable section title, whose display text is the header string.
     */
    private static class Header extends AutoSuggestItem {
        public static final Parcelable.Creator<Header> CREATOR =
                new Parcelable.Creator<Header>() {
                    @Override
                    public Header createFromParcel(final Parcel source) {
                        return new Header(source);
                    }

                    @Override
                    public Header[] newArray(final int size) {
                        return new Header[size];
                    }
                };

        Header(final Parcel source) {
            super(source);
        }

        Header(final String header) {
            displayText = header;
            objectType = ObjectType.NONE;
        }

    }

    private class AutoSuggestFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            FilterResults filterResults;
            // A null constraint leaves mQueryString unchanged and returns no results.
            if (constraint == null) {
                filterResults = null;
            } else {
                // Stored before the length check, so highlighting and the stale check in
                // publishResults follow even short input.
                mQueryString = constraint.toString();
                if (mQueryString.length() < MIN_INPUT_LENGTH) {
                    filterResults = null;
                } else {
                    ((NetworkEnabled) getContext()).cancelAllRequestWithTag(getClass().getName());
                    final AutoSuggestRequest request = AutoSuggestRequest.createInstance(getContext(),
                            mQueryString, mRequestType);
                    if (!((NetworkEnabled) getContext()).addNewRequestWithTag(request, getClass().getName())) {
                        filterResults = null;
                    } else {
                        final AutoSuggestItem[] autoSuggestArray;
                        try {
                            // Blocks until the response arrives. Filter runs performFiltering on a
                            // worker thread. An IOException or a null array is treated as no
                            // results.
                            autoSuggestArray = ((NetworkEnabled) getContext()).get(request);
                            if (autoSuggestArray != null) {
                                filterResults = new FilterResults();
                                filterResults.values = autoSuggestArray;
                                filterResults.count = autoSuggestArray.length;
                            } else {
                                filterResults = null;
                            }
                        } catch (final IOException ex) {
                            LogUtils.e(TAG, ex.toString());
                            filterResults = null;
                        }
                    }
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(final CharSequence queryString,
                final Filter.FilterResults filterResults) {
            // Results for text that has since been replaced are ignored. For example, results for
            // "or" arriving after "orc" was typed are dropped.
            if (TextUtils.equals(mQueryString, queryString)) {
                // Notifications are paused so that the header and all items cause a single refresh
                // at the end.
                setNotifyOnChange(false);
                if (filterResults != null && filterResults.count > 0) {
                    final String suggestions = getContext().getString(R.string.suggestions);
                    add(new Header(suggestions)); // notifyDataSetChanged is not call here
                    addItems((AutoSuggestItem[]) filterResults.values); // notifyDataSetChanged is not call here
                } else if (isEmpty()) {
                    showEmptyView();
                }
                setNotifyOnChange(true);
                notifyDataSetChanged();
            }
        }
    }

    private class RecentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults filterResults;
            // Recent locations are loaded only for empty input and a known section. Typed text
            // returns null, so the list is just cleared.
            if (TextUtils.isEmpty(mSection) || !TextUtils.isEmpty(constraint)) {
                filterResults = null;
            } else {
                final List<ISearchCriteriaLocation> recentList = new ArrayList<>();

                final Cursor cursor = getContext().getContentResolver().query(
                        ObroLioContract.RecentLocations.CONTENT_URI, null,
                        "locale=? AND section=?",
                        new String[]{mLanguage, mSection}, "_id DESC");
                if (cursor.moveToFirst()) {
                    do {
                        final String query = cursor.getString(
                                cursor.getColumnIndexOrThrow("query"));
                        final String clazz = cursor.getString(
                                cursor.getColumnIndexOrThrow("class"));
                        final String data = cursor.getString(
                                cursor.getColumnIndexOrThrow("data"));
                        // Rows whose class or data cannot be restored are left out of the list.
                        final ISearchCriteriaLocation recentItem = fromLocalStorage(query, clazz, data);
                        if (recentItem != null) {
                            recentList.add(recentItem);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                filterResults = new FilterResults();
                filterResults.values = recentList;
                filterResults.count = recentList.size();
            }
            return filterResults;
        }

        /**
         * Runs for every constraint. It always clears the list and then chains to the suggestion
         * filter, so recent items come first and suggestions are appended after them.
         */
        @Override
        protected void publishResults(final CharSequence constraint,
                final Filter.FilterResults filterResults) {
            setNotifyOnChange(false);
            clear();
            if (filterResults != null && filterResults.count > 0) {
                add(new Header(getContext().getString(R.string.recent)));
                addItems((List<ISearchCriteriaLocation>) filterResults.values);
            }
            setNotifyOnChange(true);
            notifyDataSetChanged();
            mFilter.filter(constraint);
        }
    }

    /**
     * Popular search entry built from a string-array line. It adds a local type that is written to
     * the parcel after the parent's fields.
     */
    public static class PopularItem extends AutoSuggestItem {
        private static final String TYPE_POPULAR = "popular";
        private String localType;
        public static final Parcelable.Creator<PopularItem> CREATOR =
                new Parcelable.Creator<PopularItem>() {

                    @Override
                    public PopularItem createFromParcel(final Parcel source) {
                        return new PopularItem(source);
                    }

                    @Override
                    public PopularItem[] newArray(final int size) {
                        return new PopularItem[size];
                    }
                };

        static PopularItem makePopularItem(final String label, final String code,
                final String type, final String value) {
            final PopularItem item = new PopularItem(TYPE_POPULAR);
            item.displayText = label;
            // valueOf throws IllegalArgumentException when the type field is not an ObjectType
            // constant name.
            item.objectType = ObjectType.valueOf(type);
            item.objectId = code;
            item.displayType = value;
            return item;
        }

        PopularItem(final Parcel source) {
            super(source);
            // Read after the parent's fields, matching the order used in writeToParcel.
            localType = source.readString();
        }

        private PopularItem(final String type) {
            super();
            localType = type;
        }

        public String getLocalType() {
            return localType;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(localType);
        }
    }

    /**
     * Wraps a stored location together with the query that found it. The list shows the query as
     * the label and the wrapped location's type.
     */
    public static class RecentItem implements ISearchCriteriaLocation {
        private static final String TYPE_RECENT = "recent";
        private ISearchCriteriaLocation location;
        private String query;
        private String localType;
        public static final Parcelable.Creator<RecentItem> CREATOR =
                new Parcelable.Creator<RecentItem>() {
                    @Override
                    public RecentItem createFromParcel(final Parcel source) {
                        return new RecentItem(source);
                    }

                    @Override
                    public RecentItem[] newArray(final int size) {
                        return new RecentItem[size];
                    }
                };

        static RecentItem makeRecentItem(final String query, ISearchCriteriaLocation item) {
            final RecentItem recentItem = new RecentItem(TYPE_RECENT);
            recentItem.query = query;
            recentItem.location = item;
            return recentItem;
        }

        /**
         * Reads in the order writeToParcel writes: local type, query, location class name, then
         * the location itself.
         */
        public RecentItem(Parcel source) {
            localType = source.readString();
            query = source.readString();
            try {
                final Class<?> clazz = Class.forName(source.readString());
                // The location's own class loader is passed so that readParcelable can resolve
                // that class's CREATOR.
                final ClassLoader classLoader = clazz.getClassLoader();
                location = source.readParcelable(classLoader);
            } catch (ClassNotFoundException ex) {
                // no location was written, so it stays null
            }
        }

        private RecentItem(String type) {
            localType = type;
        }

        @Override
        public String getLabel() {
            // The label is the saved query, not the wrapped location's label.
            return query;
        }

        @Override
        public String getType(final Context context) {
            // Type text comes from the wrapped location.
            return location.getType(context);
        }

        public String getLocalType() {
            return localType;
        }

        public ISearchCriteriaLocation getLocation() {
            return location;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(localType);
            dest.writeString(query);
            // The class name is written first so the reading constructor can get a class loader
            // before reading the location.
            dest.writeString(location == null ? "" : location.getClass().getName());
            dest.writeParcelable(location, flags);
        }
    }

}
