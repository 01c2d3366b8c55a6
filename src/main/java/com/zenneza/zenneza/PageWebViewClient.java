/*
 * Web view client that diverts image links to the save flow and, after each page loads, records
 * it, refreshes the toolbar, shows the share bar on share pages and asks the page for its HTML.
 */
package com.zenneza.zenneza;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageWebViewClient extends WebViewClient {

    private MainActivityFragment fragment;
    PageWebViewClient(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (MainActivityFragment.isImageUrl(fragment, url)) {
            // A link to an image is saved, not shown
            fragment.imageUrl = url;
            // Runs the save dialog's positive handler directly, without showing a dialog.
            new DownloadClickListener(fragment).onClick(null, 0);
            return true;
        }
        return false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.pageUrl = url;
        MainActivityFragment.setLoaded(fragment, true);
        fragment.listener.onPageChanged(view, view.canGoBack());
        // E.g. .../Invite/index or .../x?mod=index show the bar; .../news hides it.
        boolean shareable = url.contains("Invite/index") || url.contains("mod=index");
        fragment.layout.setVisibility(shareable ? View.VISIBLE : View.GONE);
        // The HTML comes back through the local_obj interface.
        view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
    }
}
