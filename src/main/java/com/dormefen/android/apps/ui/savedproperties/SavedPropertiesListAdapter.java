/*
 * Adapts saved listings for a list that has a selection mode. An ArrayMap links every saved id to
 * its loaded item: setIds registers ids with null items, and addItems fills them in. isEmpty and
 * getIds read this map, not the displayed items. A long click or startSelection turns on edit
 * mode. In edit mode a click toggles a row's check, which is recorded by id, and the selection
 * listener is told whether no id is checked. saveState and restoreState carry all of this through
 * a Bundle.
 */
package com.dormefen.android.apps.ui.savedproperties;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.SearchResultItem;
import com.dormefen.android.apps.ui.ListViewClickListener;
import com.dormefen.android.apps.ui.listings.BaseListingListAdapter;
import com.dormefen.android.apps.util.AnimUtils;
import com.dormefen.android.apps.widget.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SavedPropertiesListAdapter extends BaseListingListAdapter {
	/**
	 * Bundle keys for edit mode, checked ids and all saved ids.
	 */
	private static final String STATE_EDIT_MODE = "STATE_EDIT_MODE";
	private static final String STATE_CHECKED_ITEMS = "STATE_CHECKED_ITEMS";
	private static final String STATE_ITEM_IDS = "STATE_ITEM_IDS";

	// Saved ids mapped to their loaded items; ids whose items are not loaded yet map to null
	private final ArrayMap<String, SearchResultItem> mItems = new ArrayMap<>();
	/**
	 * Checked rows are kept by id, so rebinding any row can reapply its check.
	 */
	private final Set<String> mCheckedItems = new HashSet<>();
	final ListViewClickListener<SearchResultItem> mListener;
	private final ItemSelectionListener mSelectionListener;
	/**
	 * While true, clicks toggle checks instead of opening the item, and thumbnails are made
	 * checkable.
	 */
	boolean mEditMode;

	public SavedPropertiesListAdapter(Context context, AnimUtils animUtils,
			ListViewClickListener<SearchResultItem> listener,
			ItemSelectionListener selectionListener) {
		super(context, animUtils, R.layout.list_item_saved);
		mListener = listener;
		mSelectionListener = selectionListener;
	}

	@Override
	protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
		super.onBindItemViewHolder(holder, position);
		final SearchResultItem item = getItem(position);
		final CheckableRelativeLayout checkable = (CheckableRelativeLayout) holder.itemView;
		// Views are recycled, so the check is reapplied on every bind from the id set.
		checkable.setChecked(mCheckedItems.contains(item.getId()));
		((BaseListingListAdapter.ViewHolder) holder).ivThumb.setCheckable(mEditMode);
		// A long click outside edit mode enters it and checks the pressed row, and the full rebind
		// makes every thumbnail checkable. Returning true consumes the event, so no plain click
		// follows.
		holder.itemView.setOnLongClickListener(v -> {
			if (!mEditMode) {
				mEditMode = true;
				toggle(checkable, item);
				notifyDataSetChanged();
			}
			return true;
		});

		holder.itemView.setOnClickListener(v -> {
			if (mEditMode) {
				toggle(checkable, item);
			} else {
				if (mListener != null) {
					mListener.onClick(v, item);
				}
			}
		});
	}

	/**
	 * Always forgets the id, but only removes a displayed row when a loaded item was mapped to it;
	 * a null placeholder is just dropped.
	 */
	public void remove(String listingId) {
		final SearchResultItem i = mItems.remove(listingId);
		if (i != null) {
			remove(i);
		}
	}

	@Override
	public void addItems(SearchResultItem... items) {
		// Each item is stored under its id, replacing a null placeholder or adding a new id,
		// before the base adapter shows it.
		if (items != null) {
			for (SearchResultItem i : items) {
				mItems.put(i.getId(), i);
			}
		}
		super.addItems(items);
	}

	@Override
	public void addItems(List<SearchResultItem> items) {
		if (items != null) {
			for (SearchResultItem i : items) {
				mItems.put(i.getId(), i);
			}
		}
		super.addItems(items);
	}

	@Override
	public boolean isEmpty() {
		return mItems.isEmpty();
	}

	/**
	 * After invalidate, every given id maps to null until its item is added; duplicate ids
	 * collapse into one key.
	 */
	public void setIds(List<String> ids) {
		invalidate();
		mItems.clear();
		if (ids != null) {
			for (String id : ids) {
				mItems.put(id, null);
			}
		}
	}

	/**
	 * This is the map's live key view, so it follows later add, remove and setIds calls.
	 */
	public Set<String> getIds() {
		return mItems.keySet();
	}

	public void clearSelection() {
		mEditMode = false;
		mCheckedItems.clear();
		notifyDataSetChanged();
	}

	public Set<String> getSelection() {
		return mCheckedItems;
	}

	public void startSelection() {
		if (!mEditMode) {
			mEditMode = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * Example: checking one row reports false to the listener, and unchecking it again reports
	 * true, because the listener gets mCheckedItems.isEmpty().
	 */
	void toggle(CheckableRelativeLayout checkable, SearchResultItem item) {
		checkable.toggle();
		if (checkable.isChecked()) {
			mCheckedItems.add(item.getId());
		} else {
			mCheckedItems.remove(item.getId());
		}
		if (mSelectionListener != null) {
			mSelectionListener.onSelectionChanged(mCheckedItems.isEmpty());
		}
	}

	@Override
	protected void saveState(Bundle outState) {
		super.saveState(outState);
		outState.putBoolean(STATE_EDIT_MODE, mEditMode);
		outState.putStringArrayList(STATE_CHECKED_ITEMS, new ArrayList<>(mCheckedItems));
		// Ids without loaded items are saved too, so their placeholders return after restore.
		outState.putStringArrayList(STATE_ITEM_IDS, new ArrayList<>(mItems.keySet()));
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		if (savedInstanceState != null) {
			mEditMode = savedInstanceState.getBoolean(STATE_EDIT_MODE);
			ArrayList<String> items = savedInstanceState.getStringArrayList(STATE_CHECKED_ITEMS);
			if (items != null) {
				mCheckedItems.addAll(items);
			}
			items = savedInstanceState.getStringArrayList(STATE_ITEM_IDS);
			// Ids are rebuilt from the saved list as null placeholders, then items already held by
			// the base adapter overwrite them.
			mItems.clear();
			if (items != null) {
				for (String id : items) {
					mItems.put(id, null);
				}
			}
			if (this.items != null) {
				for (SearchResultItem i : this.items) {
					mItems.put(i.getId(), i);
				}
			}
		}
	}

	public interface ItemSelectionListener {
		void onSelectionChanged(boolean selectMode);
	}
}
