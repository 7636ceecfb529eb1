/*
 * Lets a child view grow and shrink by animating its height, or its width in a horizontal layout.
 * It collapses and expands when the user taps a switch view. Both views are found by id after
 * inflation. A default header with title, count and arrow can be inflated to act as the switch.
 * The full size of the collapsible view is measured on every layout pass, even while it is
 * collapsed to 0. A toggle requested before that size is known is deferred and replayed after
 * measurement. The expanded flag survives configuration changes through a saved state, and a
 * listener hears each change.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.ViewUtils;

public class ExpandableLinearLayout extends LinearLayoutCompat {
    private static final int DURATION = 200;

    OnExpansionChangeListener listener;
    /**
     * Target state; it flips on the click before the animation runs, so it may not match the size
     * on screen mid-animation.
     */
    boolean expanded;
    ImageView ivExpand;
    View expandedView;
    private boolean disabled;
    boolean useDefaultHeader;
    private TextView tvCount;
    private String headerTitleText;
    private String headerCountText;

    private int expandSwitchId;
    private int expandedViewId;

    /**
     * Full measured height, or width in horizontal orientation, of the expanded view; 0 means no
     * measure pass has yet given a usable size.
     */
    private int expandedViewSize;
    /**
     * Set when a toggle arrives before the size is known, so the next measure pass can run it.
     */
    private boolean hasPendingExpansion;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        retrieveAttributes(context, attrs);
        init();
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        retrieveAttributes(context, attrs);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View expandSwitch = findViewById(expandSwitchId);
        expandedView = findViewById(expandedViewId);

        if ((expandedView != null) && (expandSwitch != null)) {
            // Starting collapsed means a zero height; an expanded start keeps the height declared
            // in XML.
            if (!expanded) {
                // Set height of expandedView to 0 if not marked as Expanded
                ViewGroup.LayoutParams layoutParams = expandedView.getLayoutParams();
                layoutParams.height = 0;
                expandedView.setLayoutParams(layoutParams);
            }

            // The flag flips before toggleExpansion, which reads it to pick the animation
            // direction.
            expandSwitch.setOnClickListener(view -> {
                if (disabled) {
                    return;
                }
                // Toggle the expanded/collapsed state
                expanded = !expanded;
                toggleExpansion();
            });
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        expanded = savedState.expanded;
        // Restores an expanded view to wrap_content and a collapsed view to 0 height without
        // animating. This needs expandedView to have been found in
        // onFinishInflate.
        ViewGroup.LayoutParams layoutParams = expandedView.getLayoutParams();
        // WRAP_CONTENT lets a restored expanded view size itself without waiting for a measured
        // size.
        layoutParams.height = expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        expandedView.setLayoutParams(layoutParams);

        if (useDefaultHeader) {
            ivExpand.setImageResource(expanded ? R.drawable.ic_expand_less_black : R.drawable.ic_expand_more_black);
        }

        if (listener != null) {
            listener.onExpansionChange(expanded);
        }

        // Runs after the local state is applied, so the superclass receives only the state it
        // saved itself.
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), expanded);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the expanded view directly, since its own size may be collapsed to 0
        if (expandedView != null) {
            // Measured with this layout's own specs, so the size reflects the full content even
            // while its layout params hold it at 0.
            expandedView.measure(widthMeasureSpec, heightMeasureSpec);

            if (getOrientation() == HORIZONTAL) {
                expandedViewSize = expandedView.getMeasuredWidth();
            } else {
                expandedViewSize = expandedView.getMeasuredHeight();
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A toggle deferred for lack of a size is retried here, after the size has been recorded
        // above.
        if (hasPendingExpansion) {
            toggleExpansion();
        }
    }

    public View getExpandedView() {
        return expandedView;
    }

    public void setExpanded(boolean isExpanded) {
        expanded = isExpanded;
        toggleExpansion();
    }

    public void setDisabled(boolean isDisabled) {
        disabled = isDisabled;
    }

    public void setHeaderCountText(String text) {
        headerCountText = text;

        if (useDefaultHeader) {
            ViewUtils.initTextView(tvCount, headerCountText);
        }
    }

    public void setListener(OnExpansionChangeListener expansionChangeListener) {
        listener = expansionChangeListener;
    }

    void toggleExpansion() {
        if (!disabled) {
            // No size yet, so nothing can be animated; the request is kept for onMeasure.
            if (expandedViewSize == 0) {
                hasPendingExpansion = true;
            } else {
                hasPendingExpansion = false;

                Animation animation;
                if (expanded) {
                    // Expanding runs from 0 to the full size; collapsing runs the reverse. At the
                    // end the size is an exact pixel value, not WRAP_CONTENT.
                    animation = new ExpandAnimation(expandedView, 0, expandedViewSize, getOrientation());
                } else {
                    animation = new ExpandAnimation(expandedView, expandedViewSize, 0, getOrientation());
                }

                // Content is hidden during the resize and faded back in over 200 ms once the size
                // animation ends.
                ViewCompat.setAlpha(expandedView, 0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Animate content change
                        ViewCompat.animate(expandedView).alpha(1.0f).setDuration(DURATION).start();
                        // The listener and the arrow icon update only when the resize has
                        // finished.
                        if (listener != null) {
                            listener.onExpansionChange(expanded);
                        }

                        if (useDefaultHeader) {
                            ivExpand.setImageResource(expanded ? R.drawable.ic_expand_less_black : R.drawable.ic_expand_more_black);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                expandedView.requestLayout();
                expandedView.startAnimation(animation);
            }
        }
    }

    private void init() {
        // All work depends on attributes, so it must run after retrieveAttributes.
        if (useDefaultHeader) {
            setOrientation(VERTICAL);
            inflate(getContext(), R.layout.header_arrow_down_layout, this);

            TextView tvTitle = (TextView) findViewById(R.id.header_title);
            ivExpand = (ImageView) findViewById(R.id.header_expand);
            tvCount = (TextView) findViewById(R.id.header_count);

            if (!TextUtils.isEmpty(headerTitleText)) {
                tvTitle.setText(headerTitleText);
            }

            setHeaderCountText(headerCountText);
            // The default header's container becomes the switch, replacing any id given in the
            // attributes; onFinishInflate looks it up by this id.
            expandSwitchId = R.id.header_container;
        }
    }

    private void retrieveAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLinearLayout, 0, 0);

        try {
            // Attribute indices follow the order of the styleable; each missing boolean defaults
            // to false and each missing id to 0.
            expanded = a.getBoolean(0, false);
            disabled = a.getBoolean(1, false);
            expandSwitchId = a.getResourceId(2, 0);
            expandedViewId = a.getResourceId(3, 0);

            useDefaultHeader = a.getBoolean(4, false);
            headerTitleText = a.getString(5);
            headerCountText = a.getString(6);

        } finally {
            a.recycle();
        }
    }

    /**
     * Custom {@link Animation} for expand / collapse animation.
     */
    private static class ExpandAnimation extends Animation {
        private static final int DURATION = 400;

        private final View view;
        private final int startSize;
        private final int deltaSize;
        private final int orientation;

        /**
         * Initialize the animation
         *
         * @param view  The layout we want to grow or shrink
         * @param start The size the layout starts at
         * @param end   The size the layout will end up at
         */
        ExpandAnimation(View view, int start, int end, int orientation) {
            this.view = view;
            this.startSize = start;
            // The change is stored as a signed delta so one formula serves both directions.
            this.deltaSize = end - start;
            this.orientation = orientation;

            setDuration(DURATION);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework the view's bounds change, since each frame rewrites its layout
            // params.
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (orientation == VERTICAL) {
                // Linear blend of start and delta: expanding from 0 to 300 at time 0.5 gives 150;
                // collapsing from 300 (delta -300) at 0.25 gives 225.
                layoutParams.height = (int) (startSize + deltaSize * interpolatedTime);
            } else {
                layoutParams.width = (int) (startSize + deltaSize * interpolatedTime);
            }

            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Parcelable holding the expanded flag on top of the superclass view state.
     */
    private static class SavedState extends AbsSavedState {
        /**
         * Parcelable types need this static creator so the framework can rebuild the state from a
         * parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        final boolean expanded;

        SavedState(Parcel source) {
            // Superclass data is read first because writeToParcel writes it first.
            super(source);

            expanded = source.readInt() == 1;
        }

        SavedState(Parcelable superState, boolean isExpanded) {
            super(superState);

            expanded = isExpanded;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            // The flag is stored as an int, 1 for expanded and 0 for collapsed, and read back by
            // comparing with 1.
            dest.writeInt(expanded ? 1 : 0);
        }
    }

    public interface OnExpansionChangeListener {
        void onExpansionChange(boolean isExpanded);
    }
}
