/*
 * Stateless wrapper that forwards each call, arguments unchanged, to a static method of c1.g_2.
 */
package com.iab.omid.library.mmadbridge.utils;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.Set;

public class i_2 {
    public void a(@NonNull WebView webView, @NonNull String omidJsServiceContent) {
        c1.g_2.i(webView, omidJsServiceContent);
    }

    /**
     * Unlike the two-argument overload, this one calls c1.g_2.a instead of i, adding the vendor
     * key set and listener.
     */
    public void a(@NonNull WebView webView, @NonNull String omidJsServiceContent,
                  @NonNull Set<String> vendorKeys,
                  @NonNull c1.g_2.b_2 injectListener) {
        c1.g_2.a(webView, omidJsServiceContent, vendorKeys, injectListener);
    }
}
