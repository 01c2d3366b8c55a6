/*
 * Share-screen button handler that shares shareTitle to QQ when its package is installed and
 * otherwise shows an install prompt. The ShareActivity is finished in both cases.
 */
package com.zenneza.zenneza;

import android.view.View;
import android.widget.Toast;

final class QQShareClickListener implements View.OnClickListener {

    private ShareActivity activity;
    QQShareClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.isPackageInstalled(activity.context, "com.tencent.mobileqq")) {
            activity.shareToQQ(activity.shareTitle);
        } else {
            Toast.makeText(activity.context, "请先安装QQ", Toast.LENGTH_SHORT).show();
        }
        activity.finish();
    }
}
