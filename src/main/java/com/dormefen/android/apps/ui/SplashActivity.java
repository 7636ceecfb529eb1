/*
 * Takes all splash screen behaviour from BaseSplashActivity without changes.
 */
package com.dormefen.android.apps.ui;

public class SplashActivity extends BaseSplashActivity {
}
