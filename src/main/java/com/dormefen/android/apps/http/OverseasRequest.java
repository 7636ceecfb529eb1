/*
 * Builds and parses paged requests for overseas developer projects. Builder.build turns a
 * ProjectCriteria, page number and limit into a listing URL with fixed sort, order, locale, target
 * country and format parameters, and hands the criteria's exclusion id to the request. parseJson
 * reads the response as a DeveloperProjectList and maps each listing to an OverseasProject using
 * property-type labels from reference data. It drops the excluded id, marks viewed projects from
 * the session, and wraps the rest in an Overseas with the server's totals.
 * createRecommendationsRequest is a preset of the Builder for projects similar to one being shown.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.DeveloperProject;
import com.dormefen.android.apps.models.DeveloperProjectList;
import com.dormefen.android.apps.models.Overseas;
import com.dormefen.android.apps.models.OverseasProject;
import com.dormefen.android.apps.models.OverseasProjectDetails;
import com.dormefen.android.apps.models.ProjectCriteria;
import com.dormefen.android.apps.models.ReferenceDataArrayList;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.util.SessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OverseasRequest extends CachableRequest<Overseas> {

    /**
     * Query parameter names appended by Builder.build; ADVERTISER_ID carries the criteria's
     * developer code, while LOCALE and FORMAT are always sent with the fixed values declared
     * below.
     */
    private static final String ACCESS_TOKEN = "access_token";
    private static final String PAGE = "page";
    private static final String LIMIT = "limit";
    private static final String COUNTRY_CODE = "countryCode";
    private static final String ADVERTISER_ID = "userId";
    private static final String PROPERTY_TYPE = "propertyType";
    private static final String TOP_YEAR = "topYear";
    private static final String SORT = "sort";
    private static final String ORDER = "order";
    private static final String LOCALE = "locale";
    private static final String LOCALE_ENGLISH = "en";
    private static final String TARGET_COUNTRY = "targetCountry";
    private static final String FORMAT = "format";
    private static final String FORMAT_APPSSEARCHRESULT = "appssearchresult";

    /**
     * Page size for recommendations. Exclusion happens only after the server answers, so if the
     * shown project is among the five returned, the listener receives 4 items.
     */
    private static final int RECOMMENDATIONS_LIMIT = 5;

    /**
     * Project id removed from parsed results, compared case-insensitively. It is null when no
     * criteria or no exclusion was set, and equalsIgnoreCase(null) is false, so then nothing is
     * dropped.
     */
    private final String excludeId;

    /**
     * Asks for page 1 of projects with the same country code and developer property type as the
     * given project, excluding that project. The country code is passed as both the code and its
     * label.
     */
    public static OverseasRequest createRecommendationsRequest(Context context, OverseasProjectDetails projectDetails, Response.Listener<Overseas> listener, Response.ErrorListener errorListener) {

        ProjectCriteria criteria = new ProjectCriteria(context)
                .setCountryCode(projectDetails.getCountryCode(), projectDetails.getCountryCode())
                .setPropertyType(projectDetails.getDeveloperPropertyType(), projectDetails.getPropertyTypeLabel())
                .setExcludeId(projectDetails.getId());

        return new Builder(context)
                .setPageNumber(1)
                .setLimit(RECOMMENDATIONS_LIMIT)
                .setCriteria(criteria)
                .setListener(listener)
                .setErrorListener(errorListener)
                .build();
    }

    /**
     * The url already holds every query parameter; id is kept only so parseJson can filter that
     * project out of the results.
     */
    OverseasRequest(String url, String id, Response.Listener<Overseas> listener, Response.ErrorListener errorListener) {
        super(url, Overseas.class, listener, errorListener);
        excludeId = id;
    }

    @Override
    protected Overseas parseJson(String jsonString) throws IOException {
    	DeveloperProjectList developerProjectList = gson.fromJson(jsonString, DeveloperProjectList.class);
        Overseas overseas = null;

        // Reference data and viewed state both need an application Context. If none is available,
        // or the body parsed to null, the method returns null instead of an Overseas.
        Context appContext = ObroLioApplication.getInstance();
        if (developerProjectList != null && appContext != null) {
            OverseasProject[] projects = null;

            HashMap<String, String> devPropertyTypeMap = new HashMap<String, String>();
            // Developer property-type codes to labels, used by OverseasProject.Mapper. If the
            // reference list is missing, the empty map is kept, so the Mapper gets an empty map
            // rather than null.
            ReferenceDataArrayList arr = ReferenceDataUtil.getArrayList(appContext, "RD_DEVELOPER_PROPERTY_TYPE", false);
            if (arr != null) {
                devPropertyTypeMap = arr.getMap();
            }

            if (developerProjectList.getListings() != null) {
                List<OverseasProject> projectList = new ArrayList<OverseasProject>(developerProjectList.getListings().size());
                for (int i = 0; i < developerProjectList.getListings().size(); i++) {
                    // Each listing is cast to DeveloperProject before mapping, so the list is
                    // expected to hold only that type.
                    OverseasProject project = new OverseasProject(new OverseasProject.Mapper((DeveloperProject) developerProjectList.getListings().get(i), devPropertyTypeMap));
                    if (!project.getId().equalsIgnoreCase(excludeId)) {
                        // The viewed flag is looked up in SessionManager by project id, so the UI
                        // can tell which projects were opened before.
                        project.setViewed(SessionManager.isProjectViewed(appContext, project.getId()));

                        projectList.add(project);
                    }
                }
                // The array is sized after filtering, so it can be shorter than the listings
                // received. For example, 5 listings with one excluded give an array of 4.
                projects = new OverseasProject[projectList.size()];
                projectList.toArray(projects);
            }

            // Total items and pages come from the response unchanged and ignore the exclusion.
            // When the response had no listings, projects stays null.
            overseas = new Overseas(developerProjectList.getTotalItems(), developerProjectList.getTotalPages(), projects);
        }

        return overseas;
    }

    /**
     * Collects paging, criteria and callbacks for build. Unset fields stay 0 or null, so a build
     * without setPageNumber and setLimit sends page=0 and limit=0.
     */
    public static class Builder {

        private final Context context;
        private int pageNumber;
        private int limit;
        private ProjectCriteria criteria;
        private Response.Listener<Overseas> listener;
        private Response.ErrorListener errorListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setCriteria(ProjectCriteria criteria) {
            this.criteria = criteria;
            return this;
        }

        public Builder setListener(Response.Listener<Overseas> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public OverseasRequest build() {
            // The base URL is the configured API host plus the overseas listing path from string
            // resources; the query parameters are appended to it below.
            String requestUrl = ServerConfig.getApiHost() + this.context.getString(R.string.API_OVERSEAS_PROPERTY_LISTING);

            Uri requestUri = Uri.parse(requestUrl);
            Uri.Builder uriBuilder = requestUri.buildUpon();

            String id = null;

            // Each filter is appended only when it is non-empty. A null criteria adds no filters
            // and leaves the exclusion id null.
            if (criteria != null) {
                if (!TextUtils.isEmpty(criteria.getCountryCode())) {
                    uriBuilder.appendQueryParameter(COUNTRY_CODE, criteria.getCountryCode());
                }
                if (!TextUtils.isEmpty(criteria.getDeveloperCode())) {
                    uriBuilder.appendQueryParameter(ADVERTISER_ID, criteria.getDeveloperCode());
                }
                if (!TextUtils.isEmpty(criteria.getPropertyType())) {
                    uriBuilder.appendQueryParameter(PROPERTY_TYPE, criteria.getPropertyType());
                }
                if (!TextUtils.isEmpty(criteria.getTopYear())) {
                    uriBuilder.appendQueryParameter(TOP_YEAR, criteria.getTopYear());
                }

                id = criteria.getExcludeId();
            }

            // Sorting is always by date, newest first. The target country is lowercased with
            // Locale.US so the value does not change with the device's locale.
            String url = uriBuilder
                    .appendQueryParameter(PAGE, String.valueOf(pageNumber))
                    .appendQueryParameter(LIMIT, String.valueOf(limit))
                    .appendQueryParameter(SORT, "date")
                    .appendQueryParameter(ORDER, "desc")
                    .appendQueryParameter(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN))
                    .appendQueryParameter(LOCALE, LOCALE_ENGLISH)
                    .appendQueryParameter(TARGET_COUNTRY, PGConfigApplication.getApplicationCountry(this.context).toLowerCase(Locale.US))
                    .appendQueryParameter(FORMAT, FORMAT_APPSSEARCHRESULT)
                    .build().toString();

            return new OverseasRequest(url, id, listener, errorListener);
        }
    }
}
