/*
 * Dialog button handler that only cancels the dialog it belongs to and starts no download.
 */
package com.zenneza.zenneza;

import android.content.DialogInterface;

final class InstallCancelListener implements DialogInterface.OnClickListener {

    private MainActivityFragment fragment;
    InstallCancelListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
