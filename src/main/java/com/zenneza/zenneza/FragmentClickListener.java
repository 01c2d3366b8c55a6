/*
 * Click handler that asks the fragment to fetch share information, which starts the share flow.
 */
package com.zenneza.zenneza;

import android.view.View;

final class FragmentClickListener implements View.OnClickListener {

    private MainActivityFragment fragment;
    FragmentClickListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainActivityFragment.requestShareInfo(fragment);
    }
}
