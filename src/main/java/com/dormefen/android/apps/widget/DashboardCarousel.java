/*
 * A titled, horizontally scrolling list of cards that stays hidden until its adapter reports
 * items, then slides in from the right. The constructors inflate a fixed child layout, and
 * onFinishInflate looks up its title, "view all" button and RecyclerView and wires them up. An
 * adapter data observer is registered while the view is attached and decides whether to show, hide
 * or defer the entrance animation. Whether that animation has already played is kept in saved
 * instance state, so a restored view does not replay it.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormefen.android.apps.R;

public class DashboardCarousel extends LinearLayout {

    /**
     * Set once the slide-in has run; saved and restored so the animation plays at most once per
     * logical view.
     */
    private boolean animationDone;

    private String title;
    private boolean showViewAll;
    private TextView titleView;
    private Button viewAllView;
    private RecyclerView recyclerView;

    RecyclerView.Adapter<?> adapter;
    /**
     * Set when items arrive while detached; onAttachedToWindow consumes it and runs the deferred
     * reveal.
     */
    boolean hasPendingAnimation;
    /**
     * Tracks whether dataObserver is registered on adapter, so that registering and unregistering
     * stay paired across attach, detach and setAdapter.
     */
    private boolean observing;

    OnViewAllListener onViewAllListener;

    private final RecyclerView.AdapterDataObserver dataObserver =
            new RecyclerView.AdapterDataObserver() {

                // Only full-change notifications reach this override, so the carousel reacts to
                // notifyDataSetChanged-style updates. An empty adapter hides the whole carousel
                // and drops any deferred reveal; otherwise the reveal runs now if attached, or
                // waits for attachment.
                @Override
                public void onChanged() {
                    super.onChanged();

                    if (adapter.getItemCount() == 0) {
                        setVisibility(View.GONE);
                        hasPendingAnimation = false;
                    } else if (ViewCompat.isAttachedToWindow(DashboardCarousel.this)) {
                        animateRecyclerView();
                    } else {
                        hasPendingAnimation = true;
                    }

                }

            };

    public DashboardCarousel(final Context context) {
        super(context);
        initialize();
        // Building in code gets no inflation callback for this view, so it is invoked directly;
        // without it the child fields would stay null and setAdapter would fail.
        onFinishInflate();
    }

    public DashboardCarousel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
        // Attributes are read after initialize but before onFinishInflate, which later copies
        // title and showViewAll into the child views.
        retrieveAttributes(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.title);
        viewAllView = (Button) findViewById(R.id.view_all);
        recyclerView = (RecyclerView) findViewById(R.id.items);

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        titleView.setText(title);
        viewAllView.setVisibility(showViewAll ? View.VISIBLE : View.GONE);
        viewAllView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (onViewAllListener != null) {
                    onViewAllListener.onViewAll();
                }
            }

        });
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Plain states from another source are passed through untouched; only our own SavedState
        // carries the animation flag.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            animationDone = savedState.isAnimationDone();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, animationDone);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The observer is attached only while on screen; adding it again here after a detach keeps
        // data changes from being missed.
        if (adapter != null && !observing) {
            adapter.registerAdapterDataObserver(dataObserver);
            observing = true;
        }

        if (hasPendingAnimation) {
            hasPendingAnimation = false;
            animateRecyclerView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (adapter != null && observing) {
            adapter.unregisterAdapterDataObserver(dataObserver);
            observing = false;
        }
    }

    public void setTitle(final String title) {
        this.title = title;

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setShowViewAll(final boolean showViewAll) {
        this.showViewAll = showViewAll;

        if (viewAllView != null) {
            viewAllView.setVisibility(showViewAll ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requires onFinishInflate to have run, since recyclerView must be set. The old adapter is
     * unregistered before the swap so it never keeps notifying this view; a null adapter leaves
     * observing false.
     */
    public void setAdapter(final RecyclerView.Adapter<?> adapter) {
        if (this.adapter != null && observing) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }

        this.adapter = adapter;

        recyclerView.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        observing = adapter != null;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void setOnViewAllListener(final OnViewAllListener onViewAllListener) {
        this.onViewAllListener = onViewAllListener;
    }

    private void retrieveAttributes(final AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DashboardCarousel,
                0, 0);

        try {
            title = ta.getString(0);
            // Index 0 is the title and index 1 the "view all" flag; when the attribute is absent
            // the button is shown by default.
            showViewAll = ta.getBoolean(1, true);
        } finally {
            ta.recycle();
        }
    }

    private void initialize() {
        setOrientation(VERTICAL);
        // Starts hidden so an empty carousel never takes space; dataObserver makes it visible once
        // items exist.
        setVisibility(GONE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.dashboard_carousel, this);
    }

    /**
     * Always makes the carousel visible, but starts the slide-in only on the first call, e.g. a
     * second data change after the reveal just keeps it visible.
     */
    void animateRecyclerView() {
        setVisibility(VISIBLE);

        if (!animationDone) {
            startAnimation(AnimationUtils
                    .loadAnimation(getContext(), R.anim.slide_in_right));
            animationDone = true;
        }
    }

    public interface OnViewAllListener {
        public void onViewAll();
    }

    private static class SavedState extends BaseSavedState {

        private final boolean animationDone;

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(final Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(final int size) {
                        return new SavedState[size];
                    }
                };

        SavedState(final Parcel in) {
            super(in);
            // The flag is stored as an int, 1 for true; this read must follow the superclass read
            // in the same order writeToParcel writes them.
            animationDone = in.readInt() == 1;
        }

        SavedState(final Parcelable superState, final boolean animationDone) {
            super(superState);

            this.animationDone = animationDone;
        }

        boolean isAnimationDone() {
            return animationDone;
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(animationDone ? 1 : 0);
        }

    }

}
