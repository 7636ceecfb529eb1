/*
 * Shows the saved-searches fragment in the sliding-menu screen, opening it only when there is no
 * saved state.
 */
package com.dormefen.android.apps.ui.savedsearches;

import android.os.Bundle;

import com.dormefen.android.apps.ui.SlidingMenuActivity;

public class SavedSearchesActivity extends SlidingMenuActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			openFragment(SavedSearchesFragment.class);
		}
	}
}
