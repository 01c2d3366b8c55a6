/*
 * Toolbar click handler that steps the activity's web view back one page.
 */
package com.zenneza.zenneza;

import android.view.View;

final class GoBackClickListener implements View.OnClickListener {

    private MainActivity activity;
    GoBackClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.webView.goBack();
    }
}
