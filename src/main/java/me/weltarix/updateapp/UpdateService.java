/*
 * Started service that builds a progress notification on each start and launches a DownloadTask;
 * the task drives the static helpers, which update that notification and, at the end, either open
 * the installer or show a failure, then stop the service.
 */
package me.weltarix.updateapp;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;

/**
 * 下载安装包，在通知栏显示进度，完成后打开安装界面
 */
public class UpdateService extends Service {
    /**
     * One id for progress, failure and cancel, so each update replaces the same notification.
     */
    private static final int NOTIFY_ID = 1;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int appIcon = getApplicationInfo().icon;
        // Absent extras default to -1 as well, so an intent carrying only url still gets the app
        // icon.
        int icon = intent.getIntExtra("icon", -1);
        int smallIcon = intent.getIntExtra("smallIcon", -1);
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // builder and notificationManager are reassigned on every start, so with two downloads
        // both tasks update through the latest builder.
        this.builder = new NotificationCompat.Builder(this)
                .setSmallIcon(smallIcon == -1 ? appIcon : smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), icon == -1 ? appIcon : icon))
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()));
        new DownloadTask(this).execute(new String[]{intent.getStringExtra("url")});
        // Not restarted after the process is killed, so an interrupted download is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new UpdateBinder(this);
    }

    /** 下载目录 */
    static File getDownloadDir(UpdateService service) {
        return service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /** 链接中的文件名 */
    static String getFileName(String url) {
        // E.g. a/b/v2.apk gives v2.apk; text without a slash is returned whole.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    static void startProgress(UpdateService service) {
        showProgress(service, 0);
    }

    static void showProgress(UpdateService service, int progress) {
        service.builder.setProgress(100, progress, false).setContentText("正在下载 " + progress + "%");
        service.notificationManager.notify(NOTIFY_ID, service.builder.build());
    }

    /** 下载完成，打开安装界面 */
    static void install(UpdateService service, String path) {
        // Removes the progress notification before the installer opens.
        service.notificationManager.cancel(NOTIFY_ID);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
        service.stopSelf();
    }

    static void showFailure(UpdateService service) {
        // Max 0 hides the progress bar, leaving only the failure text.
        service.builder.setProgress(0, 0, false).setContentText("下载失败");
        service.notificationManager.notify(NOTIFY_ID, service.builder.build());
        service.stopSelf();
    }
}
