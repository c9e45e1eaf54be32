// Stand-in for the web engine behind the host's WebView (not Chromium): Robolectric's WebView has
// no engine, so it has no size, takes no focus and drops every key. Here it sizes as a plain view,
// takes focus and passes keys on to the view, as Chromium does with keys the page leaves alone
// (Back reaches the WebView's onKeyUp). No page loads.
package com.privera.android.horque;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(WebView.class)
public class ShadowHostWebView extends ShadowWebView {
    @RealObject private WebView webView;

    @Implementation protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        reflector(AsView.class, webView).onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Implementation protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(AsView.class, webView).setFrame(left, top, right, bottom);
    }

    @Implementation protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return reflector(AsView.class, webView).requestFocus(direction, previouslyFocusedRect);
    }

    @Implementation protected View findFocus() {
        return reflector(AsView.class, webView).findFocus();
    }

    @Implementation protected boolean dispatchKeyEvent(KeyEvent event) {
        return reflector(AsView.class, webView).dispatchKeyEvent(event);
    }

    @ForType(View.class)
    interface AsView {
        @Direct void onMeasure(int widthMeasureSpec, int heightMeasureSpec);
        @Direct boolean setFrame(int left, int top, int right, int bottom);
        @Direct boolean requestFocus(int direction, Rect previouslyFocusedRect);
        @Direct View findFocus();
        @Direct boolean dispatchKeyEvent(KeyEvent event);
    }
}
