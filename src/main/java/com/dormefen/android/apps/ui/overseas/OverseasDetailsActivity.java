/*
 * Hosts the overseas project details screen: newIntent builds the launch intent that carries the
 * project id, and onCreate hands that id to the session and attaches the details fragment.
 */
package com.dormefen.android.apps.ui.overseas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormefen.android.apps.ui.BaseDetailsActivity;
import com.dormefen.android.apps.util.SessionManager;

public class OverseasDetailsActivity extends BaseDetailsActivity {
    public static Intent newIntent(Context context, String id) {
        return newIntent(context, OverseasDetailsActivity.class, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved-state check stops a recreated activity from recording the view again or adding
        // a second fragment, because the restored fragment returns by itself.
        if (hasDetailsId() && savedInstanceState == null) {
            SessionManager.viewProject(this, getDetailsId());
            openFragment(OverseasDetailsFragment.class, getIntent().getExtras());
        }
    }
}
