/*
 * Share screen that reads the link, title, circle link, image and platform list from its starting
 * intent, shows only the buttons the list names, and fires share intents at the target apps. The
 * button handlers call back into the share methods here. When the com.share.shareplugin package is
 * missing, useCustomShare is set. Sharing an image to the circle first needs storage access, and a
 * granted permission result retries that button.
 */
package com.zenneza.zenneza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 分享页面：按 platform 显示微信好友、朋友圈和 QQ
 */
public class ShareActivity extends AppCompatActivity {

    Context context;
    String shareUrl;
    String shareTitle;
    String shareUrlCircle;
    /**
     * True when the com.share.shareplugin package is absent on the device.
     */
    boolean useCustomShare;
    private Bitmap bitmap;
    private Button circleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        context = this;
        Intent intent = getIntent();
        shareUrl = intent.getStringExtra("ShareUrl");
        shareTitle = intent.getStringExtra("ShareTitle");
        shareUrlCircle = intent.getStringExtra("ShareUrlCircle");
        // May be null when the caller sent no image; shareToWeixinCircle then sends text only.
        bitmap = intent.getParcelableExtra("bitmap");
        useCustomShare = !isPackageInstalled(this, "com.share.shareplugin");

        // A platform value of "WX|QQ" shows the R.id.wechat and R.id.qq buttons and hides
        // R.id.circle; the escape is needed because a bare | as a regex splits between every
        // character.
        List<String> platforms = Arrays.asList(intent.getStringExtra("platform").split("\\|"));
        showButton(R.id.wechat, platforms.contains("WX"), new WeChatShareClickListener(this));
        // Kept so a granted storage permission can click it again.
        circleButton = showButton(R.id.circle, platforms.contains("Circle"), new WeChatPermissionShareListener(this));
        showButton(R.id.qq, platforms.contains("QQ"), new QQShareClickListener(this));
    }

    private Button showButton(int id, boolean shown, View.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener);
        return button;
    }

    final boolean isPackageInstalled(Context context, String packname) {
        try {
            // A missing package surfaces as NameNotFoundException, which this turns into false.
            context.getPackageManager().getPackageInfo(packname, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 由分享插件分享，scene：0 好友，1 朋友圈
     */
    final void shareToNativeWeixin(int scene) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.share.shareplugin");
        // Every extra from the incoming intent, image included, is forwarded to the plugin along
        // with scene.
        intent.putExtras(getIntent()).putExtra("scene", scene);
        startActivity(intent);
    }

    final void shareToWeixin(String text, boolean toCircle) {
        startActivity(textIntent("com.tencent.mm", toCircle ? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
                : "com.tencent.mm.ui.tools.ShareImgUI", text));
    }

    /**
     * 把分享图片写入存储后连同文字分享到朋友圈
     */
    final void shareToWeixinCircle(String text) {
        Intent intent = textIntent("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", text);
        if (bitmap != null) {
            // Always the same file, so each share overwrites the previous image.
            File file = new File(Environment.getExternalStorageDirectory(), "Download/share.png");
            file.getParentFile().mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // Set only after the file is written; on any failure the intent stays plain text.
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivity(intent);
    }

    final void shareToQQ(String title) {
        // Text is the title, a space, then the link, e.g. title Join and link L give "Join L".
        startActivity(textIntent("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", title + " " + shareUrl));
    }

    private static Intent textIntent(String packname, String className, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setClassName(packname, className).setType("text/plain");
        // The same text also goes under the Kdescription key.
        return intent.putExtra(Intent.EXTRA_TEXT, text).putExtra("Kdescription", text);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the storage request here; an empty result array means the request was
        // interrupted.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 获得存储权限后继续分享到朋友圈
            circleButton.performClick();
        }
    }
}
