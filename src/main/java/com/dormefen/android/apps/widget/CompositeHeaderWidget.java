/*
 * A vertical LinearLayout that inflates a header layout as its first child and shows text in it,
 * taken from index 0 of the CompositeTextWidget styleable. Children declared in XML follow below
 * the header. The header's TextView is found by the platform text1 id, copies the layout's left
 * and right padding, and gets a bottom margin from the padding_text dimension. setHeaderText
 * replaces the text later, and hideHeader takes the header out of the layout.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormefen.android.apps.R;

/**
 * A {@code UI} widget that shows a header text above its content.
 */
public class CompositeHeaderWidget extends LinearLayout {

    private TextView mHeaderTextView;
    private String mHeaderText;

    /**
     * It must be public since the framework operates this view reflectively.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public CompositeHeaderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);

        setOrientation(LinearLayout.VERTICAL);
        // Index 0 with attachToRoot false keeps the header first; children inflated from XML are
        // appended after the constructor returns.
        addView(inflater.inflate(R.layout.composite_header, this, false), 0);

        // This lookup runs while the header is the only child, so text1 can only be found inside
        // the header layout.
        mHeaderTextView = (TextView) findViewById(android.R.id.text1);
        mHeaderTextView.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);

        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.padding_text);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, verticalPadding);

        mHeaderTextView.setLayoutParams(layoutParams);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CompositeTextWidget, 0, 0);
        try {
            // getString yields null when the attribute is absent, which leaves the header blank.
            mHeaderText = typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }

        mHeaderTextView.setText(mHeaderText);
    }

    public void setHeaderText(String headerText) {
        mHeaderText = headerText;
        mHeaderTextView.setText(mHeaderText);
    }

    public void hideHeader() {
        // GONE rather than INVISIBLE, so the header and its bottom margin take no space.
        mHeaderTextView.setVisibility(GONE);
    }
}
