/*
 * Builds a home screen with a greeting header, a link to resume the last search, four search
 * shortcut buttons and two carousels: featured new projects and listings recommended from recently
 * viewed ones. For recommendations, a CursorLoader reads the listing-view history newest first,
 * onLoadFinished picks up to three distinct listing ids, and loadRecommendations sends one
 * similar-listings request per id. Both carousel lists and the last search are saved in the
 * instance state, so a recreated fragment refetches only what came back empty. A content observer
 * and a shared-preferences listener keep recommendations and header current; both are registered
 * in onActivityCreated and removed in onDestroy.
 */
package com.dormefen.android.apps.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.ListingSearchRequest;
import com.dormefen.android.apps.http.NewProjectsRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.models.NewProject;
import com.dormefen.android.apps.models.NewProjectList;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SearchResultItem;
import com.dormefen.android.apps.models.SearchResultItems;
import com.dormefen.android.apps.ui.condo.AutoSuggestActivity;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;
import com.dormefen.android.apps.ui.newprojects.NewProjectDetailsActivity;
import com.dormefen.android.apps.ui.newprojects.NewProjectsListActivity;
import com.dormefen.android.apps.ui.search.CommercialSearchActivity;
import com.dormefen.android.apps.ui.search.PGConfigSearchFilter;
import com.dormefen.android.apps.ui.search.PropertySearchActivity;
import com.dormefen.android.apps.util.AnimUtils;
import com.dormefen.android.apps.util.SharedPreferencesUtil;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.apps.widget.DashboardCarousel;
import com.dormefen.android.sqlite.ObroLioContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DashboardFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /*
     * Request tags
     */
    private static final String TAG_REQUEST_RECOMMENDATIONS = DashboardFragment.class.getName() +
            ".RECOMMENDATIONS";
    /**
     * Tags let each load cancel its own earlier in-flight requests before sending new ones,
     * without touching other requests of the activity.
     */
    private static final String TAG_REQUEST_FEAT_PROJECTS = DashboardFragment.class.getName() +
            ".FEAT_PROJECTS";

    /*
     * State keys
     */
    private static final String STATE_RECOMMENDATIONS = DashboardFragment.class.getName() +
            ".STATE_RECOMMENDATIONS";
    /**
     * Bundle keys for the carousel lists and last search written in onSaveInstanceState and read
     * back in onActivityCreated.
     */
    private static final String STATE_FEAT_PROJECTS = DashboardFragment.class.getName() +
            ".STATE_FEAT_PROJECTS";
    private static final String STATE_LAST_SEARCH = DashboardFragment.class.getName() +
            ".STATE_LAST_SEARCH";

    /*
     * At most, 3 recently viewed listings will be considered for recommendations.
     */
    private static final int LAST_VIEWED_LISTING = 0x03;

    /**
     * Page size for each similar-listings request. Each response replaces the whole recommendation
     * list, so the carousel shows at most five listings.
     */
    private static final int RECOMMENDED_PER_LISTING = 0x05;

    /**
     * Registered only when restored recommendations are non-empty, and with descendants included,
     * so a change anywhere under the listing-view URI triggers it. It restarts the loader and then
     * unregisters itself, so it acts once per registration.
     */
    private final ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Re-reading the view history leads to onLoadFinished and a fresh batch of
            // recommendation requests.
            getLoaderManager().restartLoader(0, null, DashboardFragment.this);
            getActivity().getContentResolver().unregisterContentObserver(this);
        }
    };

    /**
     * SharedPreferences holds change listeners only weakly, so this field keeps the listener alive
     * while the fragment exists.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferencesListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(
                        SharedPreferences sharedPreferences, String key) {
                    // Any key containing PREF_SEARCH_CRITERIA matches, the commercial variant
                    // included. The last search is re-read before the header is rebuilt, so the
                    // resume link reflects the new value.
                    if (key.contains("PREF_SEARCH_CRITERIA") ||
                            key.contains("PREF_SEARCH_CRITERIA_COMM")) {
                        lastSearch = PGConfigSearchFilter.getLastSearchCriteria(getActivity());
                        setupHeader();
                    } else if (TextUtils.equals(key, "PREF_USER_IS_LOGGED_IN")) {
                        setupHeader();
                    }
                }
            };

    /**
     * Null when no previous search exists; setupHeader shows the resume link only when this is
     * non-null.
     */
    SearchCriteria lastSearch;

    /**
     * Both adapters own the lists that are saved to and restored from the instance state.
     */
    ProjectsAdapter featProjectsAdapter;

    ListingsAdapter recommendationsAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view is non-null here because onCreateView always returns the inflated layout.
        GuruActivity activity = getBaseActivity();
        View root = getView();

        //noinspection ConstantConditions
        final TextView homeSubTitle = (TextView) root.findViewById(R.id.home_subtitle);
        // Default subtitle; setupHeader hides it when a last search exists.
        homeSubTitle.setText(R.string.home_subtitle);


        featProjectsAdapter = new ProjectsAdapter(activity.getAnimUtils());
        DashboardCarousel featProjects = (DashboardCarousel) root.findViewById(R.id.featured_projects);
        featProjects.setAdapter(featProjectsAdapter);

        recommendationsAdapter = new ListingsAdapter(activity.getAnimUtils());
        DashboardCarousel recommendations = (DashboardCarousel) root.findViewById(R.id.recommendations);
        recommendations.setAdapter(recommendationsAdapter);

        // A fresh start reads the last search from preferences and fetches projects; a restore
        // takes everything from the bundle instead.
        if (savedInstanceState == null) {
            lastSearch = PGConfigSearchFilter.getLastSearchCriteria(activity);
            loadProjects();
        } else {
            lastSearch = savedInstanceState.getParcelable(STATE_LAST_SEARCH);

            // The restored list may be null if none was saved; getItemCount treats null as zero.
            featProjectsAdapter.setProjects(savedInstanceState
                            .<NewProject>getParcelableArrayList(STATE_FEAT_PROJECTS)
            );

            recommendationsAdapter.setListings(savedInstanceState
                            .<SearchResultItem>getParcelableArrayList(STATE_RECOMMENDATIONS)
            );

            // An empty restore, for example after a fetch that returned nothing, triggers a new
            // project fetch.
            if (featProjectsAdapter.getItemCount() == 0) {
                loadProjects();
            }
        }

        // Restored recommendations are kept and only refreshed once view history changes;
        // otherwise, as on every fresh start where the list is still null, the loader reads the
        // history now.
        if (recommendationsAdapter.getListings() != null &&
                !recommendationsAdapter.getListings().isEmpty()) {
            activity.getContentResolver().registerContentObserver(
                    ObroLioContract.ListingViews.CONTENT_URI, true, observer
            );
        } else {
            // restartLoader drops any earlier loader with id 0, so the history is always queried
            // again.
            getLoaderManager().restartLoader(0, null, this);
        }

        // Runs after lastSearch is set on both paths so the header matches the current search.
        setupHeader();
        setupSearch();

        activity.setSupportActionBar((Toolbar) root.findViewById(R.id.toolbar));
        //noinspection ConstantConditions
        activity.getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        // Registered after the header is first built, so later preference changes rebuild it.
        SharedPreferencesUtil.getSharedPreferences(activity)
                .registerOnSharedPreferenceChangeListener(preferencesListener);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All columns are read, sorted by descending _id so the rows with the highest ids come
        // first.
        return new CursorLoader(getActivity(),
                ObroLioContract.ListingViews.CONTENT_URI, null, null, null, "_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty history sends no requests and leaves the carousel unchanged.
        if (data.moveToFirst()) {
            // The set merges repeat views of one listing. With rows A, A, B, C, D the loop reads
            // four rows, collects A, B and C, stops at size three and never reaches D. Set order
            // is not kept.
            Set<String> ids = new HashSet<>();
            do {
                ids.add(data.getString(
                        data.getColumnIndexOrThrow("listing_id")
                ));
            } while (data.moveToNext() && ids.size() < LAST_VIEWED_LISTING);

            loadRecommendations(ids);
        }

    }

    /**
     * No cursor is held beyond onLoadFinished, so nothing needs releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Either list may be null if nothing was loaded; the restore path handles null.
        outState.putParcelable(STATE_LAST_SEARCH, lastSearch);
        outState.putParcelableArrayList(STATE_FEAT_PROJECTS, featProjectsAdapter.getProjects());
        outState.putParcelableArrayList(STATE_RECOMMENDATIONS, recommendationsAdapter.getListings());
    }

    @Override
    public void onDestroy() {
        // Both callbacks are removed so neither runs against a destroyed fragment.
        getActivity().getContentResolver().unregisterContentObserver(observer);
        SharedPreferencesUtil.getSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(preferencesListener);

        super.onDestroy();
    }

    /**
     * Can be called by the preferences listener after the view is gone, hence the null check.
     */
    void setupHeader() {
        View root = getView();
        if (root == null) {
            return;
        }

        final TextView title = (TextView) root.findViewById(R.id.home_title);
        if (UserPreferenceUtil.isUserLoggedIn(getActivity())) {
            title.setText(getString(R.string.dashboard_greeting_user,
                    UserPreferenceUtil.getUserName(getActivity())));
        } else {
            title.setText(R.string.dashboard_greeting);
        }

        final TextView homeSubTitle = (TextView) root.findViewById(R.id.home_subtitle);
        TextView resumeSearch = (TextView) root.findViewById(R.id.home_resume_search);
        if (lastSearch != null) {
            homeSubTitle.setVisibility(View.GONE);
            //noinspection ConstantConditions
            resumeSearch.setVisibility(View.VISIBLE);
            // The lambda reads lastSearch at click time, so a search changed later is still the
            // one resumed.
            resumeSearch.setOnClickListener((v) -> {
                startActivity(new Intent(getActivity(), SearchResultActivity.class)
                        .putExtra("searchCriteria", lastSearch));
            });
        } else {
            homeSubTitle.setVisibility(View.VISIBLE);
            resumeSearch.setVisibility(View.GONE);
        }

    }

    /**
     * Column count comes from a resource, so the grid can differ by configuration. Each button
     * starts its screen through the clicked view's context.
     */
    private void setupSearch() {
        View root = getView();

        //noinspection ConstantConditions
        GridLayout search = (GridLayout) root.findViewById(R.id.search);
        search.setColumnCount(getResources().
                getInteger(R.integer.dashboard_search_column_count));

        //noinspection ConstantConditions
        root.findViewById(R.id.residential_button).setOnClickListener((v) -> {
            Context context = v.getContext();
            context.startActivity(new Intent(context, PropertySearchActivity.class));
        });

        root.findViewById(R.id.projects_button).setOnClickListener((v) -> {
            Context context = v.getContext();
            context.startActivity(new Intent(context, NewProjectsListActivity.class));
        });

        root.findViewById(R.id.condo_button).setOnClickListener((v) -> {
            Context context = v.getContext();
            context.startActivity(new Intent(context, AutoSuggestActivity.class));
        });

        root.findViewById(R.id.commercial_button).setOnClickListener((v) -> {
            Context context = v.getContext();
            context.startActivity(new Intent(context, CommercialSearchActivity.class));
        });

    }

    /**
     * Earlier recommendation requests are cancelled first so an old batch cannot overwrite a new
     * one. Each id gets its own request for page 1 with five items; any non-empty response
     * replaces the whole list, so with three ids the carousel ends up with the results of
     * whichever request answers last.
     */
    private void loadRecommendations(Set<String> ids) {
        GuruActivity activity = getBaseActivity();
        activity.cancelAllRequestWithTag(TAG_REQUEST_RECOMMENDATIONS);

        for (String id : ids) {
            SearchCriteria criteria = SearchCriteria.newSimilarListings(id, null);
            activity.addNewRequestWithTag(
                    ListingSearchRequest.createInstance(
                            activity.getContextWrapper(), criteria,
                            1, RECOMMENDED_PER_LISTING, null,
                            new Response.Listener<SearchResultItems>() {
                                @Override
                                public void onResponse(SearchResultItems response) {
                                    // The fragment may have been detached before the response
                                    // arrives; null or empty results leave the current list in
                                    // place.
                                    if (isAdded() && response != null &&
                                            response.getCurrentItems() != null &&
                                            response.getCurrentItems().length != 0) {
                                        recommendationsAdapter.setListings(new ArrayList<>(
                                                Arrays.asList(response.getCurrentItems())
                                        ));
                                    }
                                }
                            }, null),
                    TAG_REQUEST_RECOMMENDATIONS
            );
        }
    }

    /**
     * Cancels any earlier featured-projects request, then sends one whose non-empty response
     * replaces the project list, with the same detached-fragment guard.
     */
    private void loadProjects() {
        GuruActivity activity = getBaseActivity();
        activity.cancelAllRequestWithTag(TAG_REQUEST_FEAT_PROJECTS);

        activity.addNewRequestWithTag(
                new NewProjectsRequest.FeaturedBuilder(
                        activity.getContextWrapper(), new Response.Listener<NewProjectList>() {
                    @Override
                    public void onResponse(NewProjectList response) {
                        if (isAdded() && response != null &&
                                response.getCurrentItems() != null &&
                                response.getCurrentItems().length != 0) {
                            featProjectsAdapter.setProjects(new ArrayList<>(
                                    Arrays.asList(response.getCurrentItems())
                            ));
                        }
                    }
                }, null)
                        .create(),
                TAG_REQUEST_FEAT_PROJECTS
        );
    }

    /**
     * Looks up the card's child views once so binding does not search the view tree again.
     */
    static class ListingViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;
        private final TextView name;
        private final TextView address;
        private final TextView bedsBaths;
        private final TextView price;

        ListingViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            name = (TextView) itemView.findViewById(R.id.name);
            address = (TextView) itemView.findViewById(R.id.address);
            bedsBaths = (TextView) itemView.findViewById(R.id.beds_baths);
            price = (TextView) itemView.findViewById(R.id.price);
        }

    }

    /**
     * Feeds the recommendations carousel; the list is null until the first setListings call.
     */
    static class ListingsAdapter extends RecyclerView.Adapter<ListingViewHolder> {

        private final AnimUtils animUtils;

        private LayoutInflater inflater;

        ArrayList<SearchResultItem> listings;

        ListingsAdapter(AnimUtils animUtils) {
            this.animUtils = animUtils;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // The inflater is taken from the RecyclerView's context on attach, which RecyclerView
            // does before it creates any view holder.
            inflater = LayoutInflater.from(recyclerView.getContext());
        }

        @Override
        public ListingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.card_item_listing, parent, false);
            ListingViewHolder viewHolder = new ListingViewHolder(itemView);
            viewHolder.itemView.setOnClickListener((v) -> {
                // The position is read at click time because a holder's position can change;
                // NO_POSITION means a pending update, so the click is ignored.
                int position = viewHolder.getAdapterPosition();

                if (position != RecyclerView.NO_POSITION) {
                    SearchResultItem listing = listings.get(position);

                    Context context = v.getContext();
                    context.startActivity(
                            new Intent(context, ListingDetailsActivity.class)
                                    .putExtra(ListingDetailsActivity.EXTRA_ID, listing.getId())
                                    .putExtra(ListingDetailsActivity.EXTRA_LISTING_TYPE, listing.getListingTypeCode())
                    );
                }

            });

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ListingViewHolder holder, int position) {
            SearchResultItem listing = listings.get(position);

            IMediaContent image = listing.getHighQualityImage();
            // Clearing the drawable stops a recycled card from showing the previous listing's
            // picture while the new one fades in.
            holder.thumbnail.setImageDrawable(null);
            animUtils.fadeInImage(holder.itemView.getContext(), holder.thumbnail,
                    image != null ? image.getContent() : null);
            holder.name.setText(listing.getTitle());
            holder.address.setText(listing.getAddress());
            holder.bedsBaths.setText(listing.getBedsBaths());
            holder.price.setText(listing.getSubtitle());
        }

        @Override
        public int getItemCount() {
            return listings == null ? 0 : listings.size();
        }

        /**
         * Stores the given list itself rather than a copy and redraws every item.
         */
        void setListings(ArrayList<SearchResultItem> listings) {
            this.listings = listings;
            notifyDataSetChanged();
        }

        ArrayList<SearchResultItem> getListings() {
            return listings;
        }

    }

    /**
     * Same role as ListingViewHolder for project cards, without a beds and baths field.
     */
    static class ProjectViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;
        private final TextView name;
        private final TextView address;
        private final TextView price;

        ProjectViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            name = (TextView) itemView.findViewById(R.id.name);
            address = (TextView) itemView.findViewById(R.id.address);
            price = (TextView) itemView.findViewById(R.id.price);
        }

    }

    /**
     * Feeds the featured projects carousel; the list is null until the first setProjects call.
     */
    static class ProjectsAdapter extends RecyclerView.Adapter<ProjectViewHolder> {

        private final AnimUtils animUtils;

        private LayoutInflater inflater;

        ArrayList<NewProject> projects;

        ProjectsAdapter(AnimUtils animUtils) {
            this.animUtils = animUtils;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            inflater = LayoutInflater.from(recyclerView.getContext());
        }

        @Override
        public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.card_item_project, parent, false);
            ProjectViewHolder viewHolder = new ProjectViewHolder(itemView);
            viewHolder.itemView.setOnClickListener((v) -> {
                // The position is read at click time because a holder's position can change;
                // NO_POSITION means a pending update, so the click is ignored.
                int position = viewHolder.getAdapterPosition();

                if (position != RecyclerView.NO_POSITION) {
                    NewProject project = projects.get(position);

                    Context context = v.getContext();
                    // The project id is the only data handed to the details screen.
                    context.startActivity(NewProjectDetailsActivity.newIntent(context, project.getId()));
                }

            });

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ProjectViewHolder holder, int position) {
            NewProject project = projects.get(position);

            IMediaContent image = project.getCoverImage();
            animUtils.fadeInImage(holder.itemView.getContext(), holder.thumbnail,
                    image != null ? image.getContent() : null);
            holder.name.setText(project.getTitle());
            holder.address.setText(project.getDisplayedAddress());
            holder.price.setText(project.getPriceLine());
        }

        @Override
        public int getItemCount() {
            return projects == null ? 0 : projects.size();
        }

        /**
         * Stores the given list itself rather than a copy and redraws every item.
         */
        void setProjects(ArrayList<NewProject> projects) {
            this.projects = projects;
            notifyDataSetChanged();
        }

        ArrayList<NewProject> getProjects() {
            return projects;
        }

    }

}
