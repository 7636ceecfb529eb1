/*
 * Plays a media snippet, passed as a string extra, inside a WebView, and finishes at once when the
 * extra is missing or empty. setupView turns on JavaScript, wide viewport, overview mode and DOM
 * storage, keeps every navigation inside the WebView, and loads a string-resource HTML template
 * filled with a colour and the media string. The WebChromeClient swaps the page for a fullscreen
 * custom view by toggling the browser and fullscreen containers so only one is visible, and
 * customView and customViewCallback hold that view until it is hidden. onResume and onPause
 * forward the lifecycle to the WebView and its timers.
 */
package com.dormefen.android.apps.ui.photos;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.GuruActivity;

public class MediaPlayerActivity extends GuruActivity {

    public final static String EXTRA_MEDIA = MediaPlayerActivity.class.getName() + ".EXTRA_MEDIA";

    private String media;

    private WebView webView;

    ViewGroup browser;

    FrameLayout fullscreen;

    WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Non-null only while a fullscreen custom view is showing; both chrome-client callbacks use it
     * as the flag for that state.
     */
    View customView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_player_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
        media = getIntent().getStringExtra(EXTRA_MEDIA);
        // Calling finish() inside onCreate makes the activity skip onResume and onPause, so the
        // webView they use is only touched when setupView has run.
        if (TextUtils.isEmpty(media)) {
            finish();
        } else {
            setupView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume and onPause exist only from API 11; resumeTimers and pauseTimers act on
        // every WebView in the process, so each pause here must be matched by the resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
        // Timers are paused before super.onPause so the page stops its work while the activity is
        // still in a paused-but-valid state.
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupView() {
        browser = (ViewGroup) findViewById(R.id.browser);
        fullscreen = (FrameLayout) findViewById(R.id.fullscreen);
        webView = (WebView) findViewById(R.id.webview);
        final WebSettings thisSettings = webView.getSettings();
        thisSettings.setJavaScriptEnabled(true);
        thisSettings.setUseWideViewPort(true);
        thisSettings.setLoadWithOverviewMode(true);
        thisSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every requested URL itself instead of
                // handing it to another app.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second fullscreen request while one is already shown is refused by reporting
                // the new view as hidden straight away.
                if (customView != null) {
                    callback.onCustomViewHidden();
                } else {
                    FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    fullscreen.addView(view, layoutParameters);
                    customView = view;
                    customViewCallback = callback;
                    browser.setVisibility(View.GONE);
                    fullscreen.setVisibility(View.VISIBLE);
                    fullscreen.bringToFront();
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // The guard makes a hide request without a shown view a no-op beyond the
                // superclass call.
                if (customView != null) {
                    customView.setVisibility(View.GONE);
                    fullscreen.removeView(customView);
                    customView = null;
                    fullscreen.setVisibility(View.GONE);
                    // The callback runs after the view is detached so the WebView resumes inline
                    // rendering with the container already cleared.
                    customViewCallback.onCustomViewHidden();
                    browser.setVisibility(View.VISIBLE);
                }
            }
        });

        // Color.TRANSPARENT is 0, so masking to the low 24 bits and formatting with "#%06X" gives
        // "#000000"; the alpha is dropped and the template receives a six-digit colour string.
        webView.loadData(getString(R.string.media_content_html, String.format("#%06X", (0xFFFFFF & Color.TRANSPARENT)), media), "text/html", "utf-8");
    }
}
