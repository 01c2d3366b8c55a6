package com.zenneza.zenneza;

import android.webkit.JavascriptInterface;

final class MainActivityFragment$InJavaScriptLocalObj {
    final MainActivityFragment fragment;
    MainActivityFragment$InJavaScriptLocalObj(MainActivityFragment fragment) {
        this.fragment = fragment;
    }
    @JavascriptInterface
    public final void showSource(String html) {
        String txt = MainActivityFragment.stripHtml(html);
        fragment.shareContent = MainActivityFragment.stripHtml(html);
        fragment.shareContent = fragment.shareContent.trim();
        if(fragment.shareContent.length()>30) {
            fragment.shareContent = fragment.shareContent.substring(0, 30);
            fragment.shareContent = fragment.shareContent.trim();
        }
    }
}
