package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dormefen.android.apps.R;

/**
 * A {@code UI} widget based on {@link EditText}, adds clear button features.
 */
public class ClearableEditText extends EditText {

    private final Drawable mRightDrawable;
    OnTextClearListener mListener;
    private boolean mAutoHideKeyboard;

    /**
     * It must be public since the framework operates this {@link View} reflectively.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ClearableEditText, 0, 0);
        try {
            // Index 0 of the ClearableEditText styleable defaults to false. It must be read before
            // setOnFocusChangeListener below, which branches on it.
            mAutoHideKeyboard = typedArray.getBoolean(0, false);
        } finally {
            // TypedArray instances are shared by the framework, so they are recycled even if
            // reading throws.
            typedArray.recycle();
        }

        // This is loaded once, so the same instance is attached and detached as the text changes.
        mRightDrawable = ContextCompat.getDrawable(context, R.drawable.ic_close);

        setOnTouchListener(null);
        setOnFocusChangeListener(null);

        handleTextChanged(getText());

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
                if (rightDrawable != null
                        && event.getX() > getWidth() - getPaddingRight() - rightDrawable.getIntrinsicWidth()) {
                    // Here mListener is notified only by the clear button. Deleting the text by
                    // typing never calls onTextClear.
                    setText(null);
                    if (mListener != null) {
                        mListener.onTextClear();
                    }

                    return true;
                }

                if (!getText().toString().isEmpty()) {
                    // With text present the caller's listener is skipped and default handling
                    // proceeds.
                    return false;
                }
            }

            return listener != null && listener.onTouch(view, event);
        });
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        // Without the attribute, the caller's listener is installed unwrapped, and null simply
        // removes it.
        if (!mAutoHideKeyboard) {
            super.setOnFocusChangeListener(listener);
        } else {
            super.setOnFocusChangeListener((view, hasFocus) -> {
                if (!hasFocus) {
                    hideKeyboard();
                }

                if (listener != null) {
                    listener.onFocusChange(view, hasFocus);
                }
            });
        }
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

    void handleTextChanged(CharSequence text) {
        Drawable[] drawables = getCompoundDrawables();
        // The clear icon appears only for non-empty text on an enabled view. The other three
        // drawables are kept as they are.
        Drawable right = !TextUtils.isEmpty(text) && isEnabled() ? mRightDrawable : null;
        setCompoundDrawablesWithIntrinsicBounds(
                drawables[0], drawables[1], right, drawables[3]);
    }

    void hideKeyboard() {
        Context context = getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled state is part of the icon rule, so it is recomputed on every toggle.
        super.setEnabled(enabled);
        // update the clear drawable
        handleTextChanged(getText());
    }

    /**
     * Listener used to receive a notification by concrete implementation of this component when
     * its text has been cleared.
     */
    public interface OnTextClearListener {

        /**
         * Called any time the user select the compound right drawable.
         */
        void onTextClear();
    }
}
