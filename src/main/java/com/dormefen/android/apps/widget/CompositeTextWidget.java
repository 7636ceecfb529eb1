/*
 * Extends the header layout with a content TextView that can be capped at a number of lines. When
 * the text overflows the cap, a read more label is added, and clicking it removes the cap. The
 * content text and the cap come from indexes 1 and 2 of the CompositeTextWidget styleable. Without
 * a cap, mMaxLines stays Integer.MAX_VALUE, which also turns off the overflow check. Setting text
 * or a cap removes any label shown and registers a one-shot global layout listener on the content
 * view; after the next layout, the listener reads the line and ellipsis counts to decide whether
 * to add the label.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormefen.android.apps.R;

/**
 * A composite widget showing a header and a content text that can be expanded with a read more label.
 */
public class CompositeTextWidget extends CompositeHeaderWidget {

    /**
     * Integer.MAX_VALUE means no cap, and addLayoutListenerIfNecessary checks for exactly this
     * value.
     */
    int mMaxLines = Integer.MAX_VALUE;
    TextView mContentTextView;
    View mReadMoreLabel;

    private CharSequence mContentText;

    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the check runs once per text or cap
                    // change rather than on every later layout pass.
                    removeLayoutListener(this);

                    Layout layout = mContentTextView.getLayout();
                    if (layout != null) {
                        int lineCount = layout.getLineCount();
                        // Overflow is either more lines than the cap or an ellipsis on the last
                        // laid-out line; for example, a cap of 3 with a reported count of 5 lines
                        // adds the label.
                        if (mMaxLines < lineCount
                                || (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0)) {
                            addReadMoreLabel();
                            // Ellipsize is set only after overflow is found, so the truncated last
                            // line ends with an ellipsis.
                            mContentTextView.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                }
            };

    /**
     * It must be public since the framework operates this {@link View} reflectively.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public CompositeTextWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CompositeTextWidget, 0, 0);
        try {
            mContentText = typedArray.getString(1);
            mMaxLines = typedArray.getInt(2, Integer.MAX_VALUE);
        } finally {
            typedArray.recycle();
        }

        // Appended after the header that the superclass constructor inserted.
        mContentTextView = inflateContentView();
        mContentTextView.setText(mContentText);
        // Goes through setMaxLines so that a cap from XML also registers the overflow check.
        setMaxLines(mMaxLines);

        addView(mContentTextView);

        // The header and content views have already copied the horizontal padding, so clearing it
        // here applies it once, inside the children.
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());
    }

    private TextView inflateContentView() {
        TextView textView = new TextView(getContext());

        // setTextAppearance(int) exists only from API 23; older versions need the overload that
        // takes a Context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //noinspection deprecation
            textView.setTextAppearance(getContext(), R.style.NewListing_Text);
        } else {
            textView.setTextAppearance(R.style.NewListing_Text);
        }

        textView.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);

        int padding = getResources().getDimensionPixelSize(R.dimen.padding_text);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, padding);

        textView.setLayoutParams(layoutParams);

        return textView;
    }

    void addReadMoreLabel() {
        // The label is inflated once and reused; later calls only add it again.
        if (mReadMoreLabel == null) {
            mReadMoreLabel = LayoutInflater.from(getContext()).inflate(R.layout.read_more_label, this, false);
            mReadMoreLabel.setPadding(mContentTextView.getPaddingLeft(),
                    mReadMoreLabel.getPaddingTop(),
                    mContentTextView.getPaddingRight(),
                    mReadMoreLabel.getPaddingBottom());

            // Clicking hides the label and lifts the cap, and with mMaxLines back at MAX_VALUE,
            // later text changes do not rerun the overflow check.
            mReadMoreLabel.setOnClickListener((view) -> {
                mReadMoreLabel.setVisibility(View.GONE);
                mMaxLines = Integer.MAX_VALUE;
                mContentTextView.setMaxLines(mMaxLines);
            });
        }

        // Appended after the content view, so it sits below it.
        addView(mReadMoreLabel);
    }

    /**
     * Set the content text that will be displayed in the {@link #mContentTextView}.
     *
     * @param contentText the text that should be displayed.
     */
    public void setContentText(CharSequence contentText) {
        // Empty or null text hides the whole widget, header included, and keeps the previous text;
        // nothing in this class makes it visible again.
        if (TextUtils.isEmpty(contentText)) {
            setVisibility(View.GONE);
        } else {
            mContentText = contentText;
            // Registered before setText, so the listener sees the layout for the new text.
            addLayoutListenerIfNecessary();
            mContentTextView.setText(mContentText);
        }
    }

    public void setMaxLines(int maxLines) {
        this.mMaxLines = maxLines;
        addLayoutListenerIfNecessary();

        mContentTextView.setMaxLines(maxLines);
    }

    private void addLayoutListenerIfNecessary() {
        // Drops a label shown for earlier text, since the new text or cap may not overflow.
        if (mReadMoreLabel != null && indexOfChild(mReadMoreLabel) >= 0) {
            removeView(mReadMoreLabel);
        }

        if (mMaxLines != Integer.MAX_VALUE) {
            // Removing first keeps the same listener from being registered twice when text and cap
            // both change before one layout pass.
            removeLayoutListener(mOnGlobalLayoutListener);
            mContentTextView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    @SuppressWarnings({"deprecation"})
    void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        // removeOnGlobalLayoutListener exists from API 16; earlier versions have only the
        // deprecated spelling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mContentTextView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        } else {
            mContentTextView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }
}
