/*
 * Builds default, saved and last-used SearchCriteria and reads search-filter options from app
 * configuration and resources. Saved criteria are Gson JSON in shared preferences under keys from
 * getSharedPreferencesKey. saveSearchCriteria writes that JSON, the group's last listing type and
 * a LAST_SEARCH pointer to the key on a background AsyncTask, then records the search location
 * through the content resolver. getSavedSearchCriteria, getLastSearchCriteria and
 * getLastSearchListingType read those keys back, falling back to defaults or null.
 * getOptionCombination walks a nested configuration JSON object down to an array of option names.
 */
package com.dormefen.android.apps.ui.search;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.ISearchCriteriaLocation;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SearchCriteria.ListingType;
import com.dormefen.android.apps.util.SharedPreferencesUtil;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.sqlite.ObroLioContract;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGConfigSearchFilter {

    private static final String OPTIONS_DEFAULT = "OPTIONS_DEFAULT";
    private static final String OPTIONS_MORE = "OPTIONS_MORE";

    private static final String LISTING_TYPE_ROOM_RENTAL = "ROOMRENTAL";
    private static final String LISTING_TYPE_SALE = "SALE";

    public static final String SEARCH_FILTER = "SEARCHFILTER";
    private static final String SEARCH_FILTER_PROPERTYTYPEGROUP = "SEARCHFILTER_PROPETYTYPEGROUP";
    /**
     * Filled with the upper-case listing key, e.g. "SALE" gives
     * "SEARCHFILTER_PROPETYTYPEGROUP_SALE".
     */
    private static final String SEARCH_FILTER_PROPERTYTYPEGROUP_LISTINGTYPE = "SEARCHFILTER_PROPETYTYPEGROUP_%s";

    /**
     * Default filter.
     */
    public static SearchCriteria getDefaultSearchCriteria() {
        return getDefaultSearchCriteria(null);
    }

    /**
     * Only "rent" or "sale", in any case, are applied, and they are passed on with their original
     * casing; null or any other value keeps the listing type set by newResidential.
     */
    public static SearchCriteria getDefaultSearchCriteria(String listingType) {
        SearchCriteria searchCriteria = SearchCriteria.newResidential();
        if ("rent".equalsIgnoreCase(listingType) || "sale".equalsIgnoreCase(listingType)) {
            searchCriteria.setListingType(listingType);
        }
        return searchCriteria;
    }

    public static SearchCriteria getDefaultSearchCriteria(Context context, SearchCriteria.GroupType groupType, SearchCriteria.ListingType listingType) {
        SearchCriteria criteria;
        // groupType must not be null, since switching on a null enum throws; Residential and any
        // other value get the residential default.
        switch (groupType) {
            case Commercial:
                criteria = SearchCriteria.newCommercial(context);
                break;
            case All:
                criteria = SearchCriteria.newInstance();
                break;
            default:
                criteria = getDefaultSearchCriteria();
                break;
        }
        // Only ListingType.sale maps to "sale"; every other value, null included, becomes "rent".
        criteria.setListingType(ListingType.sale.equals(listingType) ? "sale" : "rent");
        return criteria;
    }

    /**
     * Reads the option combination from the search filter configuration JSON.
     * Returns null when the configuration has no matching entry.
     */
    public static SearchCriteria.OptionType[] getOptionCombination(Context context, String listingType, String propertyType, boolean isMore, boolean isRoomRecommended) {
        String listingTypeKey;
        // An empty listing type always reads the SALE entry, even when isRoomRecommended is true.
        if (TextUtils.isEmpty(listingType)) {
            listingTypeKey = LISTING_TYPE_SALE;
        } else {
            // Locale.US keeps upper-casing independent of the device locale.
            listingTypeKey = isRoomRecommended ? LISTING_TYPE_ROOM_RENTAL : listingType.toUpperCase(Locale.US);
        }

        try {
            // Path: SEARCHFILTER, then SEARCHFILTER_PROPETYTYPEGROUP, then propertyType, then the
            // listing-type key, then OPTIONS_MORE or OPTIONS_DEFAULT; for "rent" with isMore false
            // that is SEARCHFILTER_PROPETYTYPEGROUP_RENT then OPTIONS_DEFAULT. A missing level
            // throws JSONException and the method returns null.
            JSONObject searchFiler = SharedPreferencesUtil.getConfiguration(context, SEARCH_FILTER).getJSONObject(SEARCH_FILTER_PROPERTYTYPEGROUP);
            JSONObject propertyGroup = searchFiler.getJSONObject(propertyType).getJSONObject(String.format(SEARCH_FILTER_PROPERTYTYPEGROUP_LISTINGTYPE, listingTypeKey));
            JSONArray listing = propertyGroup.getJSONArray(isMore ? OPTIONS_MORE : OPTIONS_DEFAULT);

            final SearchCriteria.OptionType[] arr = new SearchCriteria.OptionType[listing.length()];
            for (int i = 0; i < listing.length(); i++) {
                // A name that is not an OptionType constant throws IllegalArgumentException, which
                // the JSONException handler does not catch.
                arr[i] = SearchCriteria.OptionType.valueOf(listing.getString(i));
            }
            return arr;
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean isCombinationAllowed(Context context, String listingType, String propertyType) {
        // A null listing type stands for room rental; every non-null listing type is allowed with
        // any property type.
        boolean isRoomRental = (listingType == null);
        if (isRoomRental) {
            String[] allowed = context.getResources().getStringArray(R.array.SEARCHFILTER_PROPERTYTYPE_ROOMRENTALALLOWED);
            // An empty allowed list permits no property type; matching against it ignores case.
            if (allowed == null || allowed.length == 0) {
                return false;
            } else {
                for (String code : allowed) {
                    if (code.equalsIgnoreCase(propertyType)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    public static boolean isRoomRentalEnabled(final Context ctx) {
        return ctx.getResources().getBoolean(R.bool.SEARCHFILTER_ISROOMTAB_ENABLED);
    }

    public static boolean isOptionToBuyEnabled(final Context ctx) {
        return ctx.getResources().getBoolean(R.bool.SEARCHFILTER_ISOPTIONTOBUYTAB_ENABLED);
    }

    public static SearchCriteria getSavedSearchCriteria(Context context, SearchCriteria.GroupType groupType, ListingType listingType) {
        // A missing, empty or unparsable stored value falls back to the defaults for this group
        // and listing type.
        String criteriaJson = SharedPreferencesUtil.getString(context, getSharedPreferencesKey(groupType, listingType), null);
        SearchCriteria criteria = parseSearchCriteria(criteriaJson);
        if (criteria == null) {
            criteria = getDefaultSearchCriteria(context, groupType, listingType);
        }
        return criteria;
    }

    private static final String LAST_SEARCH = "LAST_SEARCH";

    public static SearchCriteria getLastSearchCriteria(Context context) {
        // LAST_SEARCH holds the preference key of the most recently saved criteria, not the
        // criteria JSON itself.
        String key = SharedPreferencesUtil.getString(context, LAST_SEARCH, null);
        if (!TextUtils.isEmpty(key)) {
            String criteriaJson = SharedPreferencesUtil.getString(context, key, null);
            SearchCriteria criteria = parseSearchCriteria(criteriaJson);
            // location-based searches without a geo range are not restored
            if (criteria != null && criteria.getAutoSuggestItem() != null && !criteria.hasGeoSearchRange()) {
                // These four object types fall through to criteria = null; any other type is
                // returned as parsed.
                switch (criteria.getAutoSuggestItem().getObjectType()) {
                    case MRT_STATION:
                    case TRANSPORTATION:
                    case SCHOOL:
                    case LOCATION:
                        criteria = null;
                    default:
                        break;
                }
            }
            return criteria;
        } else {
            return null;
        }
    }

    private static SearchCriteria parseSearchCriteria(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                // Uses the same lower_case_with_underscores naming as saveSearchCriteria so stored
                // field names map back onto SearchCriteria.
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                return gson.fromJson(json, SearchCriteria.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Example: Commercial with ListingType.sale gives "PREF_SEARCH_CRITERIA_COMM_sale".
     */
    private static final String SP_KEY_FORMAT = "%s_%s";

    @SuppressLint("StaticFieldLeak")
    public static void saveSearchCriteria(final Context context,
                                          final SearchCriteria.GroupType groupType,
                                          final ListingType listingType,
                                          final SearchCriteria searchCriteria) {

        // The task keeps only a weak reference, so it does nothing once the context has been
        // collected.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        // trim() changes the caller's SearchCriteria instance on the calling thread before it is
        // serialized.
        if (context != null) {
            searchCriteria.trim(context);
        }
        // Serialized here on the calling thread, so later changes to searchCriteria do not reach
        // the stored JSON; saveRecentLocation, however, reads the live object passed to execute.
        final String criteriaJson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().toJson(searchCriteria);
        new AsyncTask<SearchCriteria, Void, Void>() {
            @Override
            protected Void doInBackground(SearchCriteria... params) {
                if (contextRef.get() != null) {
                    String key = getSharedPreferencesKey(groupType, listingType);
                    // One key per group, e.g. "PREF_SEARCH_CRITERIA_LISTING_TYPE_Commercial", read
                    // back by getLastSearchListingType.
                    String lastListingTypeKey = String.format(SP_KEY_FORMAT, "PREF_SEARCH_CRITERIA_LISTING_TYPE", groupType.name());
                    // commit writes synchronously on the background thread, and the criteria,
                    // listing-type ordinal and LAST_SEARCH pointer go in one edit, so the pointer
                    // names the key written beside it.
                    SharedPreferencesUtil.getEditor(contextRef.get())
                            .putString(key, criteriaJson)
                            .putInt(lastListingTypeKey, listingType.ordinal())
                            .putString(LAST_SEARCH, key)
                            .commit();
                    // Runs only after the preferences commit.
                    saveRecentLocation(params[0]);
                }
                return null;
            }

            private void saveRecentLocation(SearchCriteria searchCriteria) {
                // The auto-suggest item takes precedence over the criteria location; with neither,
                // no row is inserted.
                ISearchCriteriaLocation criteriaLocation = searchCriteria.getAutoSuggestItem();
                if (criteriaLocation == null) {
                    criteriaLocation = searchCriteria.getCriteriaLocation();
                }

                if (criteriaLocation != null) {
                    final Context ctx = contextRef.get();
                    if (ctx == null) {
                        return;
                    }
                    String locale = UserPreferenceUtil.getDefaultLanguage(ctx);
                    // Any group other than Residential, All included, is recorded as "commercial".
                    String section = groupType == SearchCriteria.GroupType.Residential ? "residential" : "commercial";
                    String query = criteriaLocation.getLabel();
                    // Stores the concrete runtime class name next to its JSON, not the
                    // ISearchCriteriaLocation interface.
                    String objectClass = criteriaLocation.getClass().getName();
                    // Default Gson naming here, unlike the underscore policy used for the stored
                    // criteria.
                    Gson gson = new GsonBuilder().create();
                    String objectJson = gson.toJson(criteriaLocation);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("locale", locale);
                    contentValues.put("section", section);
                    contentValues.put("query", query);
                    contentValues.put("class", objectClass);
                    contentValues.put("data", objectJson);

                    ctx.getContentResolver().insert(ObroLioContract.RecentLocations.CONTENT_URI, contentValues);
                }
            }
        }.execute(searchCriteria);
    }

    static String getSharedPreferencesKey(SearchCriteria.GroupType groupType, ListingType listingType) {
        String keyPrefix;
        // Residential, All and any other group share one prefix, so they read and overwrite the
        // same stored criteria for a listing type.
        switch (groupType) {
            case Commercial:
                keyPrefix = "PREF_SEARCH_CRITERIA_COMM";
                break;
            case Residential:
            case All:
            default:
                keyPrefix = "PREF_SEARCH_CRITERIA";
                break;
        }
        return String.format(SP_KEY_FORMAT, keyPrefix, listingType.name());
    }

    public static ListingType getLastSearchListingType(Context context, SearchCriteria.GroupType groupType) {
        // Without a stored value the sale ordinal is used; the stored value is an ordinal, so
        // reordering ListingType constants changes what saved values map to.
        int index = SharedPreferencesUtil.getInt(context, String.format(SP_KEY_FORMAT, "PREF_SEARCH_CRITERIA_LISTING_TYPE", groupType.name()), ListingType.sale.ordinal());
        return ListingType.values()[index];
    }

}
