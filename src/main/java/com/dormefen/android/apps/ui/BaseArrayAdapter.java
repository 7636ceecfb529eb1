/*
 * An ArrayAdapter base with bulk-add helpers. On API 11 and later they call addAll. On older
 * versions they add items one at a time with change notifications paused, then notify once.
 */
package com.dormefen.android.apps.ui;

import android.content.Context;
import android.os.Build;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    public BaseArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public BaseArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public void addItems(List<T> objects) {
        if (objects != null && objects.size() != 0) {
            if (Build.VERSION.SDK_INT >= 11) {
                addAll(objects);
            } else {
                // Pausing notification avoids a refresh for each add; a single
                // notifyDataSetChanged follows.
                setNotifyOnChange(false);
                for (T object : objects) {
                    add(object);
                }
                setNotifyOnChange(true);
                notifyDataSetChanged();
            }
        } else {
            // Null or empty input adds nothing but still notifies, so attached views redraw.
            notifyDataSetChanged();
        }
    }

    /**
     * Varargs form of the same helper, for items passed directly.
     */
    public void addItems(T... items) {
        if (items != null && items.length != 0) {
            if (Build.VERSION.SDK_INT >= 11) {
                addAll(items);
            } else {
                setNotifyOnChange(false);
                for (T item : items) {
                    add(item);
                }
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }
    }
}
