/*
 * WebView for in-app pages that, on removal from the window, sends IN_APP_WEB_CLOSED to native
 * code with its URL and whether a web launch is still pending. Releasing Back removes it from the
 * activity's root layout, which triggers that message.
 */
package com.privera.android.horque;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

class InAppWebView extends WebView {
	final HorqueActivity.MessageHandler messageHandler;
	final String url;

	InAppWebView(HorqueActivity.MessageHandler messageHandler, Context context, String url) {
		super(context);
		this.url = url;
		this.messageHandler = messageHandler;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", url, HorqueActivity.MessageHandler.isWebLaunchPending(messageHandler));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			messageHandler.activity.rootLayout.removeView(this);
		}
		// Every key-up is consumed, not only Back.
		return true;
	}
}
