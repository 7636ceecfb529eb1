/*
 * Opens the detail screen for one new project. newIntent builds the launching intent from a
 * project id, and on first creation the activity passes that id to SessionManager.viewProject and
 * opens NewProjectDetailsFragment with the intent's extras.
 */
package com.dormefen.android.apps.ui.newprojects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormefen.android.apps.ui.BaseDetailsActivity;
import com.dormefen.android.apps.util.SessionManager;

public class NewProjectDetailsActivity extends BaseDetailsActivity {

    public static Intent newIntent(Context context, String projectId) {
        return newIntent(context, NewProjectDetailsActivity.class, projectId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when state is being restored, because the framework restores the fragment
        // itself; without the check a second fragment would be opened and the view recorded again.
        if (hasDetailsId() && savedInstanceState == null) {
            SessionManager.viewProject(this, getDetailsId());
            openFragment(NewProjectDetailsFragment.class, getIntent().getExtras());
        }
    }

}
