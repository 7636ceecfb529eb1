/*
 * A contact bar fragment whose buttons come from a ContactFragmentDelegate, with SMS and email
 * text read from the arguments. When the fab_contact_enabled resource is true, the bar starts
 * hidden behind a floating action button. A circular animation reveals it when the button is
 * tapped or when a host scroll view or list reaches its end, and collapses it again when scrolled
 * back to the top. The scroll listeners come from the two getters and must be attached by the
 * host. They share mFabEnabled and mBottomBarRevealed with the animation callbacks. onCreateView
 * must run before any reveal or collapse, because those use mContactBar and mFab.
 */
package com.dormefen.android.apps.ui.agents;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.util.AnimUtils;

public class ContactAgentFragment extends BaseFragment {

	View mContactBar;
	ImageView mFab;

	boolean mFabEnabled;
	/**
	 * Set to true only when a reveal animation ends and to false as soon as a collapse starts. The
	 * scroll listeners use it to choose between revealing and collapsing.
	 */
	boolean mBottomBarRevealed;

	private ContactFragmentDelegate mDelegate;

	private NestedScrollView.OnScrollChangeListener mNestedScrollViewScrollListener;
	private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener;

	private RevealSpecs mRevealSpecs;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		ContactFragmentDelegate.TrackableContact trackable = getArguments().getParcelable(ContactOptionsCallback.EXTRA_TRACKABLE_CONTACT);
		mDelegate = new ContactFragmentDelegate(trackable, getArguments().getString(ContactOptionsCallback.EXTRA_SMS_TEXT),
				getArguments().getString(ContactOptionsCallback.EXTRA_EMAIL_TEXT), R.layout.contact_button_fragment);
		// A null callback means the delegate's actions trigger nothing in this fragment.
		mDelegate.onAttach(getBaseActivity(), null);
		// Read once at attach, so the FAB mode is fixed for this fragment's lifetime.
		mFabEnabled = isFabEnabled();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = mDelegate.onCreateView(inflater, container, savedInstanceState);
		mContactBar = view.findViewById(R.id.contact_button);
		mFab = (ImageView)view.findViewById(R.id.fab);
		if (mFabEnabled) {
			mFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reveal();
				}
			});
		} else {
			// Without the FAB, the bar is shown at once, and the scroll listeners do nothing
			// because they check mFabEnabled.
			mFab.setVisibility(View.GONE);
			mContactBar.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDelegate.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		mDelegate.onDetach();
		super.onDetach();
	}

	/**
	 * Created on first call and cached, so the host gets the same listener instance every time.
	 */
	public NestedScrollView.OnScrollChangeListener getNestedScrollViewScrollChangeListener() {
		if (mNestedScrollViewScrollListener == null) {
			mNestedScrollViewScrollListener = new NestedScrollView.OnScrollChangeListener() {
				@Override
				public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

					if (mFabEnabled) {
						if (mBottomBarRevealed) {
							// Collapses only once the scroll view is back at its very top.
							if (scrollY == 0) {
								collapse();
							}
						} else {
							// Checked only when the scroll view has exactly one child. With a view
							// height of 800, scrollY of 400 and a child height of 1200, 800 + 400
							// >= 1200, so the bar is revealed.
							boolean endOfContent = v.getChildCount() == 1 && v.getHeight() + scrollY >= v.getChildAt(0).getHeight();
							if (endOfContent) {
								reveal();
							}
						}
					}
				}
			};
		}
		return mNestedScrollViewScrollListener;
	}

	public RecyclerView.OnScrollListener getRecyclerViewScrollListener() {
		if (mRecyclerViewOnScrollListener == null) {
			mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);

					// Checks run only once the list has come to rest.
					if (newState != RecyclerView.SCROLL_STATE_IDLE) {
						return;
					}

					if (!mFabEnabled) {
						return;
					}

					// Lists with other layout managers never reveal or collapse the bar.
					if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
						LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

						int visibleItemCount = recyclerView.getChildCount();
						int totalItemCount = lm.getItemCount();
						int firstVisibleItemIndex = lm.findFirstVisibleItemPosition();

						if (mBottomBarRevealed) {
							// Collapses when the first visible item's top sits exactly at 0,
							// meaning the list rests at its top edge.
							if (lm.findViewByPosition(firstVisibleItemIndex).getTop() == 0) {
								collapse();
							}
						} else {
							// For example, 5 visible children, a first visible index of 15 and 20
							// items total gives 5 + 15 >= 20, so the bar is revealed.
							if (visibleItemCount + firstVisibleItemIndex >= totalItemCount) {
								reveal();
							}
						}
					}
				}
			};
		}
		return mRecyclerViewOnScrollListener;
	}

	protected boolean isFabEnabled() {
		return getResources().getBoolean(R.bool.fab_contact_enabled);
	}

	/**
	 * Grows the circle from the FAB's radius to the bar's width around the FAB centre. The bar is
	 * shown and the FAB hidden when the animation starts.
	 */
	void reveal() {
		getBaseActivity().getAnimUtils().reveal(getActivity(), mContactBar,
				getRevealSpecs().centerX, getRevealSpecs().centerY,
				getRevealSpecs().startRadius, getRevealSpecs().endRadius,
				new AnimUtils.AnimationCallbacks() {
					@Override
					public void onStart() {
						mContactBar.setVisibility(View.VISIBLE);
						mFab.setVisibility(View.GONE);
					}

					@Override
					public void onEnd() {
						mBottomBarRevealed = true;
					}
				});
	}

	/**
	 * Runs the same animation with the radii swapped. At the end, the bar becomes INVISIBLE
	 * (keeping its layout space) and the FAB reappears.
	 */
	void collapse() {
		getBaseActivity().getAnimUtils().reveal(getActivity(), mContactBar,
				getRevealSpecs().centerX, getRevealSpecs().centerY,
				getRevealSpecs().endRadius, getRevealSpecs().startRadius,
				new AnimUtils.AnimationCallbacks() {
					@Override
					public void onStart() {
						mBottomBarRevealed = false;
					}

					@Override
					public void onEnd() {
						mContactBar.setVisibility(View.INVISIBLE);
						mFab.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Computed once from the current view sizes and then cached, so it needs the views laid out
	 * first, and later size changes are not picked up.
	 */
	private RevealSpecs getRevealSpecs() {
		if (mRevealSpecs == null) {
			mRevealSpecs = new RevealSpecs();
			int fabRadius = (mFab.getRight() - mFab.getLeft()) / 2;
			int fabMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);

			// With a bar width of 1080, a margin of 48 and a FAB 112 wide (radius 56), centerX is
			// 1080 - 48 - 56 = 976.
			mRevealSpecs.centerX = mContactBar.getWidth() - fabMargin - fabRadius;
			mRevealSpecs.centerY = mContactBar.getHeight() - fabMargin - fabRadius;
			mRevealSpecs.startRadius = fabRadius;
			mRevealSpecs.endRadius = mContactBar.getWidth();
		}
		return mRevealSpecs;
	}

	private static class RevealSpecs {
		int centerX;
		int centerY;
		int startRadius;
		int endRadius;
	}
}
