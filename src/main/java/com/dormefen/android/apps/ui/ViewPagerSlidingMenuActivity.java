/*
 * Drawer activity whose content is a tab strip over a ViewPager. It declares a custom layout, sets
 * its own toolbar and leaves the pager's adapter to subclasses.
 */
package com.dormefen.android.apps.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;

public abstract class ViewPagerSlidingMenuActivity extends SlidingMenuActivity {

    protected ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the drawer shell; because hasCustomLayout is true, the default toolbar layout is
        // skipped.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager_sliding_menu_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        setupTabLayout(tabLayout);
        // Runs before any subclass code that follows its super.onCreate call, so fields the
        // subclass sets there are not yet available to setupViewPager.
        setupViewPager(viewPager);
        // Called after the adapter is set so the tabs are built from its page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public ViewGroup getContentView() {
        // the view pager is the content view of this layout
        return (ViewGroup) findViewById(R.id.view_pager);
    }

    @Override
    protected boolean hasCustomLayout() {
        return true;
    }

    protected void setupTabLayout(TabLayout tabLayout) {
        // override for customization
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    protected abstract void setupViewPager(ViewPager viewPager);
}
