package com.dormefen.android.apps.ui.sorting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each option's title in a single-choice list.
 */
public class OptionAdapter extends ArrayAdapter<OptionManager.OptionItem> {

    public OptionAdapter(Context context, List<OptionManager.OptionItem> options) {
        super(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        // The item's toString is meant for logs, so the title is set here.
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
        return view;
    }
}
