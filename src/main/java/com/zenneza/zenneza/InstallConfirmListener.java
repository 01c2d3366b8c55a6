/*
 * Dialog button handler that downloads from a URL fixed when it is built, unlike
 * DialogConfirmListener, which reads the fragment's apkUrl on click.
 */
package com.zenneza.zenneza;

import android.content.DialogInterface;

final class InstallConfirmListener implements DialogInterface.OnClickListener {

    private MainActivityFragment fragment;
    private String downloadUrl;
    InstallConfirmListener(MainActivityFragment fragment, String downloadUrl) {
        this.fragment = fragment;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.downloadApk(downloadUrl);
    }
}
