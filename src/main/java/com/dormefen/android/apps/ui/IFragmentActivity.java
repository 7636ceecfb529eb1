/*
 * Declares how an activity starts the main activity and launches intents without transitions.
 */
package com.dormefen.android.apps.ui;

import android.content.Intent;

public interface IFragmentActivity  {
    void startMainActivity();
    Intent makeMainActivity(Intent intent);
    void startActivityWithNoTransition(Intent intent);
}
