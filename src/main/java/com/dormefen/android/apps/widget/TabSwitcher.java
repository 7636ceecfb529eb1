/*
 * A ViewSwitcher (which holds at most two children) that picks its slide animations before each
 * switch. From child 0 the new view slides in from the right and the old one out to the left; from
 * child 1 the directions are reversed.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

import com.eldelor.android.R;

public class TabSwitcher extends ViewSwitcher {

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showNext() {
        setTransition();
        super.showNext();
    }

    @Override
    public void showPrevious() {
        setTransition();
        super.showPrevious();
    }

    /**
     * This must run before super.showNext/showPrevious because it reads the child that is still
     * displayed. It mixes app animation resources with platform ones.
     */
    private void setTransition() {
        setInAnimation(getContext(), getDisplayedChild() == 0 ? R.anim.slide_in_right : android.R.anim.slide_in_left);
        setOutAnimation(getContext(), getDisplayedChild() == 0 ? R.anim.slide_out_left : android.R.anim.slide_out_right);
    }
}
