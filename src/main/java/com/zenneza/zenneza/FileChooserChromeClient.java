/*
 * Chrome client that answers a page's file input by opening the chooser intent the web view
 * describes and parking its callback on the fragment.
 */
package com.zenneza.zenneza;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class FileChooserChromeClient extends WebChromeClient {

    private MainActivityFragment fragment;
    FileChooserChromeClient(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The chooser's result returns under request code 10000 and is handed to this stored
        // callback.
        fragment.filePathCallback = filePathCallback;
        fragment.startActivityForResult(fileChooserParams.createIntent(), 10000);
        return true;
    }
}
