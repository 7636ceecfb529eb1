/*
 * Shows a paged table of sale or rent transactions for one property and requests each page with
 * the current sort, floor filter and bedroom filter. onCreate reads the arguments and any saved
 * state, and onCreateView sizes the table. onActivityCreated then either starts the first load or
 * rebuilds the rows from the saved pages. Scrolling to the bottom calls loadMore, which queues a
 * tagged request; onResponse removes the trailing loading row, and generateViews appends rows plus
 * a new loading row while more pages exist. A sort or filter change runs reset and then loadMore,
 * and mNextPage, mLoading and mOdd carry the paging state between these calls.
 */
package com.dormefen.android.apps.ui.transactions;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.http.GsonRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.http.SearchBuilder;
import com.dormefen.android.apps.http.TransactionsRequest;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.Transaction;
import com.dormefen.android.apps.models.Transactions;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.ui.sorting.BedroomFilters;
import com.dormefen.android.apps.ui.sorting.FloorFilters;
import com.dormefen.android.apps.ui.sorting.SortOptionsTransactions;
import com.dormefen.android.apps.util.MathUtils;
import com.dormefen.android.apps.util.ViewUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TransactionsFragment extends BaseFragment implements Response.ErrorListener, Response.Listener<Transactions> {

	/**
	 * Argument keys written by createInstance and read back in onCreate.
	 */
	private static final String LISTING_TYPE = "LISTING_TYPE";
	private static final String PROPERTY_ID = "PROPERTY_ID";
	private static final String PROPERTY_TYPE_GROUP = "PROPERTY_TYPE_GROUP";

	/**
	 * Saved-state keys; the enums are stored by ordinal, so reordering their constants changes
	 * what a restored ordinal maps to.
	 */
	private static final String STATE_SORT = "state:sort";
	private static final String STATE_FLOOR_FILTER = "state:floorFilter";
	private static final String STATE_BEDROOM_FILTER = "state:bedroomFilter";
	private static final String STATE_TRANSACTIONS = "state:transactions";
	private static final String STATE_NEXT_PAGE = "state:nextPage";
	private static final String STATE_ODD = "state:odd";

	TableLayout mTableLayout;
	SortOptionsMap mSortOptionsMap;
	/**
	 * Default sort, which is also the fallback when saved state has no sort entry.
	 */
	SortOptionsTransactions mCurrentSortOption = SortOptionsTransactions.DATE_DESC;
	private FloorFilters mCurrentFloorFilter = FloorFilters.ANY;
	private BedroomFilters mCurrentBedroomFilter = BedroomFilters.ANY;
	private String mPropertyId;
	/**
	 * Every page loaded so far, merged with append. It stays null until the first response, and
	 * that null decides whether onActivityCreated loads fresh or rebuilds.
	 */
	private Transactions mTransactions;
	/**
	 * True from loadMore until a response or error arrives, which blocks any further request
	 * meanwhile.
	 */
	private boolean mLoading;
	/**
	 * Page to request next. It starts at 1, generateViews increments it while pages remain and
	 * sets -1 when none remain. After that, loadMore only sets mLoading, so nothing more loads
	 * until reset.
	 */
	private int mNextPage = 1;
	private NestedScrollView mScrollView;
	private SearchCriteria.ListingType mListingType;
	private boolean mIsHdb;
	private boolean mIsForSale;
	/**
	 * Toggled by generateRow for each row; true means the next row gets the grey background.
	 */
	private boolean mOdd = true;

	/**
	 * The listing type is passed as an ordinal, and a property type group of "H" later sets
	 * mIsHdb. Building through Fragment.instantiate keeps the arguments in the fragment's argument
	 * bundle.
	 */
	public static TransactionsFragment createInstance(final Context context,
	                                                  final SearchCriteria.ListingType listingType,
	                                                  final String propertyId, final String propertyTypeGroup) {
		final Bundle args = new Bundle();
		args.putInt(LISTING_TYPE, listingType.ordinal());
		args.putString(PROPERTY_ID, propertyId);
		args.putString(PROPERTY_TYPE_GROUP, propertyTypeGroup);
		return (TransactionsFragment) Fragment.instantiate(context, TransactionsFragment.class.getName(), args);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		mPropertyId = args.getString(PROPERTY_ID);
		// mIsHdb is passed negated to the request builder in createRequest.
		mIsHdb = TextUtils.equals("H", args.getString(PROPERTY_TYPE_GROUP));
		mListingType = SearchCriteria.ListingType.values()[args.getInt(LISTING_TYPE)];
		mIsForSale = SearchCriteria.ListingType.sale.equals(mListingType);
		mSortOptionsMap = new SortOptionsMap(mIsForSale);
		// On recreation, the sort, both filters, the loaded pages, the paging position and the
		// shading flag come back from the bundle.
		if (null != savedInstanceState) {
			mCurrentSortOption = SortOptionsTransactions.values()[savedInstanceState.getInt(STATE_SORT, SortOptionsTransactions.DATE_DESC.ordinal())];
			mCurrentFloorFilter = FloorFilters.values()[savedInstanceState.getInt(STATE_FLOOR_FILTER, FloorFilters.ANY.ordinal())];
			mCurrentBedroomFilter = BedroomFilters.values()[savedInstanceState.getInt(STATE_BEDROOM_FILTER, BedroomFilters.ANY.ordinal())];
			mTransactions = savedInstanceState.getParcelable(STATE_TRANSACTIONS);
			mNextPage = savedInstanceState.getInt(STATE_NEXT_PAGE);
			mOdd = savedInstanceState.getBoolean(STATE_ODD);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.transactions_fragment, container, false);
		mScrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
		mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Loads more once the bottom of the single child is reached. For example, a view
				// 800 px tall over a 2000 px child at scrollY 1200 gives 800 + 1200 >= 2000.
				// Repeated scroll events are absorbed by the mLoading check in loadMore.
				boolean loadMore = v.getChildCount() == 1 && v.getHeight() + scrollY >= v.getChildAt(0).getHeight();
				if (loadMore) {
					TransactionsFragment.this.loadMore();
				}

			}
		});
		mTableLayout = (TableLayout) view.findViewById(R.id.tableLayout);
		if (mIsForSale) {
			// The sale table gets a fixed width of 600dp.
			int width = ViewUtils.convertDpToPixel(getActivity(), 600);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			mTableLayout.setLayoutParams(lp);
			mTableLayout.setStretchAllColumns(true);
		} else {
			// The rent table fills the width, and only columns 1 and 3 absorb the extra space.
			mTableLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			mTableLayout.setColumnStretchable(1, true);
			mTableLayout.setColumnStretchable(3, true);
		}
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (null == mTransactions) {
			// First creation: lay out the header and loading row, then request page 1.
			reset();
			loadMore();
		} else {
			// Restoring: the header is added directly and the saved rows are rebuilt without a
			// request.
			mTableLayout.addView(generateHeader(getActivity()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// generateViews increments mNextPage or sets it to -1, so the saved value is held here
			// and put back afterwards.
			final int nextPage = mNextPage;
			generateViews(mTransactions);
			mNextPage = nextPage;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SORT, mCurrentSortOption.ordinal());
		outState.putInt(STATE_FLOOR_FILTER, mCurrentFloorFilter.ordinal());
		outState.putInt(STATE_BEDROOM_FILTER, mCurrentBedroomFilter.ordinal());
		outState.putParcelable(STATE_TRANSACTIONS, mTransactions);
		outState.putInt(STATE_NEXT_PAGE, mNextPage);
		outState.putBoolean(STATE_ODD, mOdd);
	}

	/**
	 * A filter change keeps the current sort and restarts from page 1 with an empty table.
	 */
	public void filterBy(BedroomFilters bedroomFilters) {
		mCurrentBedroomFilter = bedroomFilters;
		reset();
		loadMore();
	}

	public void filterBy(FloorFilters floorFilters) {
		mCurrentFloorFilter = floorFilters;
		reset();
		loadMore();
	}

	@Override
	public void onErrorResponse(final Throwable volleyError) {
		// mLoading is cleared only while attached. The loading row stays, so a later scroll to the
		// bottom sends the same page again.
		if (null != getActivity()) {
			mLoading = false;
			Toast.makeText(getActivity(), getString(R.string.ANDROID_ERROR_PLS_TRY_AGAIN), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResponse(final Transactions response) {
		if (null != getActivity() && !getActivity().isFinishing()) {
			mLoading = false;
			// The last child is expected to be the loading row left by reset or generateViews, and
			// it is dropped before the new rows go in.
			mTableLayout.removeViewAt(mTableLayout.getChildCount() - 1);
			if (null != response) {
				// A later page is added to the pages kept, so a restore rebuilds every row loaded.
				mTransactions = mNextPage == 1 ? response : mTransactions.append(response);
				// Only the new page's rows are added, because earlier pages are already in the
				// table.
				generateViews(response);
			}
		}
	}

	void loadMore() {
		if (!mLoading) {
			mLoading = true;
			if (mNextPage > 0) {
				// The tag is the property id followed by the listing type. A request still pending
				// under that tag is cancelled first, so a reset during a load drops the stale
				// page.
				getBaseActivity().cancelAllRequestWithTag(mPropertyId + mListingType);
				getBaseActivity().addNewRequestWithTag(createRequest(), mPropertyId + mListingType);
			}
		}
	}

	private GsonRequest<Transactions> createRequest() {
		final TransactionsRequest.Builder builder =
				new TransactionsRequest.Builder(getActivity(), !mIsHdb)
						.setPropertyId(mPropertyId)
						.setTransactionType(mIsForSale ? TransactionsRequest.Builder.TransactionType.SALE : TransactionsRequest.Builder.TransactionType.RENT)
						.setOrderBy(getSortString(mCurrentSortOption))
						.setPage(mNextPage);
		// Floor and bedroom bounds come from the filter enums, and each bound pair is set together
		// on the builder.
		if (null != mCurrentFloorFilter) {
			builder
					.setFloorFrom(mCurrentFloorFilter.getMinFloor())
					.setFloorTo(mCurrentFloorFilter.getMaxFloor());
		}
		if (null != mCurrentBedroomFilter) {
			builder
					.setBedroomFrom(mCurrentBedroomFilter.getMinBed())
					.setBedroomTo(mCurrentBedroomFilter.getMaxBed());
		}
		return builder.createRequest(getActivity(), this, this);
	}

	/**
	 * Joins the sort code and the upper-cased order code with "+", so codes x and y give "x+Y".
	 */
	private String getSortString(SortOptionsTransactions sortOption) {
		return sortOption.getSortOptions().getCode() + "+" + sortOption.getOrderOptions().getCode().toUpperCase(Locale.US);
	}

	/**
	 * Leaves the table with exactly two children, the header and then a loading row. The header
	 * click check and the removal in onResponse both rely on that layout. Paging and shading also
	 * restart.
	 */
	void reset() {
		mTableLayout.removeAllViews();
		mTableLayout.addView(generateHeader(getActivity()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTableLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.loading, mTableLayout, false));
		mScrollView.smoothScrollTo(0, 0);
		mNextPage = 1;
		mOdd = true;
		mLoading = false;
	}

	private void generateViews(Transactions transactions) {
		if (null != getActivity()) {
			final Transaction[] responses = transactions.getResponse();
			if (null != responses && responses.length > 0) {
				final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				for (Transaction response : responses) {
					mTableLayout.addView(generateRow(response), layoutParams);
				}
				// If more pages remain, the page number advances and a loading row is appended for
				// onResponse to remove; otherwise -1 ends paging.
				if (transactions.hasMore()) {
					mNextPage++;
					mTableLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.loading, mTableLayout, false));
				} else {
					mNextPage = -1;
				}
			} else if (mNextPage == 1) {
				mTableLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.transactions_no_record, mTableLayout, false));
			} else {
				mNextPage = -1;
			}
		}
	}

	/**
	 * Picks the sale or rent header layout, puts the area unit and currency sign into the titles
	 * that layout contains, then gives every cell the sort indicator and a click listener.
	 */
	protected TableRow generateHeader(Context context) {
		TableRow row = (TableRow) LayoutInflater.from(getActivity()).inflate(mIsForSale ? R.layout.transactions_row_sale_header : R.layout.transactions_row_rent_header, null);
		final String measurementUnit = PGConfigApplication.getAreaUnit(getActivity());
		final String currencySign = PGConfigApplication.getCurrencySign(context);

		TextView areaTv = (TextView) row.findViewById(R.id.transactions_area_title);
		if (areaTv != null) {
			areaTv.setText(String.format(getString(R.string.transactions_area), measurementUnit));
		}

		TextView psfTv = (TextView) row.findViewById(R.id.transactions_psf_title);
		if (psfTv != null) {
			psfTv.setText(String.format(getString(R.string.transactions_psf), currencySign));
		}

		TextView rentTv = (TextView) row.findViewById(R.id.transactions_price_title);
		if (rentTv != null) {
			rentTv.setText(String.format(getString(mIsForSale ? R.string.transactions_price : R.string.transactions_rent), currencySign));
		}

		View.OnClickListener headerListener = getHeaderClickListener();

		// Each virtual child is cast to TextView, so every cell of both header layouts has to be a
		// TextView.
		for (int i = 0; i < row.getVirtualChildCount(); i++) {
			View headerView = row.getVirtualChildAt(i);
			setSortIndicator((TextView) headerView);
			headerView.setOnClickListener(headerListener);
		}
		return row;
	}

	/**
	 * Highlights the header whose ascending or descending option is the current sort. The arrow
	 * points up for ASC and down otherwise.
	 */
	private void setSortIndicator(TextView headerView) {
		if (mSortOptionsMap.getSortAsc(headerView.getId()).equals(mCurrentSortOption) ||
				mSortOptionsMap.getSortDesc(headerView.getId()).equals(mCurrentSortOption)) {

			final int arrowId;
			if (mCurrentSortOption.getOrderOptions().equals(SearchBuilder.OrderOptions.ASC)) {
				arrowId = R.drawable.arrow_up;
			} else { // desc
				arrowId = R.drawable.arrow_down;
			}
			headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowId, 0);
			headerView.setBackgroundResource(R.color.accent_blue);
		}
	}

	private View.OnClickListener getHeaderClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored until rows exist beyond the header and loading row. That
				// covers the first load and the case of the header plus the no-record row.
				if (mTableLayout.getChildCount() > 2) {
					mCurrentSortOption = getSortOptionsTransactions(v.getId());

					reset();
					loadMore();
				}
			}

			// The first click on a column sorts descending, and a click on the column already
			// sorted descending switches to ascending. For example, from DATE_DESC a click on date
			// gives DATE_ASC, and a second click gives DATE_DESC again.
			private SortOptionsTransactions getSortOptionsTransactions(int id) {
				SortOptionsTransactions sortOption = mSortOptionsMap.getSortDesc(id);

				// an id will have sort desc and sort asc, user click desc => sort asc, click asc => sort desc.
				if (sortOption.equals(mCurrentSortOption)) {
					sortOption = mSortOptionsMap.getSortAsc(id);
				}
				return sortOption;
			}
		};
	}

	/**
	 * Inflates the sale or rent row layout. Each field is set only when its value is non-empty and
	 * its view exists, which lets one method fill both layouts.
	 */
	protected TableRow generateRow(Transaction transaction) {
		final TableRow row = (TableRow) LayoutInflater.from(getActivity()).inflate(mIsForSale ? R.layout.transactions_row_sale_normal : R.layout.transactions_row_rent_normal, null);
		if (!TextUtils.isEmpty(transaction.getStreetNumber()) && (row.findViewById(R.id.transactions_block) != null)) {
			((TextView) row.findViewById(R.id.transactions_block)).setText(transaction.getStreetNumber());
		}

		// Alternates shading: a grey row, then a plain row, and so on.
		if (mOdd) {
			mOdd = false;
			row.setBackgroundColor(Color.LTGRAY);
		} else {
			mOdd = true;
		}

		// The date view has no null check, so both row layouts need transactions_date.
		TextView dateTv = (TextView) row.findViewById(R.id.transactions_date);
		if (!TextUtils.isEmpty(transaction.getShortContractDate())) {
			dateTv.setText(transaction.getShortContractDate());
		}

		TextView unitTv = (TextView) row.findViewById(R.id.transactions_unit);
		if (!TextUtils.isEmpty(transaction.getUnitNumber()) && unitTv != null) {
			unitTv.setText(transaction.getUnitNumber());
		}

		TextView areaTv = (TextView) row.findViewById(R.id.transactions_area);
		String areaFloorSqft = transaction.getAreaFloorSqft();
		if (!TextUtils.isEmpty(areaFloorSqft) && areaTv != null) {
			// Numeric text is formatted with MathUtils.formatValue, and text that does not parse
			// as a double is shown unchanged.
			try {
				areaTv.setText(MathUtils.formatValue(Double.valueOf(areaFloorSqft), true));
			} catch (NumberFormatException e) {
				areaTv.setText(areaFloorSqft);
			}
		}

		TextView priceTv = (TextView) row.findViewById(R.id.transactions_price);
		String price = transaction.getPrice();
		if (!TextUtils.isEmpty(price) && priceTv != null) {
			try {
				priceTv.setText(MathUtils.formatValue(Double.valueOf(price), true));
			} catch (NumberFormatException e) {
				priceTv.setText(price);
			}
		}

		TextView psfTv = (TextView) row.findViewById(R.id.transactions_psf);
		String psfFloor = transaction.getPsfFloor();
		if (!TextUtils.isEmpty(psfFloor) && psfTv != null) {
			try {
				psfTv.setText(MathUtils.formatValue(Double.valueOf(psfFloor), true));
			} catch (NumberFormatException e) {
				psfTv.setText(psfFloor);
			}
		}

		TextView typeOfSaleTv = (TextView) row.findViewById(R.id.transactions_typeofsale);
		if (!TextUtils.isEmpty(transaction.getSaleType()) && typeOfSaleTv != null) {
			typeOfSaleTv.setText(transaction.getSaleType());
		}

		TextView bedroomsTv = (TextView) row.findViewById(R.id.transactions_bedrooms);
		if (!TextUtils.isEmpty(transaction.getBedrooms()) && bedroomsTv != null) {
			bedroomsTv.setText(transaction.getBedrooms());
		}

		TextView rentTv = (TextView) row.findViewById(R.id.transactions_rent);
		String monthlyRent = transaction.getMonthlyRent();
		if (!TextUtils.isEmpty(monthlyRent) && rentTv != null) {
			try {
				rentTv.setText(MathUtils.formatValue(Double.valueOf(monthlyRent), true));
			} catch (NumberFormatException e) {
				rentTv.setText(monthlyRent);
			}
		}
		return row;
	}

	/**
	 * Maps each header title id to its ascending and descending sort pair. Sale tables add the
	 * block column and use the sale price pair, while rent tables use the rent price pair.
	 */
	private class SortOptionsMap {
		private Map<Integer, Pair<SortOptionsTransactions, SortOptionsTransactions>> map;

		public SortOptionsMap(boolean isForSale) {
			initSortMap(isForSale);
		}

		private void initSortMap(boolean oSale) {
			map = new HashMap<>();
			map.put(R.id.transactions_area_title, new Pair<>(SortOptionsTransactions.SIZE_ASC, SortOptionsTransactions.SIZE_DESC));
			map.put(R.id.transactions_bedrooms_title, new Pair<>(SortOptionsTransactions.BEDROOMS_ASC, SortOptionsTransactions.BEDROOMS_DESC));
			map.put(R.id.transactions_date_title, new Pair<>(SortOptionsTransactions.DATE_ASC, SortOptionsTransactions.DATE_DESC));
			if (oSale) {
				map.put(R.id.transactions_price_title, new Pair<>(SortOptionsTransactions.PRICE_SALE_ASC, SortOptionsTransactions.PRICE_SALE_DESC));
				map.put(R.id.transactions_block_title, new Pair<>(SortOptionsTransactions.BLOCK_ASC, SortOptionsTransactions.BLOCK_DESC));
			} else {
				map.put(R.id.transactions_price_title, new Pair<>(SortOptionsTransactions.PRICE_RENT_ASC, SortOptionsTransactions.PRICE_RENT_DESC));
			}
			map.put(R.id.transactions_psf_title, new Pair<>(SortOptionsTransactions.PSF_ASC, SortOptionsTransactions.PSF_DESC));
			map.put(R.id.transactions_typeofsale_title, new Pair<>(SortOptionsTransactions.TYPEOFSALE_ASC, SortOptionsTransactions.TYPEOFSALE_DESC));
			map.put(R.id.transactions_unit_title, new Pair<>(SortOptionsTransactions.UNIT_ASC, SortOptionsTransactions.UNIT_DESC));
		}

		/**
		 * Returns null for ids missing from the map, the same as getSortDesc.
		 */
		public SortOptionsTransactions getSortAsc(int id) {
			return map.containsKey(id) ? map.get(id).first : null;
		}

		public SortOptionsTransactions getSortDesc(int id) {
			return map.containsKey(id) ? map.get(id).second : null;
		}
	}
}
