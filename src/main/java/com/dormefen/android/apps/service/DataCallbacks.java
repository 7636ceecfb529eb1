package com.dormefen.android.apps.service;

/**
 * This is to sync call backs after the process data sync is done.
 * @see RefDataHandler e.g
 *
 */
public interface DataCallbacks {
    /**
     * the methed on complete task which will be executed after the service exuected on the background.
     */
    void onComplete();
}
