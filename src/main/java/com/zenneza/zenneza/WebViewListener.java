/*
 * Callback for WebView navigation changes that reports whether back navigation is possible.
 */
package com.zenneza.zenneza;

import android.webkit.WebView;

public interface WebViewListener {
    void onPageChanged(WebView webView, boolean canGoBack);
}
