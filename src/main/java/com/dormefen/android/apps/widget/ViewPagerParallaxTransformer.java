/*
 * A ViewPager page transformer for a parallax effect. Each page's content is shifted by -0.7 ×
 * page width × position, and only when AppUtils.isHoneycomb() is true. For example, width 1000 at
 * position 1 gives -700.
 */
package com.dormefen.android.apps.widget;

import android.annotation.TargetApi;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.util.AppUtils;

public class ViewPagerParallaxTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		if (AppUtils.isHoneycomb()) {
			int pageWidth = view.getWidth();
			transformX(view, pageWidth * -0.7f * position);
		}
	}

	@TargetApi(11)
	private void transformX(View page, float x) {
		// Only leaf views are translated, recursing through nested groups, so a ViewGroup page and
		// its own background stay where the pager puts them.
		if (!(page instanceof ViewGroup)) {
			page.setTranslationX(x);
		} else {
			ViewGroup vg = (ViewGroup) page;
			int count = vg.getChildCount();
			if (count != 0) {
				for (int i = 0; i < count; i++) {
					transformX(vg.getChildAt(i), x);
				}
			}
		}
	}
}
