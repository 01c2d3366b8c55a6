/*
 * Robolectric tests of the share flow, from the main screen's share bar to the plugin, WeChat or
 * QQ. Tapping the share bar on a finished page runs a version check that names the plugin. If the
 * plugin is missing, the dialog offers to download it. Otherwise the page's share info is fetched
 * and ShareActivity opens with its extras and an HMAC token. ShareActivity shows buttons by the
 * platform string and needs the target app installed. Replies are served per path from the replies
 * map inherited from AppTest, so each test fills it before the screen starts.
 */
package com.zenneza.zenneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {
    /**
     * The plugin's package name serves three roles: it is the packname in the check reply, it is
     * installed to make the plugin present, and it is the HMAC key of the token.
     */
    private static final String PLUGIN = "com.share.shareplugin";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Registers a bare PackageInfo with only a package name set, which is enough for the app's
     * installed-package checks to find it.
     */
    private void install(String... packages) {
        for (String packname : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = packname;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** The main screen on a finished page whose share bar is tapped; the version check names the plugin. */
    private MainActivityFragment share(String pageUrl) {
        // The versioncode here is below the 16 that VersionCheckTest needs to raise the update
        // dialog, so only the plugin part of the reply matters.
        replies.put("/check.php", ("{\"versioncode\":1,\"plugin\":{\"packname\":\"" + PLUGIN
                + "\",\"tiptext\":\"请安装分享插件\",\"downloadurl\":\"" + url("/plugin.apk") + "\"}}").getBytes());
        MainActivityFragment fragment = fragment(startMain());
        finishPage(fragment, pageUrl);
        fragment.button.performClick();
        // Lets the reply callbacks and dialogs the click posted run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void missingPluginAsksToInstallItAndYesDownloadsIt() {
        share(url("/Invite/index"));
        assertEquals("请安装分享插件", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        answer(DialogInterface.BUTTON_POSITIVE);
        // A yes answer starts a download service rather than an activity, with the tiptext's
        // downloadurl as its "url" extra.
        assertEquals(url("/plugin.apk"), shadowOf(app).getNextStartedService().getStringExtra("url"));
    }

    @Test
    public void shareReplyOpensTheShareScreenWithItsImageOrItsPlatforms() throws Exception {
        install(PLUGIN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The test serves a 300 by 200 PNG, and the assertion below expects a width of 100, so the
        // app scales the image down before handing it on.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        replies.put("/img.png", png.toByteArray());
        // The page is /Invite/index, but its share info is served from /AppInvite/index. Likewise
        // /news?mod=index is fetched as /news?mod=app below.
        replies.put("/AppInvite/index", ("{\"title\":\"T\",\"imgurl\":\"" + url("/img.png") + "\",\"urlcircle\":\"http://c/1\"}").getBytes());

        MainActivityFragment fragment = share(url("/Invite/index"));
        Intent screen = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), screen.getComponent().getClassName());
        String shareUrl = url("/AppInvite/index");
        assertEquals(shareUrl, screen.getStringExtra("ShareUrl"));
        assertEquals("T", screen.getStringExtra("ShareTitle"));
        assertEquals(url("/img.png"), screen.getStringExtra("ShareImgUrl"));
        assertEquals("http://c/1", screen.getStringExtra("ShareUrlCircle"));
        assertEquals(100, ((Bitmap) screen.getParcelableExtra("bitmap")).getWidth());
        // The reply has no platform field, so "WX|Circle" is what the app uses by default.
        assertEquals("WX|Circle", screen.getStringExtra("platform"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(PLUGIN.getBytes("UTF-8"), "HmacSHA256"));
        // The test rebuilds the token as HMAC-SHA256, keyed with the plugin name, over the title,
        // plugin name and share URL joined in that order. For example, it hashes
        // "Tcom.share.shareplugin" followed by the share URL. %064x keeps the leading zeros that
        // BigInteger's hex would drop.
        String token = String.format("%064x", new BigInteger(1, mac.doFinal(("T" + PLUGIN + shareUrl).getBytes("UTF-8"))));
        assertEquals(token, screen.getStringExtra("token"));
        assertFalse(fragment.progressDialog.isShowing());

        replies.put("/news", "{\"title\":\"T2\",\"platform\":\"QQ\"}".getBytes());
        fragment = share(url("/news?mod=index"));
        screen = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(url("/news?mod=app"), screen.getStringExtra("ShareUrl"));
        assertEquals("QQ", screen.getStringExtra("platform"));
        // This reply has no imgurl, so no bitmap extra is sent.
        assertNull(screen.getParcelableExtra("bitmap"));
    }

    @Test
    public void failedShareRequestClosesTheProgressAndSaysSo() {
        install(PLUGIN);
        MainActivityFragment fragment = share(url("/Invite/index"));
        // No reply is queued for /AppInvite/index, so the request fails.
        assertFalse(fragment.progressDialog.isShowing());
        assertEquals("获取分享信息失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
    }

    private ShareActivity shareScreen(String platform) {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("ShareUrl", "http://s/1").putExtra("ShareTitle", "T")
                .putExtra("token", "tk").putExtra("platform", platform).putExtra("bitmap", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Opens ShareActivity directly with the extras the main screen would send; setup() runs it
        // up to resumed.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static Intent tap(ShareActivity screen, int button) {
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        // Returns null when the tap started nothing, after checking the screen closes either way.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void shareButtonsFollowThePlatformAndNeedTheirApps() {
        // The platform string is a "|"-separated list, and only the named buttons are visible.
        ShareActivity screen = shareScreen("WX|QQ");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wechat).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.circle).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.qq).getVisibility());
        assertNull(tap(screen, R.id.wechat));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(tap(shareScreen("QQ"), R.id.qq));
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm", "com.tencent.mobileqq");
        Intent sent = tap(shareScreen("WX"), R.id.wechat);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        // The text must contain the title and end with the share URL.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).matches(".*T.*http://s/1"));
        sent = tap(shareScreen("QQ"), R.id.qq);
        assertEquals("com.tencent.mobileqq", sent.getComponent().getPackageName());
        assertEquals("T http://s/1", sent.getStringExtra(Intent.EXTRA_TEXT));

        install(PLUGIN);
        // Once the plugin is installed, WeChat shares go to the plugin instead of WeChat itself,
        // with scene 0 and the token passed through.
        sent = tap(shareScreen("WX"), R.id.wechat);
        assertEquals(PLUGIN, sent.getPackage());
        assertEquals(0, sent.getIntExtra("scene", -1));
        assertEquals("tk", sent.getStringExtra("token"));
    }

    @Test
    public void momentsAsksForStorageFirstAndSharesOnceItIsGranted() {
        install("com.tencent.mm");
        ShareActivity screen = shareScreen("Circle");
        screen.findViewById(R.id.circle).performClick();
        // Until storage is granted, the Moments tap only requests the permission and keeps the
        // screen open. Robolectric records the request as an ACTION_REQUEST_PERMISSIONS activity
        // start.
        assertEquals(WRITE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(screen.isFinishing());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(WRITE);
        // Robolectric does not deliver the permission result itself, so the test grants WRITE and
        // calls the callback by hand with request code 1.
        screen.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        // The shared image is written to a file first, and the stream Uri points at that file,
        // which must not be empty.
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertTrue(screen.isFinishing());
    }
}
