/*
 * Loads a URL into a WebView, with JavaScript enabled, and shows a spinner in its place while each
 * page loads. The URL comes from the hosting activity's intent extra EXTRA_TEXT, falling back to
 * the fragment arguments, and the activity finishes if neither gives one. Page loads and back
 * navigation are posted to the WebView's queue. They therefore need onCreateView to have set
 * mWebView.
 */
package com.dormefen.android.apps.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldelor.android.R;
import com.dormefen.android.apps.util.BaseAppUtils;

public class WebFragment extends Fragment {

	private View mLoadingSpinner;

	WebView mWebView;

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			updateLoadingProgress(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			updateLoadingProgress(false);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link loading inside this WebView instead of handing it
			// elsewhere.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
			// Retry reloads the URL that failed, rather than the page that was last shown.
			BaseAppUtils.showSnackbar(getView(), R.string.ANDROID_ERROR_PLS_TRY_AGAIN, R.string.photo_retry, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadWebPage(failingUrl);
				}
			});
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_with_spinner_fragment, container, false);
		mLoadingSpinner = view.findViewById(R.id.loading_spinner);
		mWebView = (WebView) view.findViewById(R.id.webview);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setClickable(false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Get intent extras
		Bundle intent = getActivity().getIntent().getExtras();
		String url = null;
		if (intent != null && intent.containsKey(Intent.EXTRA_TEXT)) {
			url = intent.getString(Intent.EXTRA_TEXT);
		}
		// Arguments are read only when the intent gives no URL or an empty one.
		if (TextUtils.isEmpty(url) && getArguments() != null) {
			url = getArguments().getString(Intent.EXTRA_TEXT);
		}
		// With no URL at all, the hosting activity is closed rather than showing a blank page.
		if (TextUtils.isEmpty(url)) {
			getActivity().finish();
		} else {
			loadWebPage(url);
		}
	}

	void updateLoadingProgress(boolean isLoading) {
		// Client callbacks can arrive when the views are not bound, and the spinner is not toggled
		// then.
		if (mWebView != null && mLoadingSpinner != null) {
			if (isLoading) {
				mLoadingSpinner.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			} else {
				mLoadingSpinner.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void loadWebPage(final String url) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}

	public void goBack() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// Walks back through the WebView's history first. Only when there is none does the
				// activity finish with RESULT_CANCELED.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					getActivity().setResult(Activity.RESULT_CANCELED);
					getActivity().finish();
				}
			}
		});
	}
}
