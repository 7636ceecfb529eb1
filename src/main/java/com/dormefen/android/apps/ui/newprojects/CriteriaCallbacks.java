package com.dormefen.android.apps.ui.newprojects;

import com.dormefen.android.apps.models.ProjectCriteria;

/**
 * Told the new project criteria the user set in the filter screen.
 */
public interface CriteriaCallbacks {
    void onCriteriaChanged(ProjectCriteria criteria);
}
