/*
 * Long-press handler on the web view that asks the fragment whether to save the pressed item; the
 * press is always consumed.
 */
package com.zenneza.zenneza;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {

    private MainActivityFragment fragment;
    ItemLongClickListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View v) {
        MainActivityFragment.askToSaveImage(fragment, v);
        return true;
    }
}
