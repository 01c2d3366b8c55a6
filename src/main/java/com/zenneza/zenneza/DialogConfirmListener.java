/*
 * Dialog button handler that downloads the APK from the fragment's apkUrl, read at click time, so
 * a value set by the version check is used.
 */
package com.zenneza.zenneza;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {

    private MainActivityFragment fragment;
    DialogConfirmListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.downloadApk(fragment.apkUrl);
    }
}
