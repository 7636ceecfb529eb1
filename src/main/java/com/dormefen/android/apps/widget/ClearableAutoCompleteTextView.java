/*
 * An autocomplete text field that shows a search icon on the left while unfocused and a close icon
 * on the right while it holds text, and tapping the close icon empties the field. The constructor
 * passes null to the three listener setters, so the class's own touch, focus and item-click
 * wrappers are installed even if a caller never sets a listener. Listeners a caller sets later are
 * wrapped inside the same handling rather than replacing it. Text and focus changes update the
 * flags mIsEmpty and mHasFocus, which updateDrawables turns into the compound drawables. An
 * OnTextClearListener, if set, is told each time an edit leaves the text empty.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.dormefen.android.apps.R;

/**
 * A {@code UI} widget based on {@link AppCompatAutoCompleteTextView}, adds clear button features.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * Resource ids rather than Drawables; updateDrawables passes 0 in their place to show no icon.
     */
    private final int mLeftDrawable;
    private final int mRightDrawable;

    /**
     * Read by updateDrawables: focus hides the left icon, and mIsEmpty hides the right one.
     */
    boolean mHasFocus;
    OnTextClearListener mListener;
    private boolean mIsEmpty;

    /**
     * It must be public since the framework operates this {@link View} reflectively.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mLeftDrawable = R.drawable.ic_search;
        mRightDrawable = R.drawable.ic_close;
        mIsEmpty = true;
        mHasFocus = false;

        // Passing null installs this class's wrapping listeners with no caller listener behind
        // them, so clearing on tap, focus handling and keyboard hiding work from the start.
        setOnTouchListener(null);
        setOnFocusChangeListener(null);
        setOnItemClickListener(null);
        setCompoundDrawablesWithIntrinsicBounds(mLeftDrawable, 0, mRightDrawable, 0);

        // Brings mIsEmpty in line with any text set from XML before the watcher exists; for empty
        // text this drops the close icon set just above.
        handleTextChanged(getText());

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for every edit that leaves the field empty, including the setText(null)
                // from tapping the close icon, before the drawables are refreshed.
                if (TextUtils.isEmpty(s) && mListener != null) {
                    mListener.onTextClear();
                }

                handleTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });
    }

    @Override
    public void setOnTouchListener(final OnTouchListener listener) {
        super.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Drawable rightDrawable = getCompoundDrawables()[2];
                // The icon's hit area is its intrinsic width measured in from the right padding
                // edge; for example, a 400 px wide view with 16 px right padding and a 48 px icon
                // treats x above 336 as a tap on the icon.
                if (rightDrawable != null
                        && event.getX() > getWidth() - getPaddingRight() - rightDrawable.getIntrinsicWidth()) {
                    // Returning true consumes the tap, so neither the caller's listener nor the
                    // default text handling sees it.
                    setText(null);
                    return true;
                }

                // With text present, a touch reopens the suggestions and returns false so the
                // default handling still places the cursor; the caller's listener is skipped in
                // this case.
                if (!getText().toString().isEmpty()) {
                    showDropDown();
                    return false;
                }
            }

            // Other events, and a down on an empty field, go to the caller's listener; with no
            // listener, false leaves the event to the default handling.
            return listener != null && listener.onTouch(view, event);
        });
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        super.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard();
            }

            // Focus is stored before updateDrawables, so the search icon disappears while editing
            // and returns when focus is lost.
            mHasFocus = hasFocus;
            updateDrawables();

            if (listener != null) {
                listener.onFocusChange(view, hasFocus);
            }
        });
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener((parent, view, position, id) -> {
            // Picking a suggestion hides the keyboard before the caller's listener runs.
            hideKeyboard();

            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    void handleTextChanged(CharSequence text) {
        mIsEmpty = TextUtils.isEmpty(text);
        updateDrawables();
    }

    void updateDrawables() {
        // For example, focused with text gives no left icon and the close icon, while unfocused
        // and empty gives only the search icon.
        setCompoundDrawablesWithIntrinsicBounds(mHasFocus ? 0 : mLeftDrawable, 0,
                mIsEmpty ? 0 : mRightDrawable, 0);
    }

    /**
     * Attaches the given listener to this {@code TextView}. The listener will be called when the
     * text is cleared.
     *
     * @param listener the listener crated to notify this component
     */
    public void setOnTextClearListener(OnTextClearListener listener) {
        mListener = listener;
    }

    void hideKeyboard() {
        Context context = getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Listener used to receive a notification by concrete implementation of this component when
     * its text has been cleared.
     */
    public interface OnTextClearListener {

        /**
         * Called any time the text becomes empty.
         */
        void onTextClear();
    }
}
