package com.dormefen.android.apps.models;

/**
 * One page of a paged answer.
 */
public interface Paginateable<T> {

    int getTotalItems();

    T[] getCurrentItems();

    int getTotalPages();
}
