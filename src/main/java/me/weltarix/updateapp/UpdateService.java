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
    private static final int NOTIFY_ID = 1;
    private NotificationManager a;
    private NotificationCompat.Builder b;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int appIcon = getApplicationInfo().icon;
        int icon = intent.getIntExtra("icon", -1);
        int smallIcon = intent.getIntExtra("smallIcon", -1);
        this.a = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        this.b = new NotificationCompat.Builder(this)
                .setSmallIcon(smallIcon == -1 ? appIcon : smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), icon == -1 ? appIcon : icon))
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()));
        new b(this).execute(new String[]{intent.getStringExtra("url")});
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new c(this);
    }

    /** 下载目录 */
    static File access$1800(UpdateService service) {
        return service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /** 链接中的文件名 */
    static String access$400(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    static void access$1000(UpdateService service) {
        access$1300(service, 0);
    }

    static void access$1300(UpdateService service, int progress) {
        service.b.setProgress(100, progress, false).setContentText("正在下载 " + progress + "%");
        service.a.notify(NOTIFY_ID, service.b.build());
    }

    /** 下载完成，打开安装界面 */
    static void access$1700(UpdateService service, String path) {
        service.a.cancel(NOTIFY_ID);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
        service.stopSelf();
    }

    static void access$1900(UpdateService service) {
        service.b.setProgress(0, 0, false).setContentText("下载失败");
        service.a.notify(NOTIFY_ID, service.b.build());
        service.stopSelf();
    }
}
