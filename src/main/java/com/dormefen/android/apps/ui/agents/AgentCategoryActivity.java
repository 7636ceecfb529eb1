/*
 * Hosts the category list screen. On first creation it opens AgentCategoryFragment with the
 * launching intent's extras. The drawer indicator shows only when the intent names no category or
 * a top-level one.
 */
package com.dormefen.android.apps.ui.agents;

import android.os.Bundle;

import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.dormefen.android.apps.util.AgentInfoUtils;

public class AgentCategoryActivity extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity skips this step, because the fragment manager restores the fragment
		// that is already there.
		if (savedInstanceState == null) {
			openFragment(AgentCategoryFragment.class, getIntent().getExtras());
		}
	}

	@Override
	protected boolean isDrawerIndicatorEnabled() {
		String mCategory = getIntent().getStringExtra(
				AgentCategoryFragment.EXTRA_CATEGORY);
		return (mCategory == null || !AgentInfoUtils.isSubCategory(mCategory));
	}

}
