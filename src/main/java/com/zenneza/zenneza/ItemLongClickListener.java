package com.zenneza.zenneza;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {

    private MainActivityFragment fragment;
    ItemLongClickListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View v) {
        MainActivityFragment.access$2000(fragment, v);
        return true;
    }
}
