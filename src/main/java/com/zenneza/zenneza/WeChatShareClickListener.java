/*
 * Share-button handler for the WeChat chat path. It always finishes ShareActivity afterward, even
 * when it only shows the install prompt.
 */
package com.zenneza.zenneza;

import android.view.View;
import android.widget.Toast;

final class WeChatShareClickListener implements View.OnClickListener {

    private ShareActivity activity;
    WeChatShareClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.isPackageInstalled(activity.context, "com.tencent.mm")) {
            Toast.makeText(activity.context, "请先安装微信", Toast.LENGTH_SHORT).show();
        } else {
            // A null or blank shareUrl sends only shareTitle. Otherwise it uses native share type
            // 0, or, when useCustomShare is set, the title wrapped in fixed text and followed by
            // the URL.
            if (activity.shareUrl == null || activity.shareUrl.trim().length() <= 0) {
                activity.shareToWeixin(activity.shareTitle, false);
            } else {
                if (!activity.useCustomShare) {
                    activity.shareToNativeWeixin(0);
                } else {
                    activity.shareToWeixin("\u2705" + activity.shareTitle + "\u300c[强]推荐给大家\u300d\uD83D\uDC47" + activity.shareUrl, false);
                }

            }
        }
        activity.finish();
    }
}
