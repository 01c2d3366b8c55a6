/*
 * Dialog button handler that always dismisses the dialog and finishes the hosting activity only
 * when the fragment's retryCount is exactly 1; any other count leaves the screen open.
 */
package com.zenneza.zenneza;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

    private MainActivityFragment fragment;
    ExitDialogListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (fragment.retryCount == 1) {
            fragment.getActivity().finish();
        }
    }
}
