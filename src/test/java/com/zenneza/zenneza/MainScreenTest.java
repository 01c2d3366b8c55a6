/*
 * Robolectric tests of the main screen: toolbar back and reload, the back key with its two-second
 * exit window, the share bar and page text after a load, saving images from a long press or an
 * image link, the file chooser round trip, and restoring a saved page only within thirty minutes.
 * Where Robolectric's WebView calls nothing itself, the tests call the listeners and clients the
 * app installed, and a shadow supplies the chooser result parsing.
 */
package com.zenneza.zenneza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MainScreenTest extends AppTest {

    @Test
    public void toolbarBackGoesBackAndShareViewReloads() {
        MainActivity main = startMain();
        MainActivityFragment fragment = fragment(main);
        // Set before the load so the finished page reports that back is possible and the toolbar
        // shows the back button.
        shadowOf(fragment.webView).setCanGoBack(true);
        finishPage(fragment, url("/a"));

        View back = main.findViewById(R.id.back);
        assertEquals(View.VISIBLE, back.getVisibility());
        // The loading indicator is hidden once the page has finished.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.loading).getVisibility());
        back.performClick();
        assertEquals(1, shadowOf(fragment.webView).getGoBackInvocations());
        // The share view on the toolbar carries the reload handler.
        main.findViewById(R.id.share).performClick();
        assertEquals(1, shadowOf(fragment.webView).getReloadInvocations());
    }

    @Test
    public void backKeyGoesBackInPageElseExitsOnSecondPressWithinTwoSeconds() {
        MainActivity main = startMain();
        WebView webView = fragment(main).webView;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(webView).setCanGoBack(true);
        View.OnKeyListener keyListener = listener(webView, "mOnKeyListener");
        // With history, the key is consumed and the web view steps back.
        assertTrue(keyListener.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // Without history the listener declines, leaving the key to the activity.
        assertFalse(keyListener.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        // The first press arms the exit and shows the toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After 2000 ms the reset has run, so the next press counts as a first press again and
        // only re-arms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // A second press inside the window finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void finishedPageShowsShareBarOnlyOnShareablePagesAndKeepsPageText() {
        MainActivityFragment fragment = fragment(startMain());
        finishPage(fragment, url("/Invite/index"));
        assertEquals(url("/Invite/index"), fragment.pageUrl);
        assertTrue(fragment.loaded);
        assertEquals(View.VISIBLE, fragment.layout.getVisibility());
        // onPageFinished's script request is the last URL loaded.
        assertTrue(shadowOf(fragment.webView).getLastLoadedUrl().contains("local_obj.showSource"));
        ((MainActivityFragment.InJavaScriptLocalObj) shadowOf(fragment.webView).getJavascriptInterface("local_obj"))
                .showSource("<html><style>p{}</style><script>var a;</script><p> Hello page </p></html>");
        // Style and script content are dropped, tags stripped and the rest trimmed: the sample
        // becomes Hello page.
        assertEquals("Hello page", fragment.shareContent);

        finishPage(fragment, url("/news"));
        assertEquals(View.GONE, fragment.layout.getVisibility());
        // A query containing mod=index also counts as shareable.
        finishPage(fragment, url("/x?mod=index"));
        assertEquals(View.VISIBLE, fragment.layout.getVisibility());
    }

    @Test
    public void imagesAreSavedFromLongPressAndFromImageLinks() throws Exception {
        byte[] image = {1, 2, 3, 4};
        replies.put("/pic.png", image);
        MainActivityFragment fragment = fragment(startMain());
        WebView webView = fragment.webView;
        View.OnLongClickListener longClick = listener(webView, "mOnLongClickListener");

        // A press on something that is not an image offers nothing.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        longClick.onLongClick(webView);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url("/pic.png")));
        longClick.onLongClick(webView);
        // The positive button saves; the file is fetched from the test server.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertSaved(image);
        // A missing image says so and leaves no file
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url("/gone.png")));
        longClick.onLongClick(webView);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("保存失败！404", ShadowToast.getTextOfLatestToast());
        // Only the first image is in Download: the 404 wrote nothing.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Download").list().length);

        // A page link loads normally; an image link, even with a query, is taken over and saved.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url("/page.html")));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url("/pic.png?id=0")));
        // Runs the download's posted result before checking the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertSaved(image);
    }

    /**
     * The success toast ends with the saved file's path, which is read back and compared byte for
     * byte.
     */
    private static void assertSaved(byte[] image) throws Exception {
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片已保存至：" + Environment.getExternalStorageDirectory() + "/Download/"));
        assertArrayEquals(image, Files.readAllBytes(new File(toast.substring("图片已保存至：".length())).toPath()));
    }

    /** The WebView provider's parsing of a chooser result, which Robolectric lacks. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Any result but OK yields null.
            return resultCode == Activity.RESULT_OK ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserResultReachesThePage() {
        MainActivity main = startMain();
        WebView webView = fragment(main).webView;
        // Array holder so the lambda can record the value.
        Uri[][] chosen = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[0]; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    // Only createIntent matters to the client; the other methods satisfy the
                    // abstract class.
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
                });

        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/1");
        // Delivers the pick to the fragment, which passes the parsed result to the stored
        // callback.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }

    @Test
    public void savedPageIsRestoredWithinThirtyMinutesOnly() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        finishPage(fragment(controller.get()), url("/saved"));
        Bundle state = new Bundle();
        controller.saveInstanceState(state);

        // A fresh activity given the state comes back on the saved page.
        assertEquals(url("/saved"), fragment(Robolectric.buildActivity(MainActivity.class).setup(state).get()).webView.getUrl());
        // Backdating the stored save time by 31 minutes puts it past the 30-minute limit, so the
        // same state is ignored.
        SharedPrefs.putLong(app, "savetime", System.currentTimeMillis() - 31 * 60 * 1000);
        assertNull(fragment(Robolectric.buildActivity(MainActivity.class).setup(state).get()).webView.getUrl());
    }
}
