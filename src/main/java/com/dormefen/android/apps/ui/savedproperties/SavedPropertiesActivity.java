/*
 * Shows the saved-properties fragment inside the sliding-menu screen and routes back presses to it
 * first.
 */
package com.dormefen.android.apps.ui.savedproperties;

import android.os.Bundle;

import com.dormefen.android.apps.ui.SlidingMenuActivity;

public class SavedPropertiesActivity extends SlidingMenuActivity {
	private SavedPropertiesFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			fragment = openFragment(SavedPropertiesFragment.class);
		} else {
			fragment = findFragment(SavedPropertiesFragment.class);
		}
	}

	@Override
	public void onBackPressed() {
		// Back only leaves the screen when the fragment had no action mode to close.
		if (!fragment.closeActionMode()) {
			super.onBackPressed();
		}
	}
}
