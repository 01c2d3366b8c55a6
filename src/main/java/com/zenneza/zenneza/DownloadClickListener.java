/*
 * Dialog button handler that shows a start toast in the fragment's context and launches an
 * ImageSaveTask for the fragment's current image.
 */
package com.zenneza.zenneza;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Starts saving the fragment's current image
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {
    private MainActivityFragment fragment;

    DownloadClickListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Toast.makeText(fragment.context, "图片开始下载", Toast.LENGTH_SHORT).show();
        // The empty array only fills the varargs, because ImageSaveTask ignores its arguments and
        // reads fragment.imageUrl itself.
        new ImageSaveTask(fragment).execute(new String[0]);
    }
}
