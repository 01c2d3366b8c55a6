/*
 * Share-button handler for the WeChat timeline path. If the app is missing, it shows a prompt and
 * finishes. Otherwise it uses native share type 1, or, when useCustomShare is set, a text built
 * from shareTitle and a link. The custom path needs WRITE_EXTERNAL_STORAGE first; when it is
 * missing, the handler requests it with request code 1 and returns without finishing, so Android
 * delivers the answer to ShareActivity.
 */
package com.zenneza.zenneza;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

final class WeChatPermissionShareListener implements View.OnClickListener {
    private ShareActivity activity;
    WeChatPermissionShareListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.isPackageInstalled(activity.context, "com.tencent.mm")) {
            Toast.makeText(activity.context, "请先安装微信", Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            if (!activity.useCustomShare) {
                activity.shareToNativeWeixin(1);
            } else {
                if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    // Keep the activity open while the permission is requested
                    return;
                } else {
                    // shareUrlCircle is used when it is non-empty; otherwise shareUrl is appended
                    // after the fixed prefix and suffix.
                    activity.shareToWeixinCircle("✅" + activity.shareTitle + "「[强]推荐给大家」\uD83D\uDC47" + (TextUtils.isEmpty(activity.shareUrlCircle) ? activity.shareUrl : activity.shareUrlCircle));
                }
            }
            activity.finish();
        }
    }
}
