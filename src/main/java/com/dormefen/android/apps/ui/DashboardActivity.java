/*
 * Concrete dashboard screen opened by the splash; all behavior comes from BaseDashboardActivity.
 */
package com.dormefen.android.apps.ui;

public class DashboardActivity extends BaseDashboardActivity {

}
