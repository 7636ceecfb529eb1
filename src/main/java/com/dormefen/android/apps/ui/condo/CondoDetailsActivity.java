/*
 * Shows condo details: newIntent adds an external-id flag to the base details intent, and onCreate
 * opens the details fragment with all launch extras.
 */
package com.dormefen.android.apps.ui.condo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormefen.android.apps.ui.BaseDetailsActivity;

/**
 * A dedicated activity for managing condo details.
 */
public class CondoDetailsActivity extends BaseDetailsActivity {

   public static Intent newIntent(Context context, String condoId, boolean isExternalId) {
      return newIntent(context, CondoDetailsActivity.class, condoId)
            .putExtra(CondoDetailsFragment.EXTRA_IS_EXTERNAL_ID, isExternalId);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The fragment is added only when an id is present and the activity is starting fresh.
      if (hasDetailsId() && savedInstanceState == null) {
         openFragment(CondoDetailsFragment.class, getIntent().getExtras());
      }
   }
}
