/*
 * Robolectric tests of UpdateService, the download service the app starts for updates, run against
 * the local replies. The builder only records the start intent. The test then builds the service
 * from that intent, drives it through create and startCommand, and idles the main looper so the
 * download and its follow-up run. A finished download opens the installer and the service stops
 * itself. A complete file already in the Downloads folder is reused, and a failed download posts a
 * notification before stopping.
 */
package com.zenneza.zenneza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import me.weltarix.updateapp.UpdateService;
import me.weltarix.updateapp.UpdateBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateServiceTest extends AppTest {

    /** Starts the update service as the app does, and runs the download. */
    private UpdateService download(String url) {
        UpdateBuilder.create(url).setIcon(-1).setSmallIcon(-1).start(app);
        // Robolectric does not run services on startService, so the service is built from the
        // recorded intent and started with flags 0 and start id 1.
        UpdateService service = Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void downloadOpensTheInstallerAndACompleteFileIsReused() throws Exception {
        byte[] apk = new byte[10000];
        Arrays.fill(apk, (byte) 7);
        replies.put("/app.apk", apk);
        // The service saves to the app's external Downloads folder under the URL's last path
        // segment.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");

        for (int i = 0; i < 2; i++) {
            assertTrue(shadowOf(download(url("/app.apk"))).isStoppedBySelf());
            // On the second pass the server sends zeros, yet the file still holds the 7s from the
            // first pass.
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            Intent installer = shadowOf(app).getNextStartedActivity();
            assertEquals(Uri.fromFile(file), installer.getData());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            // Other bytes of the same length: the complete file there is reused, not fetched anew
            replies.put("/app.apk", new byte[10000]);
        }
    }

    @Test
    public void failedDownloadNotifiesAndStops() {
        // No reply is queued for /missing.apk, so the download fails.
        assertTrue(shadowOf(download(url("/missing.apk"))).isStoppedBySelf());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("下载失败", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
