/*
 * Hosts the search auto-suggest fragment and reacts to its callbacks. A chosen property opens its
 * details screen, any other chosen item opens the map search, and a search label is hidden or
 * shown as the input gains or loses focus.
 */
package com.dormefen.android.apps.ui.condo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.AutoSuggestItem;
import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.dormefen.android.apps.ui.search.AutoSuggestFragment;

/**
 * A dedicated activity for managing search auto-suggest.
 */
public class AutoSuggestActivity extends SlidingMenuActivity implements
      AutoSuggestFragment.AutoSuggestCallbacks {

   private TextView mCondoSearchLabel;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.condo_autosuggest_activity);

      mCondoSearchLabel = (TextView) findViewById(R.id.condo_search_label);
   }

   //
   // AutoSuggestCallbacks
   //

   @Override
   public void onAutoSuggestItemSelected(AutoSuggestItem autoSuggest) {
      // Other item types reach the map only when hasMapPrerequisites() holds; otherwise the
      // selection does nothing.
      if (AutoSuggestItem.ObjectType.PROPERTY.equals(autoSuggest.getObjectType())) {
         // Proceed to property details screen
         Intent intent = CondoDetailsActivity.newIntent(this, autoSuggest.getObjectId(), false);
         startActivityWithNoTransition(intent);

      } else if (hasMapPrerequisites()) {
         // Proceed to map view
         Intent intent = new Intent(this, MapSearchActivity.class);

         Bundle bundle = new Bundle();
         // The whole selected item is passed as a parcelable under the QUERY_STRING key, for the
         // map screen to read.
         bundle.putParcelable("QUERY_STRING", autoSuggest);

         intent.putExtras(bundle);
         startActivityWithNoTransition(intent);
      }
   }

   @Override
   public void onAutoSuggestFocussed(boolean inFocus) {
      // hide the "search" label while the field has focus or contains text
      if (inFocus) {
         mCondoSearchLabel.setVisibility(View.GONE);
      } else {
         TextView autocomplete = (TextView) findViewById(R.id.condo_directory_autocomplete);
         // If the field can't be found or still has text, the label stays hidden.
         if (autocomplete != null && TextUtils.isEmpty(autocomplete.getText())) {
            mCondoSearchLabel.setVisibility(View.VISIBLE);
         }
      }
   }
}
