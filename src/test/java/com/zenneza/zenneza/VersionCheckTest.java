/*
 * Robolectric tests of the version check the main screen runs at start through /check.php. A reply
 * whose versioncode is above the app's shows an update dialog with the reply's title and message.
 * The same reply also stores homeurl in SharedPrefs and keeps the plugin object on the fragment.
 * Yes starts UpdateService with apkurl. No closes the app only when retrycount is 1; with 0 it
 * just dismisses the dialog. An equal version, a non-JSON body or a failed request leave no
 * dialog.
 */
package com.zenneza.zenneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import me.weltarix.updateapp.UpdateService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class VersionCheckTest extends AppTest {

    private void checkReplies(int versionCode, int retryCount) {
        replies.put("/check.php", ("{\"versioncode\":" + versionCode + ",\"retrycount\":" + retryCount
                + ",\"title\":\"新版本\",\"message\":\"修复问题\",\"apkurl\":\"" + url("/new.apk")
                + "\",\"homeurl\":\"" + url("/home2") + "\",\"plugin\":{\"packname\":\"com.share.shareplugin\"}}").getBytes());
    }

    /**
     * The dialog is a support AlertDialog, which is why its title is looked up with the appcompat
     * alertTitle id.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionAsksToUpdateAndYesDownloadsTheApk() throws Exception {
        checkReplies(16, 0);
        MainActivityFragment fragment = fragment(startMain());

        assertEquals("新版本", ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        assertEquals("修复问题", ((TextView) dialog().findViewById(android.R.id.message)).getText());
        // homeurl is saved as soon as the reply arrives, before the user answers the dialog.
        assertEquals(url("/home2"), SharedPrefs.getString(app, "homeurl", ""));
        assertEquals("com.share.shareplugin", fragment.pluginInfo.getString("packname"));

        answer(DialogInterface.BUTTON_POSITIVE);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(url("/new.apk"), service.getStringExtra("url"));
    }

    @Test
    public void noClosesTheAppOnlyWhenRetryCountIsOne() {
        // retrycount 1 makes the update mandatory: refusing finishes the main activity.
        checkReplies(16, 1);
        MainActivity main = startMain();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        checkReplies(16, 0);
        main = startMain();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void sameVersionFailedCheckAndBadReplyLeaveTheAppAsItIs() {
        // Version 15 raises no dialog even with retrycount 1, so a retrycount alone never closes
        // the app.
        checkReplies(15, 1);
        startMain();
        // A body that is not JSON must be ignored without a crash.
        replies.put("/check.php", "<html>".getBytes());
        startMain();
        // With no reply queued, the check request fails.
        replies.remove("/check.php");
        MainActivity main = startMain();
        // After all three starts, no dialog has been shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }
}
