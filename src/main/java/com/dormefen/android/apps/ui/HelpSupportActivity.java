/*
 * Screen that places the help_support_activity layout into a SlidingMenuActivity, adding no other
 * behavior.
 */
package com.dormefen.android.apps.ui;

import android.os.Bundle;

import com.dormefen.android.apps.R;

public class HelpSupportActivity extends SlidingMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_support_activity);
    }

}
