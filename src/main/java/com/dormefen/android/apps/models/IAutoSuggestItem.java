/*
 * Auto-suggest entry exposing an output type and an output name.
 */
package com.dormefen.android.apps.models;

public interface IAutoSuggestItem {
    String getOutput_type();

    String getOutput_name();
}
