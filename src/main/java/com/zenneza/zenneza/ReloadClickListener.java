/*
 * Click handler that reloads the current page in the activity's web view.
 */
package com.zenneza.zenneza;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

    private MainActivity activity;
    ReloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The web view is known once a page has finished
        if (activity.webView != null) {
            activity.webView.reload();
        }
    }
}
