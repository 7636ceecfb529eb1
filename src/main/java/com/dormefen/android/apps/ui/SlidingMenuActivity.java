/*
 * Base activity that places each screen inside a DrawerLayout that holds a navigation drawer, with
 * an ActionBarDrawerToggle driving the home button. onCreate builds that shell before any subclass
 * layout exists, so subclasses must call super.onCreate before setContentView. By default the
 * toolbar layout is inserted and subclass layouts go into its content frame. Subclasses that
 * return true from hasCustomLayout supply their own toolbar and must override getContentView. Back
 * and navigation calls are routed so that an open drawer closes first.
 */
package com.dormefen.android.apps.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;

public abstract class SlidingMenuActivity extends GuruActivity {

    private static final long DRAWER_SLIDE_DURATION_MS = 250;

    protected View mDrawer;
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because this class's own setContentView places child
        // layouts rather than the shell.
        super.setContentView(R.layout.drawer_activity_layout);
        mDrawer = findViewById(R.id.drawer);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        if (!hasCustomLayout()) {
            // Index 0 keeps the main content as the DrawerLayout's first child, ahead of the
            // drawer view, as DrawerLayout requires.
            mDrawerLayout.addView(getLayoutInflater().inflate(R.layout.toolbar_activity_layout, mDrawerLayout, false), 0);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (isDrawerIndicatorEnabled()) {
            // Syncing after state restore makes the indicator match whether the drawer was left
            // open.
            mDrawerToggle.syncState();
            if (actionBar != null) {
                actionBar.setHomeActionContentDescription(R.string.action_bar_home_description);
            }
        } else if (actionBar != null) {
            actionBar.setHomeActionContentDescription(R.string.action_bar_up_description);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the indicator off, the toggle is bypassed and home is handled as a normal up item;
        // otherwise the toggle gets the first claim on home taps.
        return !isDrawerIndicatorEnabled()
                ? super.onOptionsItemSelected(item)
                : mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Pops the fragment back stack first, then closes an open drawer, and only then falls back
        // to the default back behaviour.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (mDrawerLayout.isDrawerOpen(mDrawer)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);
        // Applies the manifest label every time a toolbar is set; subclasses that call setTitle
        // afterwards replace it.
        setToolbarTitle();
    }

    @Override
    public void startActivityWithNoTransition(final Intent intent) {
        if (mDrawerLayout.isDrawerOpen(mDrawer)) {
            mDrawerLayout.closeDrawers();
            // Waits for the drawer's closing slide to finish before the next screen starts.
            new Handler().postDelayed(() -> SlidingMenuActivity.super.startActivityWithNoTransition(intent),
                    DRAWER_SLIDE_DURATION_MS);
        } else {
            super.startActivityWithNoTransition(intent);
        }
    }

    @Override
    public final void setContentView(int layoutResID) {
        if (!hasCustomLayout()) {
            // Relies on onCreate having added the toolbar layout, which supplies the content
            // frame.
            getContentView().addView(getLayoutInflater().inflate(layoutResID, null));
        } else {
            // custom layouts go straight into the drawer layout, in front of the drawer
            mDrawerLayout.addView(getLayoutInflater().inflate(layoutResID, mDrawerLayout, false), 0);
        }
    }

    @Override
    public ViewGroup getContentView() {
        if (hasCustomLayout()) {
            // Custom-layout subclasses have no content frame, so they must override this method.
            throw new IllegalStateException("Subclass should override getContentView()");
        }
        return (ViewGroup) findViewById(R.id.content_frame);
    }

    protected boolean isDrawerIndicatorEnabled() {
        return true;
    }

    protected boolean hasCustomLayout() {
        return false;
    }

    private void setToolbarTitle() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // An activity without a label has labelRes 0, and getString(0) throws
            // Resources.NotFoundException, which the catch below absorbs.
            String title = getString(info.labelRes);
            setTitle(title);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            // no usable label; keep the current title
        }
    }
}
