/*
 * Finds a callback implementation for a fragment, trying its parent fragment first and its host
 * activity second.
 */
package com.dormefen.android.apps.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Fragment-related utilities.
 */
public class FragmentUtils {

    public static <T> T getParent(final Fragment frag,
                                  final Class<T> callbackInterface) {
        T callback;
        Fragment parentFragment = frag.getParentFragment();
        // Each cast is guarded by isInstance. The result is null when neither candidate matches or
        // the fragment has no activity.
        if (parentFragment != null && callbackInterface.isInstance(parentFragment)) {
            callback = (T) parentFragment;
        } else {
            FragmentActivity activity = frag.getActivity();
            if (activity != null && callbackInterface.isInstance(activity)) {
                callback = (T) activity;
            } else {
                callback = null;
            }
        }
        return callback;
    }
}
