/*
 * Builds cached list requests for new developer projects from two endpoints and turns either
 * response into one NewProjectList shape. Builder assembles the developer-projects list URL with
 * the token, the lower-cased country, the format and an optional locale, then appends filter,
 * location, sort, limit and page parameters in whatever order its methods are called.
 * FeaturedBuilder targets the featured-projects endpoint instead. Each create() passes a marker
 * class, DeveloperProjectList or FeaturedProjectList, that parseJson later uses to pick the
 * matching parser. Both parsers read the ObroLioApplication instance and the property-type
 * reference map, and return null when the response or that instance is missing.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.DeveloperProject;
import com.dormefen.android.apps.models.DeveloperProjectList;
import com.dormefen.android.apps.models.FeaturedProjectList;
import com.dormefen.android.apps.models.NewProject;
import com.dormefen.android.apps.models.NewProjectDetails;
import com.dormefen.android.apps.models.NewProjectList;
import com.dormefen.android.apps.models.ProjectCriteria;
import com.dormefen.android.apps.models.ReferenceDataArrayList;
import com.dormefen.android.apps.models.SortChoice;
import com.dormefen.android.apps.util.LanguagesManager;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.util.SessionManager;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class NewProjectsRequest extends CachableRequest<NewProjectList> {

    /**
     * Marker set by whichever builder created this request. parseJson compares it with
     * DeveloperProjectList.class to choose a parser, so any other value goes through the featured
     * parser. It does not change the type handed to the superclass, which is NewProjectList in
     * both constructors.
     */
    private final Class mResponseClass;

    /**
     * Number sent as the limit by createRecommendationsRequest.
     */
    public static final int RECOMMENDATIONS_LIMIT = 4;

    /**
     * Path segment that FeaturedBuilder appends after the literal segment "id".
     */
    private static final String BLOCK_HOME_PAGE = "homepage";

    /**
     * Query parameter keys. The country goes out as targetCountry, and the developer code from the
     * criteria is sent under userId.
     */
    private static final String ACCESS_TOKEN = "access_token";
    private static final String COUNTRY = "targetCountry";
    private static final String FORMAT = "format";
    private static final String REGION_CODE = "regionCode";
    private static final String DISTRICT_CODE = "districtCode";
    private static final String USER_ID = "userId";
    private static final String PROPERTY_TYPE = "propertyType";
    private static final String FORMAT_APPSSEARCHRESULT = "appssearchresult";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String DISTANCE = "distance";
    private static final String LIMIT = "limit";
    private static final String SORT = "sort";
    private static final String ORDER = "order";
    private static final String PAGE = "page";
    private static final String LOCALE = "locale";
    private static final String MIN_PRICE = "minPrice";
    private static final String TOP_YEAR = "topYear";
    private static final String EXCLUDE_ID = "excludeId";

    /**
     * Accumulates query parameters on a single Uri.Builder. Each method appends rather than
     * replaces, so calling one twice sends the key twice. Calls can be chained in any order before
     * create().
     */
    public static class Builder {
        private final Uri.Builder mBuilder;
        private Response.Listener<NewProjectList> mListener;
        private Response.ErrorListener mErrorListener;

        public Builder(IContext context, Response.Listener<NewProjectList> listener,
                       Response.ErrorListener errorListener) {
            // The endpoint path from the string resource is joined directly to the API host, so
            // one of the two must supply the separating slash.
            String url = ServerConfig.getApiHost() +
                    context.getString(R.string.API_DEVELOPERPROJECTS_LISTS);
            Uri uri = Uri.parse(url);
            mBuilder = uri.buildUpon()
                    .appendQueryParameter(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN))
                    .appendQueryParameter(COUNTRY, PGConfigApplication.getApplicationCountry(context.getAndroidContext()).toLowerCase(Locale.ROOT))
                    .appendQueryParameter(FORMAT, FORMAT_APPSSEARCHRESULT);

            addLanguage(context, mBuilder);

            mErrorListener = errorListener;
            mListener = listener;
        }

        /**
         * Only non-empty criteria values are sent, and a null criteria object leaves the URL
         * unchanged. For example, criteria with a region code set and an empty district code add
         * only regionCode.
         */
        public Builder setCriteria(ProjectCriteria projectCriteria) {
            if (projectCriteria != null) {
                if (!TextUtils.isEmpty(projectCriteria.getRegionCode())) {
                    mBuilder.appendQueryParameter(REGION_CODE, projectCriteria.getRegionCode());
                }
                if (!TextUtils.isEmpty(projectCriteria.getDistrictCode())) {
                    mBuilder.appendQueryParameter(DISTRICT_CODE, projectCriteria.getDistrictCode());
                }
                if (!TextUtils.isEmpty(projectCriteria.getDeveloperCode())) {
                    mBuilder.appendQueryParameter(USER_ID, projectCriteria.getDeveloperCode());
                }
                if (!TextUtils.isEmpty(projectCriteria.getPropertyType())) {
                    mBuilder.appendQueryParameter(PROPERTY_TYPE, projectCriteria.getPropertyType());
                }
                if (!TextUtils.isEmpty(projectCriteria.getMinPrice())) {
                    mBuilder.appendQueryParameter(MIN_PRICE, projectCriteria.getMinPrice());
                }
                if (!TextUtils.isEmpty(projectCriteria.getTopYear())) {
                    mBuilder.appendQueryParameter(TOP_YEAR, projectCriteria.getTopYear());
                }
                if (!TextUtils.isEmpty(projectCriteria.getExcludeId())) {
                    mBuilder.appendQueryParameter(EXCLUDE_ID, projectCriteria.getExcludeId());
                }
            }
            return this;
        }

        /**
         * Each double is written with String.valueOf, so a distance of 5 becomes "5.0". A null
         * filter adds nothing.
         */
        public Builder addLocation(LocationFilter locationFilter) {
            if (locationFilter != null) {
                mBuilder.appendQueryParameter(LATITUDE, String.valueOf(locationFilter.latitude));
                mBuilder.appendQueryParameter(LONGITUDE, String.valueOf(locationFilter.longitude));
                mBuilder.appendQueryParameter(DISTANCE, String.valueOf(locationFilter.distance));
            }
            return this;
        }

        /**
         * Sort key and order are always appended together, or neither is when the choice is null.
         */
        public Builder addSortChoice(SortChoice sortChoice) {
            if (sortChoice != null) {
                mBuilder.appendQueryParameter(SORT, sortChoice.getSortKey());
                mBuilder.appendQueryParameter(ORDER, sortChoice.getSortOrder());
            }
            return this;
        }

        /**
         * The limit is appended without any check, so zero or a negative value is sent as given.
         */
        public Builder setLimit(int limit) {
            mBuilder.appendQueryParameter(LIMIT, String.valueOf(limit));
            return this;
        }

        /**
         * The page number is appended as given, with no range check.
         */
        public Builder addPage(int page) {
            mBuilder.appendQueryParameter(PAGE, String.valueOf(page));
            return this;
        }

        /**
         * The URL string is fixed at this moment, so later calls on this builder do not change the
         * returned request. The four-argument constructor is used, and the request is marked for
         * the developer-list parser.
         */
        public NewProjectsRequest create() {
            String url = mBuilder.build().toString();
            return new NewProjectsRequest(url, DeveloperProjectList.class, mListener, mErrorListener);
        }
    }

    /**
     * Builds the featured-projects URL: the resource path, then the segments id and homepage, then
     * the token and an optional locale. Unlike Builder, it sends no country or format and has no
     * filter methods.
     */
    public static class FeaturedBuilder {
        private final Uri.Builder mBuilder;
        private Response.ErrorListener mErrorListener;
        private Response.Listener<NewProjectList> mListener;

        public FeaturedBuilder(IContext context, Response.Listener<NewProjectList> listener,
                       Response.ErrorListener errorListener) {
            final String url = ServerConfig.getApiHost() +
                    context.getString(R.string.API_FEATUREDPROJECTS);
            mBuilder = Uri.parse(url).buildUpon()
                    .appendPath("id")
                    .appendPath(BLOCK_HOME_PAGE)
                    .appendQueryParameter(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN));


            addLanguage(context, mBuilder);
            mListener = listener;
            mErrorListener = errorListener;
        }
        public NewProjectsRequest create() {
            String url = mBuilder.build().toString();
            // Passes 1 as maxAgeDays to the superclass and marks the request for the featured
            // parser.
            return new NewProjectsRequest(url, FeaturedProjectList.class, mListener, mErrorListener, 1);
        }
    }

    /**
     * Immutable latitude, longitude and distance triple that Builder.addLocation turns into three
     * query parameters. It implements Parcelable, which lets it travel inside an Intent or Bundle.
     */
    public static class LocationFilter implements Parcelable {
        private final double latitude;
        private final double longitude;
        private final double distance;

        public LocationFilter(double latitude, double longitude, double distance) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.distance = distance;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here (latitude, longitude, distance) must match the read order in the
         * Parcel constructor below. Reordering only one side would silently swap the values.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(this.latitude);
            dest.writeDouble(this.longitude);
            dest.writeDouble(this.distance);
        }

        /**
         * Reads the fields in the same order writeToParcel wrote them.
         */
        protected LocationFilter(Parcel in) {
            this.latitude = in.readDouble();
            this.longitude = in.readDouble();
            this.distance = in.readDouble();
        }

        /**
         * Parcelable requires this factory to rebuild instances and arrays from a Parcel.
         */
        public static final Parcelable.Creator<LocationFilter> CREATOR = new Parcelable.Creator<LocationFilter>() {
            @Override
            public LocationFilter createFromParcel(Parcel source) {
                return new LocationFilter(source);
            }

            @Override
            public LocationFilter[] newArray(int size) {
                return new LocationFilter[size];
            }
        };
    }

    /**
     * Asks for up to 4 projects that share the given project's district, region and property type,
     * with the project's own id excluded. District and region setters receive the same code in
     * both arguments, and the property type is passed with its label. Any criterion that comes
     * back empty is dropped by setCriteria, so the match then relies on the remaining keys.
     */
    public static NewProjectsRequest createRecommendationsRequest(IContext context, NewProjectDetails newProjectDetails, Response.Listener<NewProjectList> listener, Response.ErrorListener errorListener) {
        ProjectCriteria projectCriteria = new ProjectCriteria(context.getAndroidContext())
                .setDistrictCode(newProjectDetails.getDistrictCode(), newProjectDetails.getDistrictCode())
                .setRegionCode(newProjectDetails.getRegionCode(), newProjectDetails.getRegionCode())
                .setPropertyType(newProjectDetails.getDeveloperPropertyType(), newProjectDetails.getPropertyTypeLabel())
                .setExcludeId(newProjectDetails.getId());
        return new Builder(context, listener, errorListener)
                .setLimit(RECOMMENDATIONS_LIMIT)
                .setCriteria(projectCriteria)
                .create();
    }

    /**
     * The superclass is always told NewProjectList.class; the actual wire type lives only in
     * mResponseClass.
     */
    NewProjectsRequest(String url, Class responseClass, Response.Listener<NewProjectList> listener, Response.ErrorListener errorListener) {
        super(url, NewProjectList.class, listener, errorListener);
        mResponseClass = responseClass;
    }

    /**
     * Same as the constructor above, but forwards maxAgeDays to the superclass.
     */
    NewProjectsRequest(String url, Class responseClass, Response.Listener<NewProjectList> listener,
                       Response.ErrorListener errorListener, int maxAgeDays) {
        super(url, NewProjectList.class, listener, errorListener, maxAgeDays);
        mResponseClass = responseClass;
    }

    /**
     * Dispatches on the marker class. Either parser may return null.
     */
    @Override
    protected NewProjectList parseJson(String json) throws IOException {
        return mResponseClass.equals(DeveloperProjectList.class) ? parseDeveloperProjectList(json) : parseFeaturedProjectList(json);
    }

    /**
     * Deserializes with the inherited gson, wraps each listing in a NewProject through
     * NewProject.Mapper and the property-type map, and sets each item's viewed flag from
     * SessionManager. Returns null when gson yields null, as it does for empty input, or when the
     * application instance is null. If the listings are null, the result still carries the totals
     * but with a null item array.
     */
    private NewProjectList parseDeveloperProjectList(String json) {
        NewProjectList result = null;
        DeveloperProjectList flatResponse = gson.fromJson(json, DeveloperProjectList.class);
        Context context = ObroLioApplication.getInstance();
        if (flatResponse != null && context != null) {
            NewProject[] items = null;
            // Stays an empty map when the reference-data lookup returns null.
            HashMap<String, String> refDataMap = new HashMap<>();
            ReferenceDataArrayList refDataArrayList = ReferenceDataUtil.getArrayList(
                    context, "RD_DEVELOPER_PROPERTY_TYPE", false);
            if (refDataArrayList != null) {
                refDataMap = refDataArrayList.getMap();
            }
            if (flatResponse.getListings() != null) {
                items = new NewProject[flatResponse.getListings().size()];
                for (int i = 0; i < flatResponse.getListings().size(); i++) {
                    // Each listing is cast to DeveloperProject; an element of any other type
                    // throws ClassCastException.
                    DeveloperProject dev = (DeveloperProject) flatResponse.getListings().get(i);
                    NewProject newProject = new NewProject(new NewProject.Mapper(dev, refDataMap));
                    // The viewed flag is looked up by the new project's id, so it depends on the
                    // mapper having set that id.
                    newProject.setViewed(SessionManager.isProjectViewed(context, newProject.getId()));
                    items[i] = newProject;
                }
            }
            result = new NewProjectList(flatResponse.getTotalItems(),
                    flatResponse.getTotalPages(),
                    items);
        }
        return result;
    }

    /**
     * Here the listings are an array, and each goes through NewProject.FeaturedMapper with the
     * same reference map. The total is the array length and the page count is fixed at 1, so 6
     * items give NewProjectList(6, 1, items). A null context, response or listings array yields
     * null. No viewed flags are set.
     */
    private NewProjectList parseFeaturedProjectList(String json) {
        NewProjectList result = null;
        FeaturedProjectList featuredProjects  = gson.fromJson(json, FeaturedProjectList.class);
        Context context = ObroLioApplication.getInstance();
        if (context != null && featuredProjects != null && featuredProjects.getListings() != null) {

            HashMap<String, String> refDataMap = new HashMap<>();
            ReferenceDataArrayList refDataArrayList = ReferenceDataUtil.getArrayList(
                    context, "RD_DEVELOPER_PROPERTY_TYPE", false);
            if (refDataArrayList != null) {
                refDataMap = refDataArrayList.getMap();
            }

            NewProject[] items = new NewProject[featuredProjects.getListings().length];
            for (int i = 0; i < featuredProjects.getListings().length; i++) {
                items[i] = new NewProject(new NewProject.FeaturedMapper(featuredProjects.getListings()[i], refDataMap));
            }
            result = new NewProjectList(items.length, 1, items);
        }
        return result;
    }

    /**
     * Adds a locale parameter only when LanguagesManager reports several languages and a default
     * language is stored. The value is lower-cased with the device's default locale. The method is
     * package-private and static, so other classes in this package can call it.
     */
    static void addLanguage(IContext context, Uri.Builder uriBuilder) {
        if (LanguagesManager.isMultipleLanguagesSupported(context)) {
            String language = UserPreferenceUtil.getDefaultLanguage(context.getAndroidContext());
            if (language != null) {
                uriBuilder.appendQueryParameter(LOCALE, language.toLowerCase());
            }
        }
    }


}
