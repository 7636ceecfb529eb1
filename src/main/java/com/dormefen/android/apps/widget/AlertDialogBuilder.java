/*
 * Chainable dialog builder interface whose setters match a subset of the support
 * AlertDialog.Builder methods. Each setter returns the builder so calls can be chained, and create
 * produces the Dialog from everything set so far. AppCompatImpl holds one AlertDialog.Builder and
 * forwards every call to it unchanged. Callers depend only on the interface, so a different
 * implementation can stand in without changing them.
 */
package com.dormefen.android.apps.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Convenience interface for creating alert dialogs. {@link AppCompatImpl} delegates each method
 * to {@link AlertDialog.Builder}, so its methods must match with AlertDialog.Builder.
 */
public interface AlertDialogBuilder {
    AlertDialogBuilder setTitle(CharSequence title);

    AlertDialogBuilder setTitle(int titleId);

    AlertDialogBuilder setMessage(int messageId);

    AlertDialogBuilder setMessage(CharSequence message);

    AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

    AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

    AlertDialogBuilder setCancelable(boolean cancelable);

    AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener);

    AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener);

    AlertDialogBuilder setMultiChoiceItems(CharSequence[] items,
                                           boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener);

    /**
     * Only the adapter form of single-choice items is offered; checkedItem is passed through to
     * the support builder as is.
     */
    AlertDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener);

    AlertDialogBuilder setView(View view);

    /**
     * Items come from the adapter, and the listener receives the clicked position.
     */
    AlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener);

    Dialog create();

    /**
     * Returns this from every setter instead of the support builder's own return value, so chained
     * calls keep going through the interface.
     */
    class AppCompatImpl implements AlertDialogBuilder {
        /**
         * Created once per instance and keeps all settings until create is called.
         */
        private final AlertDialog.Builder mBuilder;

        /**
         * The dialog is themed from this context by the support builder.
         */
        public AppCompatImpl(Context context) {
            mBuilder = new AlertDialog.Builder(context);
        }

        @Override
        public AlertDialogBuilder setTitle(CharSequence title) {
            mBuilder.setTitle(title);
            // Returning this, not the result of mBuilder.setTitle, keeps the chain typed as
            // AlertDialogBuilder.
            return this;
        }

        @Override
        public AlertDialogBuilder setTitle(int titleId) {
            mBuilder.setTitle(titleId);
            return this;
        }

        @Override
        public AlertDialogBuilder setMessage(int messageId) {
            mBuilder.setMessage(messageId);
            return this;
        }

        @Override
        public AlertDialogBuilder setMessage(CharSequence message) {
            mBuilder.setMessage(message);
            return this;
        }

        @Override
        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(textId, listener);
            return this;
        }

        @Override
        public AlertDialogBuilder setCancelable(boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        @Override
        public AlertDialogBuilder setItems(CharSequence[] items,
                                           DialogInterface.OnClickListener listener) {
            mBuilder.setItems(items, listener);
            return this;
        }

        @Override
        public AlertDialogBuilder setMultiChoiceItems(CharSequence[] items,
                                                      boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            mBuilder.setMultiChoiceItems(items, checkedItems, listener);
            return this;
        }

        @Override
        public AlertDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            mBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
            return this;
        }

        @Override
        public AlertDialogBuilder setView(View view) {
            mBuilder.setView(view);
            return this;
        }

        @Override
        public AlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mBuilder.setAdapter(adapter, listener);
            return this;
        }

        @Override
        public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mBuilder.setOnCancelListener(onCancelListener);
            return this;
        }

        @Override
        public Dialog create() {
            // Builds the dialog from the settings collected so far; showing it is left to the
            // caller.
            return mBuilder.create();
        }
    }
}
