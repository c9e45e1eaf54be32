/*
 * WebView client for the in-app browser. The error callback that takes an error code clears the
 * handler's web-launch-pending flag, which InAppWebView reports on close. The resource-error
 * callback only logs the description through the activity.
 */
package com.privera.android.horque;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class InAppWebViewClient extends WebViewClient {
	final HorqueActivity.MessageHandler messageHandler;
	final WebView webView;

	InAppWebViewClient(HorqueActivity.MessageHandler messageHandler, WebView webView) {
		this.webView = webView;
		this.messageHandler = messageHandler;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Errors from any other WebView using this client leave the flag as it is.
		if (view == webView)
			HorqueActivity.MessageHandler.setWebLaunchPending(messageHandler, false);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return false;
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
		super.onReceivedError(view, webResourceRequest, webResourceError);

		messageHandler.activity.logError("Horque", "WebViewClient Error: " + webResourceError.getDescription().toString());
	}
}
