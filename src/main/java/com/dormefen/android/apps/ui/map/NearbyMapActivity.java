/*
 * Hosts the nearby-places screen. It reads a NearbyMapFragment.NearbyMapInfo from the launch
 * intent, closes itself when that extra is absent or null, and otherwise opens NearbyMapFragment
 * with the same info.
 */
package com.dormefen.android.apps.ui.map;

import android.os.Bundle;

import com.dormefen.android.apps.ui.SlidingMenuActivity;

public class NearbyMapActivity extends SlidingMenuActivity {
	public static final String EXTRA_INFO = NearbyMapActivity.class.getName() + ".EXTRA_INFO";

   @Override
   protected boolean isDrawerIndicatorEnabled() {
      return false;
   }

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!getIntent().hasExtra(EXTRA_INFO)) {
			finish();
			return;
		}

		final NearbyMapFragment.NearbyMapInfo extraInfo = getIntent().getParcelableExtra(EXTRA_INFO);

		if (extraInfo == null) {
			finish();
			return;
		}

		// Runs only when there is no saved state, so the fragment is opened once rather than again
		// on every recreation.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putParcelable(NearbyMapFragment.EXTRA_INFO, extraInfo);

			openFragment(NearbyMapFragment.class, args);
		}
	}
}
